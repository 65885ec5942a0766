/*
 * Lets the user pick a store for in-store printing and hands the choice to the selection callback.
 * On construction, init checks reachability with a plain HTTP request on a background thread. Back
 * on the main thread it opens either a fullscreen offline dialog with a reload button or the
 * location finder searching printer locations. A successful reload closes the offline dialog and
 * opens the finder. In the finder, the custom bottom view loads each tapped store's supported
 * articles into a price table, and its select button reports the store. The
 * isGoingToPhotoselection lock is first taken by that button; once held, later reloads, price
 * loads and selections are skipped.
 */
package de.brilaro.cewe.applib.print.ui.task.store_picker;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.locfinder.AbsExtraBottomView;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinderFactory;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationQuery;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.dsError.UtilDSError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.concurrent.FlatLock;

public class LocationFinderDialog
{



   public interface OnSelection
   {
      void onSelection(StoreLocation selectedStoreLocation);

   }

   Context mContext;

   Runnable mOnCancel;

   XTCIService mXtciService;

   OnSelection mOnSelection;

   ArticleProvider mArticleProvider;

   /**
    * Taken by the first select-button press and never released in this class; reload and price
    * loading check it so they stop once a store has been chosen.
    */
   FlatLock isGoingToPhotoselection = new FlatLock();


   public LocationFinderDialog(final Context context, OnSelection onSelection, Runnable onCancel)
   {
      mContext = context;
      mOnCancel = onCancel;
      mOnSelection = onSelection;
      // Work starts immediately in the constructor, so both callbacks must be usable as soon as
      // the object exists; the dialog itself appears later, asynchronously.
      init();
   }

   public Context getContext()
   {
      return mContext;
   }

   public Resources getResources()
   {
      return mContext.getResources();
   }

   public void init()
   {
      // The probe blocks on network I/O, so it runs off the main thread; the dialog choice is
      // posted back to the main thread, where views must be created.
      Forked.forkRun(() -> {
         final boolean connectedToInternet = connectToInternet();
         main.runNow(() -> {
            if (connectedToInternet)
            {
               initMapView(getContext());
            } else
            {
               initOfflineView(getContext());
            }
         });
      });
   }

   private void initOfflineView(final Context context)
   {
      final ViewInstantPrintOffline offline = new ViewInstantPrintOffline(getContext());

      // Auto-dismiss is off, so a back press does not close the dialog by itself; the listener
      // dismisses it and runs the cancel callback, posted 10 ms later through UIController.
      final Dialog dialog = UtilDialog.createFullscreen(
            context,
            offline,
            getResources().getString(R.string.st_tile_photos_instant_btn_search)
      )
                                      .setAutoDismiss(false)
                                      .setBackButtonListener(d -> {
                                         UIController.getInstance(context).postIn(10, () -> {
                                            d.dismiss();
                                            mOnCancel.run();
                                         });
                                      })
                                      .create().show();


      // Reload shows the spinning icon, probes again in the background, then stops the animation
      // on the main thread. The offline dialog is swapped for the map only when the probe succeeds
      // and no store has been selected yet.
      offline.setReloadClickListener(view -> {
         offline.startReloading();
         Forked.fork(() -> {
            final boolean connected = connectToInternet();

            main.run(() -> {
               offline.stopReloading();
               if (connected && !isGoingToPhotoselection.isLocked())
               {
                  UIController.getInstance(context).postIn(10, () -> dialog.dismiss());
                  initMapView(context);
               }
            });
         });
      });

   }

   private void initMapView(final Context context)
   {
      // These services are resolved only on the online path; mArticleProvider must be set here
      // before getPriceView can build a price table.
      mXtciService = UIController.getInstance(context).getCEWE().getModule(CWMXTCIService.class).getXTCI();
      mArticleProvider = UIController.getInstance(context).getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();

      final LocationFinderFactory locationFinderFactory = LocationFinderFactory.getInstance();

      final AbsExtraBottomView extraBottomView = createExtraBottomView(context, locationFinderFactory);

      locationFinderFactory.showDialog(
            context,
            true,
            locationFinder -> {
               // Once the finder is handed over, a search for printer locations is started, built
               // from the XTCI module's configuration abstraction.
               locationFinder.search(
                     LocationQuery.queryPrinters(
                           UIController.getInstance(context).getCEWE().getModule(CWMXTCIService.class).getConfigurationAbstraction()
                     )
               );
            },
            (optionalLocation, cancelled) -> {
               // Only cancellation is handled here; a chosen store reaches mOnSelection through
               // the bottom view's select button instead, so the optional location is not used.
               if (cancelled)
               {
                  mOnCancel.run();
               }
            },
            R.string.locfinder_sizes_prices,
            R.string.st_tile_photos_instant_btn_search, extraBottomView
      );
   }


