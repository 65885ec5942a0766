/*
 * Application subclass that builds the ordered list of CEWE modules and their dependencies, and
 * describes its build constants as JSON. It initializes the event box and project specifics before
 * the parent's onCreate. The XTCI service module is an anonymous subclass that publishes itself as
 * a container service each time it is created. It removes that registration on reset or destroy,
 * and it supplies a push token when a UI controller exists.
 */
package de.brilaro.cewe.cewefotowelt;

import android.content.Context;

import de.brilaro.applib.eventbox.applib_eventbox;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.IApplicationCewe;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMCache;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMFinish;
import de.brilaro.cewe.applib.core.modules.CWMFonts;
import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.modules.CWMResourcesPrefetch;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.modules.ServiceCacheObserver;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.utils.push.FirebasePushManager;
import de.brilaro.cewe.cewefotowelt.ui.task.ProjectSpecificsFotowelt;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.DesignTests;
import de.brilaro.cewe.resources.Version;
import de.brilaro.cewe.resources.module.CWMResourcesUpdateXTCIData;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.services.ServiceContainer;
import std.services.Services;

public class ApplicationCeweFotowelt
      extends AbsApplicationCewe
      implements IApplicationCewe {


   /**
    * Each module names the modules it waits for through ModuleDependency IDs. Several dependencies
    * use IDs from the cewe.app.modules and resources.module classes rather than from the applib
    * core modules added here.
    */
   @Override protected List<CWModule> configureCEWE(final ServiceCacheObserver cacheObserver, CWConfigAbstraction delegate) {

      final File configurationFile = getConfigurationFile();

      List<CWModule> modules = new ArrayList<>();
      modules.add(new CWMConfiguration(this, configurationFile, delegate));

      modules.add(new CWMCache(cacheObserver, new ModuleDependency(de.brilaro.cewe.app.modules.CWMConfiguration.ID)));

      // The resource database is described entirely by Version values (zip, database file, MD5,
      // download id, plain and compressed size), and the last argument is null.
      modules.add(new CWMResources(this, new de.brilaro.cewe.resources.module.CWMResources.ResourceDatabase(Version.getZipFilename(), Version.getDatabaseFilename(),
            Version.getDatabaseMD5(), Version.getDatabaseDownloadId(), Version.getDatabaseSize(), Version.getDatabaseCompressedSize()),
            null));

      modules.add(new CWMResourcesPrefetch(this,
            new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID),
            new ModuleDependency(CWMFonts.ID)));

      modules.add(new CWMCustomization(getApplicationContext(), new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID)));

      modules.add(new CWMFonts(this, new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID)));

      // Setup runs after configuration and customization and is given the PHOTOBOOK shipping group
      // id.
      modules.add(new CWMSetup(this, ShippingGroup.PHOTOBOOK.getId(), new ModuleDependency(de.brilaro.cewe.app.modules.CWMConfiguration.ID), new ModuleDependency(CWMCustomization.ID)));

      modules.add(new CWMCart(this, CWMWorkspace.class, AbsCWMWorkspace.ID));

      modules.add(new CWMXTCIService(getReloadableResourceCache(), new ModuleDependency(CWMSetup.ID), new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID)) {

         // Keeps the container registration so it can be removed before re-registering and on
         // reset or destroy.
         ServiceContainer.DeclaredModule mService = null;

         // Any earlier registration is removed before a new one is started, so a second create
         // leaves one live service instead of two. The finally block hands this module to the
         // article provider even if the parent create or the registration throws.
         @Override protected void cwModuleCreate(final CWModuleManager moduleManager) {
            try {
               super.cwModuleCreate(moduleManager);
               if (mService != null) {
                  mService.remove();
                  mService = null;
               }
               mService = Services.provide(ApplicationCeweFotowelt.this, this);
               mService.start();
            } finally {
               final de.brilaro.cewe.resources.module.CWMResources resourcesModule = moduleManager.getModule(de.brilaro.cewe.resources.module.CWMResources.class);
               resourcesModule.getFactory().getArticleProvider().setXTCI(this);
            }
         }

         @Override public void reset(final CWModuleManager moduleManager) {
            super.reset(moduleManager);
            if (mService != null) {
               mService.remove();
               mService = null;
            }
         }

         @Override public void onModuleDestroy(final CWModuleManager moduleManager) {
            super.onModuleDestroy(moduleManager);
            if (mService != null) {
               mService.remove();
               mService = null;
            }
         }

         @Override public XTCIService getXTCI() {
            return super.getXTCI();
         }

         // Returns null when no UIController instance exists, when the token lookup fails (logged)
         // or when the thread is interrupted.
         @Override
         public String getInitialPushToken() {
            final de.brilaro.cewe.applib.core.ui.UIController instance = de.brilaro.cewe.applib.core.ui.UIController.getInstance(ApplicationCeweFotowelt.this);
            if (instance != null) {
               try {
                  return FirebasePushManager.getPushToken(instance.getContext());
               } catch (ExecutionException e) {
                  LoggerFactory.getLogger(FirebasePushManager.class).error("failed to init xtci service push token on first try", e);
                  return null;
               } catch (InterruptedException e) {
                  // Restores the interrupt flag that catching InterruptedException cleared, so
                  // callers can still see it.
                  Thread.currentThread().interrupt();
                  return null;
               }
            }
            return null;
         }
      });

      // The workspace waits for resources, customization and the XTCI service.
      modules.add(new CWMWorkspace(this,
            new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID),
            new ModuleDependency(CWMCustomization.ID),
            new ModuleDependency(CWMXTCIService.ID)));

      modules.add(new CWMResourcesUpdateXTCIData());

      modules.add(new CWMFulfillment(this));

      // The finish module waits for fonts, cart and fulfillment, and the activity keys its
      // deferred work on this module running.
      modules.add(new CWMFinish(this,
            new ModuleDependency(CWMFonts.ID),
            new ModuleDependency(CWMCart.ID),
            new ModuleDependency(CWMFulfillment.ID)));


      return modules;
   }

   /**
    * Copies the BuildConfig constants into JSON under snake_case keys. The key repoversion holds
    * REPOREVISION and shortrepoversion holds SHORTREPOREVISION.
    */
   @Override protected JSONObject describeBuildConfig() {
      final JSONObject o = new JSONObject();
      o.put("debug", BuildConfig.DEBUG);
      o.put("application_id", BuildConfig.APPLICATION_ID);
      o.put("build_type", BuildConfig.BUILD_TYPE);
      o.put("flavor", BuildConfig.FLAVOR);
      o.put("version_code", BuildConfig.VERSION_CODE);
      o.put("version_name", BuildConfig.VERSION_NAME);
      o.put("appstore", BuildConfig.APPSTORE);
      o.put("branch", BuildConfig.BRANCH);
      o.put("build_date", BuildConfig.BUILDDATE);
      o.put("build_repoid", BuildConfig.BUILDREPOID);
      o.put("host", BuildConfig.HOST);
      o.put("projects_folder", BuildConfig.PROJECTS_FOLDER);
      o.put("repoversion", BuildConfig.REPOREVISION);
      o.put("shortrepoversion", BuildConfig.SHORTREPOREVISION);
      return o;
   }

   @Override protected void attachBaseContext(final Context base) {
      super.attachBaseContext(base);
   }

   @Override
   public String getCEWEVersionName() {
      return GlobalConfig.getCEWE_VERSION_NAME();
   }

   @Override protected int getBlobStoreVersion() {
      return GlobalConfig.BLOB_STORE_VERSION;
   }

   @Override
   public void onCreate() {
      // The event box and project specifics are set before the parent's onCreate runs, and the
      // design-test cheat codes only after it.
      applib_eventbox.init(this);
      ProjectSpecifics.setInstance(new ProjectSpecificsFotowelt());
      super.onCreate();
      DesignTests.initCheatCodes();
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
   }

   @Override
   public void onTrimMemory(final int level) {
      super.onTrimMemory(level);
   }

   @Override public int getAppNameResource() {
      return R.string.app_name;
   }

   @Override public String getBuildAppstore() {
      return BuildConfig.APPSTORE;
   }

   @Override public String getBuildFlavor() {
      return BuildConfig.FLAVOR;
   }

   @Override public String getBuildPackageName() {
      return BuildConfig.APPLICATION_ID;
   }
}
