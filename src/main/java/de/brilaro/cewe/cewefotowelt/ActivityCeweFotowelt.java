/*
 * Android activity that wires the app's services into the service container and then picks the
 * first screen. initModules declares a module exporting the UI controller and one exporting the
 * URI parser, and registers the app's resources once the data source pool runs. It then calls the
 * parent's initModules, declares the start-screen categories service and calls initEventHandler.
 * initEventHandler queues actions that fire once the finish module is running. The last of these
 * waits for resource compacting, restores the original start intent, tells the controller setup is
 * done and chooses the first UI state.
 */
package de.brilaro.cewe.cewefotowelt;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brilaro.datasource.androidresource.DataSourceAndroidRes;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.IActivityCewe;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMFinish;
import de.brilaro.cewe.applib.core.modules.CeweUriParser;
import de.brilaro.cewe.applib.core.modules.ResourcesWizCompacter;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.appsetup.SetupProgress;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UIS_Wait;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.googlePhotosMigration.GooglePhotosMigrationUI;
import de.brilaro.cewe.applib.postcard.ui.task.style.UIS_Style;
import de.brilaro.cewe.applib.print.applib_print;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.DfmOrderManager;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.UIS_DfmStickyCode;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.applib_book.applib_book;
import de.brilaro.cewe.cewefotowelt.modules.CeweUriParserFotowelt;
import de.brilaro.cewe.cewefotowelt.service.ServiceStartScreenCategories;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.ProjectSpecificsFotowelt;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResourcesUpdateXTCIData;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.InterruptedRuntimeException;

import java.util.logging.Logger;

import org.slf4j.LoggerFactory;

import std.Procedure;
import std.RefObject;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DataSourcePool;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;

public class ActivityCeweFotowelt extends AbsActivityCewe<ApplicationCeweFotowelt> implements IActivityCewe {

   /**
    * Sets a static hook, so every new instance assigns it again with the same method reference.
    */
   public ActivityCeweFotowelt() {
      /* Tell the ViewManagementConsole render function to render all postcard styles */
      ViewManagementConsole.sRenderPostcardStyles = UIS_Style::renderAllStyleTemplates;
   }

   @Override protected void onCreate(final Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

   }

   @Override protected void initModules() {
      getServiceContainer().declare(new ServiceDSL.Module() {
         ServiceDSL.require<ServiceActivityEvents<AbsActivityCewe>> ac;
         ServiceDSL.require<ServicePermissions<AbsActivityCewe>> sp;
         ServiceDSL.require<UIProperties> uiProperties;

         // The container fills the require fields, and this export only runs after the crash UI
         // service and the data source pool.
         @ServiceDSL.After({ServiceAndroidCrashUI.class, DataSourcePool.class})
         ServiceDSL.export<UIController> create = () -> {
            // The controller is built inside main.ran and carried out through a RefObject, because
            // the lambda cannot assign a local variable. An interruption while waiting is rethrown
            // unchecked so it can leave the export lambda.
            final RefObject<UIController> object = new RefObject<>();
            try {
               main.ran(() -> {
                  final UIController controller = new UIController(ac.require(), sp.require());
                  // Each controller error is logged and shown as an exception dialog, and the
                  // handler returns true in every case.
                  controller.setErrorHandler(e ->
                  {
                     Logger.getLogger(ActivityCeweFotowelt.class.getName()).warning(String.format("Caught exception %s", e.getMessage()));
                     DefaultFutureManager.showExceptionDialog(ActivityCeweFotowelt.this, e, null, null, null);
                     return true;
                  });

                  object.set(controller);
               });
            } catch (InterruptedException e) {
               throw new InterruptedRuntimeException(e);
            }

            return object.get();

         };
      });
      // register the app's own resources once the data source pool is running
      Services.runOnce(this, ServiceDSL.ifExport(DataSourcePool.class, ServiceContainer.ServiceStatus.Running), () -> {
         // The version code serves both as the int version and, as a string, as the second
         // argument. The drawable and raw R classes tell the data source where to look up
         // resources.
         final DataSourceAndroidRes res = new DataSourceAndroidRes(getApplicationContext(), BuildConfig.VERSION_CODE, Integer.toString(BuildConfig.VERSION_CODE), R.drawable.class, R.raw.class);
         SourceManager.getDSP().add(res);

         ArtworkDrawer.setAppResources(res);
      });
      // The parser module is declared before the parent's modules, while the start-screen module
      // is declared after them.
      getServiceContainer().declare(new ServiceDSL.Module() {
         ServiceDSL.require<ServiceActivityEvents<AbsActivityCewe>> events;

         ServiceDSL.export<CeweUriParser> parser = () -> new CeweUriParserFotowelt(events.require());
      });
      super.initModules();

      getServiceContainer().declare(new ServiceDSL.Module() {
         ServiceDSL.require<ServiceActivityEvents<ActivityCeweFotowelt>> events;
         ServiceDSL.require<UIController> uiControllerrequire;

         // Start-screen categories are built only after the XTCI data update module, and they use
         // the exported UI controller.
         @ServiceDSL.After(CWMResourcesUpdateXTCIData.class)
         ServiceDSL.export<ServiceStartScreenCategories> serviceStartScreenCategoriesexport = () -> new ServiceStartScreenCategories(uiControllerrequire.require());

      });

      // Called last, so the event handlers register only after every module above has been
      // declared.
      initEventHandler();
   }