   private AbsExtraBottomView createExtraBottomView(
         final Context context, final LocationFinderFactory locationFinderFactory)
   {
      return new AbsExtraBottomView(context)
      {
         @Override
         public ExtraViewButtonClickListener getButtonClickListener()
         {
            return (extraView, storeLocation) -> {
               // tryLock guards against repeated presses: only the first one closes the finder and
               // reports the store.
               if (isGoingToPhotoselection.tryLock())
               {
                  locationFinderFactory.closeDialog(context);
                  mOnSelection.onSelection(storeLocation);
               }
            };
         }

         @Override
         public String getButtonText()
         {
            return getContext().getString(R.string.st_tile_photos_instant_btn_select);
         }

         @Override
         public boolean showCloseButton()
         {
            return getContext().getResources().getBoolean(R.bool.filial_finder_show_close_button);
         }

         @Override
         protected boolean hasExtraView()
         {
            return true;
         }

         @Override
         protected View getExtraStoreView(StoreLocation storeLocation, XTCIService xtciService) throws InterruptedException
         {
            // The select button is disabled and the keyboard closed before loading; the button is
            // re-enabled only when the store supports at least one article.
            main.runNow(() -> {
               setActionButtonEnabled(false);
               UtilsAndroid.closeKeyboard(context, getWindowToken());
            });
            // A null store, or a selection already made, skips the lookup and returns the plain
            // no-prices view.
            if (storeLocation != null && !isGoingToPhotoselection.isLocked())
            {
               // The view is built inside the main-thread callback, so an AtomicReference carries
               // it back out to be returned by this method.
               final AtomicReference<View> view = new AtomicReference<>();
               try
               {
                  UtilDSError.handleErrors(getContext(), () -> {
                     final List<Article> supportedArticles = UtilPrintTypes.getSupportedDfmPrintArticles(getContext(), storeLocation);
                     main.ran(() -> {

                        // An empty list leaves the button disabled. For example, three supported
                        // articles enable the button and produce a table with three price rows.
                        if (supportedArticles.isEmpty())
                        {
                           view.set(getNoPricesView());
                        } else
                        {
                           setActionButtonEnabled(true);
                           view.set(getPriceView(getContext(), supportedArticles));
                        }

                     });
                  });
               } catch (XTCIException e)
               {
                  // A failed article lookup shows the generic no-internet text instead of the
                  // no-prices text. storeLocation is non-null on this branch.
                  LoggerFactory.getLogger(getClass())
                               .error("Could not get prices for store " + storeLocation.getCustomerId().getValue(), e);

                  view.set(getNoPricesView(R.string.error_nointernet_generic));
               }
               return view.get();
            } else
            {
               LoggerFactory.getLogger(getClass()).error("Store location == null?? ");
               return getNoPricesView();
            }
         }
      };
   }

   private boolean connectToInternet()
   {
      try
      {

         // The probe opens a connection with a 1500 ms connect timeout and reads the status. Only
         // exactly 200 counts as online; any other status, or any IOException, returns false.
         final HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL("http://www.google.com").openConnection());
         urlConnection.setRequestProperty("User-Agent", "Test");
         urlConnection.setRequestProperty("Connection", "close");
         urlConnection.setConnectTimeout(1500);
         urlConnection.connect();
         return urlConnection.getResponseCode() == 200;
      } catch (IOException e)
      {
         // not reachable, treated as offline
      }
      return false;
   }

   private View getPriceView(final Context context, List<Article> supportedArticles)
   {
      return new ViewInstantPrintCosts(context, supportedArticles, mArticleProvider);
   }

   private View getNoPricesView()
   {
      return getNoPricesView(null);
   }

   /**
    * A null argument selects the default "no prices" text; otherwise the given string resource is
    * shown, centred with 20 dp padding on every side.
    */
   private View getNoPricesView(final Integer alternateStringRes)
   {
      final int padding = UIProperties.dipToPix(20.0f);
      final TextView textView = new TextView(getContext());
      if (alternateStringRes == null)
         textView.setText(R.string.locfinder_filial_has_no_prices);
      else
         textView.setText(alternateStringRes);
      textView.setTextAppearance(getContext(), de.brilaro.cewe.applib.core.R.style.TextAppearance_Small);
      textView.setGravity(Gravity.CENTER);
      textView.setPadding(padding, padding, padding, padding);
      return textView;
   }


}
