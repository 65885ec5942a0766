/*
 * Checks whether a prints project can be ordered, builds a local DFM order for it and moves the UI
 * to the next order screen. The public entry point must run off the main thread. It first asks the
 * user to confirm downloads over a mobile connection, then creates the order while reporting
 * progress, and then calls goToNextState. goToNextState switches to a fresh cart and picks the
 * payment, transfer or non-sticky code screen from what the store and the service support. If
 * navigation is interrupted, the local order is removed again.
 */
package de.brilaro.cewe.applib.print.ui.task.transfer;

import android.content.Context;

import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.ProgressWithTextCallback;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.OrderAtHomeVariant;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.DfmOrderManager;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.UIS_DfmChoosePayment;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.UIS_DfmChooseTransfer;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.UIS_DfmNonStickyCode;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrintProduction;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.dsError.UtilDSError;

import java.util.UUID;

import std.Optional;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;

public class ImageDownloader
{
   /**
    * True only when a data source in the pool owns the print's resource id and, inside a
    * transaction with no isolation, that source offers the mirrored local file system abstraction
    * and it returns a local file for the id. If no source owns the id, the result is false.
    */
   private static boolean isLocal(DataSourcePool dsp, Print p)
   {
      Id id = p.resource().get();
      Optional<DataSource> ds = dsp.getDataSource(id);
      if (!ds.isPresent())
      {
         return false;
      }
      return ds.get().execute(DataSource.IsolationLevel.None, tx -> tx.getAbstraction(DSIdMirroredLocalFileSystem.class).ifOk(mirror -> mirror.getLocalFile(id))).isOk();
   }

   /**
    * A print with a cached JPEG production file needs no download, whether or not its source file
    * is local.
    */
   private static boolean isInProductionCache(Print p)
   {
      return UtilPrintProduction.hasPrintProductionFileInCache(p, IGraphics.IImageFormat.JPEG, 90);
   }

   /**
    * Merges the project's pools into one and attaches the VFS cache before the check. The result
    * is true as soon as one print is neither in the production cache nor local, and false for an
    * empty print list.
    */
   private static boolean needsDownload(CWProjectAbstractPrints prints)
   {
      DataSourcePool dsp = DataSourcePool.merge(prints.getDSPool());
      dsp.setCache(VFS.getCache());

      return Collections.any(prints.getPrints(), p -> !isInProductionCache(p) && !isLocal(dsp, p));
   }

   /**
    * Sets up a new cart that holds only this project, then queues the next screen. The cart stays
    * selected only if the UI reaches one of the three target screens in time.
    */
   private static void goToNextState(final Context ctx, final CWProjectAbstractPrints prints, final DfmOrder dfmOrder)
         throws InterruptedException
   {
      main.assertNotInMain();
      final UIController uiController = UIController.getInstance(ctx);

      final XTCIService xtci = AbsApplicationCewe.getXtciService(ctx);
      final CWMCart cart = AbsApplicationCewe.getInstance(ctx).getCEWEModuleManager().getModule(CWMCart.class);
      // A random id gives this order its own cart, so the cart that was active before is not
      // altered.
      final String cartId = UUID.randomUUID().toString();
      // Stays false unless the UI arrives at a target screen; the finally block relies on this to
      // drop the temporary cart.
      boolean stayInArrival = false;
      try
      {
         cart.switchToCart(cartId);
         cart.clear();
         cart.addProject(prints.getId());
         cart.getProperties().setDeliveryType(DeliveryType.ON_SITE);

         final StoreLocation home = UtilStoreLocation.getStoreLocation(prints);
         if (home != null)
         {
            cart.getProperties().setPointOfSalesLocationId((long) home.getLocId().getValue());

            // Update dfmOrder with printer capabilities at storeLocation:
            final boolean supportsAPEX = home.getOnSitePrinter().isApexEnabled();

            DfmOrderManager.updateOrder(ctx, dfmOrder, () -> dfmOrder.setApex(supportsAPEX));
         }
         else
         {
            // Without a store location for the project, the point-of-sale id is cleared rather
            // than left from an earlier order.
            cart.getProperties().setPointOfSalesLocationId(null);
         }

         // The answer decides the branch: if pay-per-internet is supported, the user chooses
         // payment; otherwise payment is fixed to the store.
         final boolean supportsPayPerInternet = UtilDSError.<Boolean>handleErrorsOrInterrupt(ctx,
               () -> OrderAtHomeVariant.hasSupportedCategory(xtci, OrderAtHomeVariant.Category.PayPerInternet));

         if (supportsPayPerInternet)
         {
            // Ask payment method:
            cart.commit();

            main.ran(() -> uiController.setGoingForward(() ->
            {
               return new UIS_DfmChoosePayment(uiController, prints, dfmOrder);
            }));
         }
         else
         {
            // Pays at store always!
            cart.getProperties().setPaymentMethod(PaymentMethod.PAYMENT_AT_STORE);
            cart.commit();

            // Checked only after commit, because it reads the cart that was just configured with
            // at-store payment.
            if (UIS_DfmChooseTransfer.isInternetTransferPossible(cart, xtci))
            {
               main.ran(() -> uiController.setGoingForward(() ->
               {
                  return new UIS_DfmChooseTransfer(uiController, prints, dfmOrder);
               }));
            }
            else
            {
               // Go directly to non-sticky code screen:
               WaitingDialog.forRunnable(ctx, false, null,
                     () -> {
                        // When no transfer choice is possible, the remaining steps run behind a
                        // waiting dialog in this order: save the store location, set the working
                        // project, mark the kiosk input source and commit at once, flag the order
                        // as not transferred online, and only then go forward.
                        UtilStoreLocation.saveLastStoreLocation(ctx, UtilStoreLocation.getStoreLocation(prints));
                        AbsApplicationCewe.setWorkingProject(ctx, prints);
                        cart.getProperties().setInputSource(InputSource.KIOSK);
                        cart.commitNow();
                        DfmOrderManager.updateOrder(ctx, dfmOrder, () -> dfmOrder.setTransferOnline(false));
                        UIStates.setGoing(UIStates.UIDirection.Forward, uiController, () -> new UIS_DfmNonStickyCode(uiController, dfmOrder));
                  });
            }
         }
         // wait for arrival in target UIS or any of the possible sources
         stayInArrival = uiController.waitForUIS(10000L, UIS_DfmChooseTransfer.class, UIS_DfmChoosePayment.class, UIS_DfmNonStickyCode.class);
      }
      finally
      {
         // On a timeout, or on an exception from any step above, switching to a null cart leaves
         // the temporary cart unselected.
         if (!stayInArrival)
         {
            cart.switchToCart(null);
         }
      }
   }

