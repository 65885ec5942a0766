/*
 * Implements the cart's project actions against the UI controller and workspace, leaving refresh,
 * project opening and the visibility check to subclasses. Quantity changes and confirmed removals
 * change the cart and then call update. Editing opens the project by the last segment of its
 * summary id. Adding a recipient and duplicating both copy the project in a background task shown
 * in a non-cancelable progress dialog, then switch to the copy on the main thread and create a
 * snackbar. Duplicating also renames the copy inside a data-source transaction.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ShoppingCartAction;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.ModelHelper;
import de.brilaro.cewe.applib.core.utils.snackbar.SnackbarContentLayout;
import de.brilaro.cewe.applib.core.utils.snackbar.UtilSnackbar;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.io.IOException;

import std.Function;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public abstract class ShoppingCartProjectActionCallback implements ProjectActionCallback
{
   private UIController mController;
   private CWWorkspace mWorkspace;

   public ShoppingCartProjectActionCallback(UIController controller, CWWorkspace workspace){
      this.mController = controller;
      this.mWorkspace = workspace;
   }

   /**
    * The cart order is replaced rather than changed in place, then the view is refreshed.
    */
   @Override
   public void onQuantityChange(ModelProject order, int quantity){
      setOrderCount(order.getCartOrder(), quantity);
      update();
   }

   /**
    * Does nothing while the screen is going away; otherwise the controller stays disabled until
    * the confirmation dialog is dismissed, whichever button closed it.
    */
   @Override
   public void onOrderRemove(final ModelProject order) {
      String message = mController.getContext().getResources().getQuantityString(R.plurals.cart_confirm_delete_x_product, 1);
      Log.d(getClass(), "### isDisappearing(): " + isDisappearingOrDisappeared());
      if (isDisappearingOrDisappeared()){
         return;
      }
      mController.setEnabled(false);
      Dlg.buildMessage(mController.getContext())
              .setMessage(message)
              .addButtonCancel(new OnClickListener() {
                 @Override
                 public void onClick(Dialog dialog) {
                    dialog.dismiss();
                 }
              })
              .addButtonYes(new OnClickListener() {
                 @Override
                 public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    // Removal, tracking and refresh happen only on yes; cancel just closes the
                    // dialog.
                    ModelHelper.removeOrder(order.getCartOrder(), mController);
                    Tracking.logAction(new TrackingAction(ShoppingCartAction.SCREMOVE.name(), ActionType.LOG_ONLY));
                    update();
                 }
              })
              .setOnDismissListener(new Dialog.ListenerOnDismiss<DialogMessage>() {
                 @Override
                 public void onDismiss(DialogMessage dlg, boolean isCanceled) {
                    mController.setEnabled(true);
                 }
              })
              .setCancelable(false)
              .create().show();
   }

   @Override
   public void onOrderEdit(ModelProject order){
      // The last segment of the summary's id is what the subclass receives as project id.
      DTO projectSummary = order.getProjectSummary();
      Id id = projectSummary.get(DTId.class).assertOk().get();

      String idSegment = id.getLastSegment();
      openWorkspaceProject(mWorkspace, idSegment);
   }

   @Override
   public void onAddRecipient(ModelProject order) {
      // The copy runs in the background and its result is handed unchanged to the completion
      // handler.
      Task build = TaskWithProgress.create(Exec.inBackground(), Float.class, (c) -> {
         Result<CWProject<?>, DSErr> copyResult = mWorkspace.createCopy(order.getProjectId());
         return copyResult;
      });

      // Runs on the main thread; on success it opens the copy in the postcard editor and creates a
      // snackbar whose action dismisses it. The handler returns an empty result whether or not the
      // copy succeeded.
      build.whenDone(Exec.inMain(), (Function<Result, Result>) (r) -> {
         if (r.isOk()){
            CWProject<?> project = (CWProject<?>) r.get();
            ProjectSpecifics.switchToUISPostcard(UIStates.UIDirection.Forward, mController, "open cloned postcard", project, false, true);
            SnackbarContentLayout snackbar = UtilSnackbar.make(mController.getContentView(),
                    mController.getContext().getString(R.string.online_projects_queue_job_clone_success),
                    -2);
            snackbar.setAction(R.string.button_okay, (view) -> {
               snackbar.dismiss();
            });
         }
         return Result.none();
      });

      // Shows progress without a cancel option while the task runs.
      Dlg.showTask(mController.getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, build);
   }

   @Override
   public void onProjectDuplicate(ModelProject order) {
      Task build = TaskWithProgress.create(Exec.inBackground(), Float.class, (c) -> {
         Result<CWProject<?>, DSErr> copyResult = mWorkspace.createCopy(order.getProjectId());
         // A failed copy ends the task with the copy's error before any rename is tried.
         if (copyResult.hasErr()) {
            return Result.err(copyResult.getErr());
         }
         // The new name is built from the copy's own display name.
         String copyName = mController.getContext().getString(R.string.pm_copy_of, copyResult.get().getDisplayName());
         // The rename runs in its own transaction on the copy's data; if it fails the task ends
         // with that error, though the copy already exists.
         Result renameResult = DS.executeTransaction(copyResult.get().getData(), DataSource.IsolationLevel.Default,
                 (DataSourceTransaction scope) -> Scrapers.writeProjectName(scope, copyName));
         if (renameResult.hasErr()) {
            return Result.err((DSErr) renameResult.getErr());
         }

         return copyResult;
      });

      // Same completion flow as adding a recipient, but the copy opens in its regular editor.
      build.whenDone(Exec.inMain(), (Function<Result, Result>) (r) -> {
         if (r.isOk()) {
            CWProject<?> project = (CWProject<?>) r.get();

            ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, mController, "open cloned project", project, false);
         SnackbarContentLayout snackbar = UtilSnackbar.make(mController.getContentView(),
                 mController.getContext().getString(R.string.online_projects_queue_job_clone_success),
                 -2);
            snackbar.setAction(R.string.button_ok, (view) -> {
               snackbar.dismiss();
            });
         }
         return Result.none();
      });

      Dlg.showTask(mController.getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, build);
   }

   /**
    * Called after a cart change so the subclass can refresh.
    */
   protected abstract void update();

   /**
    * Receives the last id segment from onOrderEdit.
    */
   protected abstract void openWorkspaceProject(CWWorkspace workspace, String id);

   /**
    * When true, onOrderRemove returns without showing a dialog.
    */
   protected abstract boolean isDisappearingOrDisappeared();

   /**
    * Swaps an order for a new one with the same id and content id but the given count. The new
    * order is added and committed only if removeOrder returns the very instance passed in;
    * otherwise the cart is left as removeOrder left it. Commit failures are only logged.
    */
   private void setOrderCount(Order orderToChange, int count)
   {
      if (orderToChange == null)
      {
         throw new IllegalArgumentException("null order not allowed");
      }

      // The cart is fetched before removal; the new order is appended to its order list, so it
      // moves to the end.
      Cart cart = mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart();
      Order orderToChangePre = ModelHelper.removeOrder(orderToChange, mController);
      if (orderToChange == orderToChangePre)
      {
         Order newOrder = new Order(orderToChangePre.getId(), orderToChangePre.getContentId(), count);
         cart.getOrders().add(newOrder);
         try
         {
            cart.commit();
         } catch (IOException e)
         {
            Log.d(getClass(), e.getMessage());
         }
      }
   }
}