   @Override protected void initEventHandler() {
      /* set waiting ui-state */
      UIStates.setGoingForward(this, UIController.class, CWModuleManager.class, (controller, moduleManager) -> {
         SetupProgress.setModuleManager(moduleManager);
         SetupProgress.startOperation(false);
         return new UIS_Wait(controller, false);
      });

      new EventHandlerInitializer().init(this);

      Dlg.setDefaultInternetErrorCallback(new CWInternetErrorCallback());



      // Once the finish module runs, the photo migration preparation is forked off the caller's
      // thread, and an interruption simply ends it.
      Services.runOnce(this, ServiceDSL.ifExport(CWMFinish.class, ServiceContainer.ServiceStatus.Running), () -> Forked.fork(() -> {
         try {
            GooglePhotosMigrationUI.doBackgroundPreparation(this);
         } catch (InterruptedException e) {
            //its ok
         }
      }));

      /* Setting up the print and book applibs */
      Services.runOnce(this, ServiceDSL.ifExport(CWMFinish.class, ServiceContainer.ServiceStatus.Running), CWMFinish.class, finish -> {
         // The print and book applibs are set up only after the finish module is running.
         applib_print.setup(this);

         applib_book.setup();
      });

      // Nested waits: the outer one fires when the finish module runs, and the inner one when
      // resource compacting is done and the parser, controller, configuration and finish services
      // exist. The chosen work then runs as a background task.
      Services.runOnce(this, ServiceDSL.ifExport(CWMFinish.class, ServiceContainer.ServiceStatus.Running), CWMFinish.class,
         finish -> {
         try {
            Services.runOnce(this,
                  ServiceDSL.ifExport(ResourcesWizCompacter.ResourcesWizCompactingDone.class, ServiceContainer.ServiceStatus.Running),
                  CeweUriParser.class, UIController.class, CWMConfiguration.class, CWMFinish.class, (parser, controller, cfg, finish1) -> Task.create(Exec.inBackground(), () -> {
                     // restore the original start intent, if any
                     if (mOriginalStartIntent.get() != null) {
                        // The stored intent is cleared after use, so a later run does not apply it
                        // again.
                        setIntent(mOriginalStartIntent.get());
                        mOriginalStartIntent.set(null);
                     }

                     controller.notifySetupCeweIsDone();

                     /* switch the ui state for uris that arrive later */
                     parser.registerCallback(new Procedure<Uri>() {
                        // URIs that arrive after setup stop the progress display and switch the UI
                        // state forward.
                        @Override public void apply(final Uri value) {
                           SetupProgress.stopOperation();
                           parser.switchUIStateFromIntentUri(UIStates.UIDirection.Forward, controller);
                        }
                     });
                     // The first screen is chosen in this order: a custom state from the intent
                     // URI, then the last sticky DFM order, then a restored controller state, then
                     // the development screen or the start screen. For example, with no custom
                     // URI, no sticky order and nothing to restore, development mode off leads to
                     // the start screen.
                     if (parser.hasCustomFirstUIS()) {
                        SetupProgress.stopOperation();
                        parser.switchUIStateFromIntentUri(UIStates.UIDirection.Forward, controller);
                     } else {
                        DfmOrder lastStickyOrder = DfmOrderManager.getLastStickyOrder(controller.getContext());
                        if (lastStickyOrder != null) {
                           UIStates.setGoing(UIStates.UIDirection.Forward, controller, () -> new UIS_DfmStickyCode<>(controller, lastStickyOrder));
                        } else if (!restoreUIController(controller)) {
                           if (cfg.getPhotoworldConfiguration().isDevelopmentMode()) {
                              ProjectSpecifics.switchToUISDevelopment(UIStates.UIDirection.Forward, controller);
                           } else {
                              ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, controller);
                           }
                        }
                     }

                     return Result.none();
                  }));
         } catch (IllegalStateException e) {
            // runOnce can throw IllegalStateException when the activity has already gone, and this
            // is only logged at info level.
            org.slf4j.LoggerFactory.getLogger(getClass()).info("activity is already gone, which may be normal: ", e);
         }
      });
   }

   /**
    * Each call returns a new ProjectSpecificsFotowelt.
    */
   @Override protected ProjectSpecifics.IProjectSpecifics getProjectSpecifics() {
      return new ProjectSpecificsFotowelt();
   }

   @Override protected void onResume() {
      super.onResume();
   }

   @Override protected void onPause() {
      super.onPause();
   }

   @Override public boolean dispatchKeyEvent(final KeyEvent event) {
      return super.dispatchKeyEvent(event);
   }

   /**
    * Fixed prefix that this activity hands to the crash reporter.
    */
   @Override public String getPrefixForCrashReporter() {
      return "CFWA";
   }
}
