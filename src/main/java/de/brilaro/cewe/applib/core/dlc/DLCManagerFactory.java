/*
 * Builds the manager for downloadable content and the online client it uses, from application
 * modules and client configuration data. The public createDLCManager first refuses the main
 * thread, builds a CWClient through createCWClient, and then the private overload gathers the
 * cache directory, resources factory and fonts module, creates a DLCManagerImpl and registers its
 * data source with SourceManager. createCWClient reads client id, version, locale and key account
 * from the XTCI client data. It then either sets the configured DLP server as the alternate API
 * link or asks the client for that link, backing the client with a SharedPreferences cache when no
 * server is configured.
 */
package de.brilaro.cewe.applib.core.dlc;

import android.content.Context;
import android.content.SharedPreferences;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMFonts;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.dlp.DLCManagerImpl;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.log.Log;
import de.brilaro.ds.onlineassets.CWClient;

import java.io.File;

public class DLCManagerFactory
{
   /**
    * Each call registers one more data source with SourceManager, so calling this repeatedly adds
    * one source per created manager.
    */
   private static DLCManager createDLCManager(Context context, CWClient cwClient)
   {
      AbsModuleManager<?> mm = AbsApplicationCewe.getInstance(context).getCEWEModuleManager();

      CWMConfiguration cWMConfiguration = mm.getModule(CWMConfiguration.class);
      File dlpCacheDir = cWMConfiguration.getPhotoworldConfiguration().getCacheDir();

      CWMResources resMod = mm.getModule(CWMResources.class);
      CWResourcesFactory resourcesFactory = resMod.getFactory();
      CWMFonts fontMod = mm.getModule(CWMFonts.class);

      DLCManagerImpl dlcManager = new DLCManagerImpl(dlpCacheDir, resourcesFactory, fontMod,
                                                 cwClient);
      // the downloaded elements' files (the previews of the styles held) are read through the source manager
      SourceManager.getDSP().add(dlcManager.getDataSource());

      return dlcManager;
   }

   public static DLCManager createDLCManager(Context context)
   {
      // The configuration lookup in createCWClient can throw InterruptedException and the client
      // may request its link, so both entry points assert they run off the main thread.
      main.assertNotInMain();
      CWClient cwClient = createCWClient(context);

      return createDLCManager(context, cwClient);
   }

   public static CWClient createCWClient(Context context)
   {
      main.assertNotInMain();
      try
      {
         XTCIClientData xtciClientData = AbsApplicationCewe.getMXtciService(context)
                                                           .getConfigurationAbstraction()
                                                           .getXTCIClientData();
         int clientId = xtciClientData.getClientId();
         String clientVersion = xtciClientData.getClientVersion();
         CWVersion.VersionNumber cweVersion = CWVersion.parse(clientVersion).getNumber();
         // Packs the version into one int with three decimal digits each for minor and micro, for
         // example 5.12.3 gives 5 * 1000000 + 12 * 1000 + 3 = 5012003. Minor and micro values stay
         // unambiguous only while they are below 1000.
         int clientVersionInt =
               cweVersion.getMajor() * 1000000 + cweVersion.getMinor() * 1000 + cweVersion.getMicro();
         // Only the lower-case language part of the locale is sent, for example "de".
         String languageIsoString = xtciClientData.getLocale().getLanguage().toLowerCase();
         int keyaccountId = xtciClientData.getKeyaccountId();

         String dlpServerFromConfig =
               AbsApplicationCewe.getInstance(context).getCEWEModuleManager().getModule(
                     CWMConfiguration.class).getPhotoworldConfiguration().getDlpServer();
         // Stays null when a server is configured, so the client is then built without a cache.
         CWClient.Cache tmpCache = null;
         if(dlpServerFromConfig == null)
         {
            // Only use the internal cache if no DLP server is configured.
            Context appContext = context.getApplicationContext();
            tmpCache = new CWClient.Cache()
            {
               // The preferences are looked up on each access, in a private file named after this
               // class's simple name.
               SharedPreferences getPrefs()
               {
                  return appContext.getSharedPreferences(DLCManagerFactory.class.getSimpleName(),
                                                         Context.MODE_PRIVATE);
               }

               @Override
               public String read(String key)
               {
                  return getPrefs().getString(key, null);
               }

               @Override
               public void write(String key, String value)
               {
                  // apply() queues the write and returns before it reaches disk.
                  getPrefs().edit().putString(key, value).apply();
               }
            };
         }

         final CWClient.Cache cache = tmpCache;

         CWClient cwClient = new CWClient(clientId, clientVersionInt, languageIsoString, keyaccountId,
                                          cache);

         // A non-null but blank server value falls into the else branch, where no cache was
         // created because tmpCache is only set for null.
         if(dlpServerFromConfig != null && !dlpServerFromConfig.trim().isEmpty())
         {
            // It is assumed that the alternate URL is valid.
            cwClient.setAlternateAPILink(dlpServerFromConfig);
         }
         else
         {
            // A failed link request is only logged, so the client is still returned and usable
            // without the alternate link.
            try
            {
               // Request the DLP Server to be able to cache it.
               cwClient.getAlternateApiLink();
            }
            catch(Throwable t)
            {
               Log.e(DLCManagerFactory.class, t);
            }
         }

         return cwClient;
      }
      catch(InterruptedException e)
      {
         // Restores the interrupt flag for the caller and returns a client with zero ids, an empty
         // language and no cache instead of throwing.
         Thread.currentThread().interrupt();
         CWClient cwClient = new CWClient(0, 0, "", 0, null);
         return cwClient;
      }
   }
}
