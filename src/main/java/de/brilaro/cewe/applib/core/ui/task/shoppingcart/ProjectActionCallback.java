/*
 * Callbacks through which a cart project entry reports removal, editing, quantity changes, added
 * recipients and duplication.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

public interface ProjectActionCallback
{
   void onOrderRemove(ModelProject order);
   void onOrderEdit(ModelProject order);
   void onQuantityChange(ModelProject order, int quantity);
   void onAddRecipient(ModelProject order);
   void onProjectDuplicate(ModelProject order);
}
