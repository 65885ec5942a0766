/*
 * Immutable holder of an address, its one-line text and valid and modifiable flags. The text is
 * held as a Task<String> so callers read it the same way whether it is computed later or known up
 * front. The String constructor wraps the ready value in a task created on Exec.inMain() that
 * yields Result.ok of it.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.xtci.model.Address;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class ModelAddress
{
   private final Address   address;
   private final Task<String> flatAddress;
   private final boolean       valid;
   private final boolean modifiable;

   /**
    * Parameters take modifiable before valid, the reverse of the field order.
    */
   public ModelAddress( final Address address,final Task<String> flatAddress, final boolean modifiable, final boolean valid)
   {
      this.address = address;
      this.flatAddress = flatAddress;
      this.modifiable = modifiable;
      this.valid = valid;
   }

   public ModelAddress( final Address address,final String flatAddress, final boolean modifiable, final boolean valid)
   {
      this.address = address;
      this.flatAddress = Task.create(Exec.inMain(),()-> Result.ok(flatAddress));
      this.modifiable = modifiable;
      this.valid = valid;
   }

   public Task<String> getFlatAddress()
   {
      return flatAddress;
   }

   public Address getAddress()
   {
      return address;
   }

   public boolean isModifiable()
   {
      return modifiable;
   }

   public boolean isValid(){return this.valid;}
}
