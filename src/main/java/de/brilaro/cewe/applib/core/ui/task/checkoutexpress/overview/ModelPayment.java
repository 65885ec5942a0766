/*
 * Immutable description of a payment option: the backend payment, its fee as Money, a display name
 * and a flag saying whether it may be changed. The constructor takes modifiable third, between fee
 * and name, unlike the field order.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.core.i18n.Money;

public class ModelPayment
{
   private final boolean      modifiable;
   private final Payment method;
   private final Money fee;
   private final String name;

   public ModelPayment(final Payment method, final Money fee,final boolean modifiable, final String name)
   {
      this.modifiable = modifiable;
      this.method = method;
      this.fee = fee;
      this.name = name;
   }

   public boolean isModifiable(){return this.modifiable;}

   public Payment getPayment()
   {
      return method;
   }

   public Money getFee()
   {
      return fee;
   }

   public String getName()
   {
      return name;
   }
}