   /**
    * Asks for confirmation only when some print must be downloaded and the device is on mobile
    * data; in every other case the answer is true.
    */
   private static boolean canProcessOrder(final Context ctx, final CWProjectAbstractPrints prints)
         throws InterruptedException
   {
      if (needsDownload(prints) && UtilsAndroid.isConnectedMobile(ctx))
      {
         ConditionalValue<Boolean> doContinue = new ConditionalValue<>();
         // The dialog is built and shown on the main thread. It cannot be cancelled, so one of its
         // two buttons must set doContinue.
         main.runNow(() -> Dlg.buildMessage(ctx)
               .setTitle(R.string.message_title_hint)
               .setMessage(R.string.error_only_mobile)
               .addButton(R.string.dialog_result_btn, (d) -> {
                  d.dismiss();
                  doContinue.set(true);
               })
               .addButtonCancel((d) -> {
                  d.dismiss();
                  doContinue.set(false);
               })
               .setCancelable(false)
               .create().show());
         // Returns the value set by the button the user pressed: true to continue, false to stop.
         return doContinue.get();
      }
      return true;
   }

   /**
    * This method must not be called in the UI-Thread!
    */
   public static void processOrderAndGoToNextState(final Context ctx, final CWProjectAbstractPrints prints,
         final ProgressWithTextCallback progress)
         throws InterruptedException
   {
      // Guards the blocking dialog and waits that follow, which must not run on the main thread.
      main.assertNotInMain();
      if (!canProcessOrder(ctx, prints))
      {
         // A refusal is raised as an InterruptedException, so callers handle it the same way as an
         // abort.
         throw new InterruptedException("user denied download");
      }
      // The progress text shows how many prints have been handled out of the total, for example
      // "3" of "12" for a project with twelve prints.
      final DfmOrder dfmOrder = UtilDSError.<DfmOrder>handleErrorsOrInterrupt(ctx,
            () -> DfmOrderManager.createLocalOrder(ctx, (CWProjectOMSPrints) prints,
                  (i) -> progress.setText(ctx.getString(R.string.dfm_project_progress_message,
                        "" + i, "" + prints.getPrints().size()))));

      // Clears the progress text once the order exists, before navigation starts.
      progress.setText("");

      try
      {
         // If navigation is interrupted, the local order is removed and the method returns
         // normally.
         goToNextState(ctx, prints, dfmOrder);
      }
      catch (InterruptedException e)
      {
         // user abort or failure > clean up local DFM stuff
         DfmOrderManager.removeOrder(ctx, dfmOrder);
      }
   }
}
