/*
 * Immutable holder of a store location, its one-line address text and valid and modifiable flags.
 * Its fields and constructor mirror ModelPickupPoint, with modifiable passed before valid.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.xtci.model.StoreLocation;

public class ModelStore
{
   private final StoreLocation   address;
   private final String flatAddress;
   private final boolean       valid;
   private final boolean modifiable;

   public ModelStore(final StoreLocation address, final String flatAddress, final boolean modifiable, final boolean valid)
   {
      this.address = address;
      this.flatAddress = flatAddress;
      this.modifiable = modifiable;
      this.valid = valid;
   }

   public boolean isValid(){return this.valid;}

   public String getFlatAddress()
   {
      return flatAddress;
   }

   public StoreLocation getAddress()
   {
      return address;
   }

   public boolean isModifiable()
   {
      return modifiable;
   }
}
