/*
 * Immutable holder of five checkout selections: three are enums and two are boxed Long ids. Each
 * getter returns exactly what the constructor received.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;

public class ModelLastUsed
{
   private final CreditCard creditCard;
   /**
    * Boxed, so it may hold null; unboxing a null into a long throws NullPointerException.
    */
   private final Long pointOfSalesLocationId;
   private final PaymentMethod paymentMethod;
   /**
    * Holds a Long id for the shipping address, not an Address object.
    */
   private final Long shippingAddress;
   private final OnlineTransferMethod onlineTransferMethod;

   public ModelLastUsed(CreditCard creditCard, Long pointOfSalesLocationId, PaymentMethod paymentMethod, Long shippingAddress, OnlineTransferMethod onlineTransferMethod)
   {
      this.creditCard = creditCard;
      this.pointOfSalesLocationId = pointOfSalesLocationId;
      this.paymentMethod = paymentMethod;
      this.shippingAddress = shippingAddress;
      this.onlineTransferMethod = onlineTransferMethod;
   }

   public CreditCard getCreditCard()
   {
      return creditCard;
   }

   public Long getPointOfSalesLocationId()
   {
      return pointOfSalesLocationId;
   }

   public PaymentMethod getPaymentMethod()
   {
      return paymentMethod;
   }

   public Long getShippingAddress()
   {
      return shippingAddress;
   }

   public OnlineTransferMethod getOnlineTransferMethod()
   {
      return onlineTransferMethod;
   }
}
