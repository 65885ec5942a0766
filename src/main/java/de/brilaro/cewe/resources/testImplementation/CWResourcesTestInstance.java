/*
 * Builds a fully wired CWResourcesFactory for tests, using a fixed test key account and the
 * development XTCI server. createCwResources lays out a base directory, registers a no-op frontend
 * on the standard message bus and creates the factory from the database description in sVersion.
 * It then attaches a DLC manager built from fontManagerBindings and a client from createCWClient,
 * and gives the article provider an XTCI service before any update runs. Every call shares the
 * static fields.
 */
package de.brilaro.cewe.resources.testImplementation;

import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.resources.CWFonts;
import de.brilaro.cewe.resources.CWResourceFactoryFrontend;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManagerImpl;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.fontsprovider.FontsProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIKeyaccount;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.ds.onlineassets.CWClient;

import java.io.File;
import java.io.IOException;

public class CWResourcesTestInstance {
    /**
     * Progress and deployment completion are ignored and deployment is always allowed. A retryable
     * error is rethrown as a RuntimeException rather than answered with an OnError, so no retry
     * takes place.
     */
    static CWResourceFactoryFrontend dummyFrontend = new CWResourceFactoryFrontend() {
        @Override
        public void onProgress(Progress progress) {

        }

        @Override
        public OnError onRetryableError(Throwable throwable) {
            throw new RuntimeException(throwable);
        }

        @Override
        public void onDeploymentComplete(long l) {

        }

        @Override
        public boolean canDeploy(long l) {
            return true;
        }
    };

    /**
     * Describes the resource database passed to CWMResources.ResourceDatabase. The outer class
     * reads these private fields directly, which nested-class access permits.
     */
    public  static class Version{
        private String HASHMD5 = "746054e56a90f2179066f67d31ce229e";
        private String FILENAME = "cwresources.h2.db";
        private String ZIP_FILENAME = "746054e56a90f2179066f67d31ce229e.zip";
        private long SIZE = 8573709;
        private long COMPRESSEDSIZE = 6679827;
    }

    public static Version sVersion = new Version();
    public static String sDlpApiLink = "https://dlp-api.example/web/70000000/dlp/api/";
    public static int sClientVersion = 4006001;
    /**
     * Forwards font registration from the DLC manager to CWFonts, always drawing through the
     * SkiaGraphics singleton.
     */
    protected static DLCManagerImpl.FontManagerBindings fontManagerBindings = new DLCManagerImpl.FontManagerBindings() {
        @Override
        public void addFontFamily(String s, CWResources resources) throws IOException {

            CWFonts.addFontFamily(resources, s, SkiaGraphics.getInstance());
        }

        @Override
        public void addFont(FontsProvider.FontDefinition fontDefinition, CWResources resources) {
            CWFonts.addFont(fontDefinition, resources, SkiaGraphics.getInstance());
        }
    };

    protected static CWClient createCWClient(XTCIClientData testData) {
        // The language is lower-cased from the test locale, and the API link is overridden to
        // sDlpApiLink.
        return new CWClient(testData.getClientId(), sClientVersion, testData.getLocale().getLanguage().toLowerCase(), testData.getKeyaccountId(), null) {
            @Override
            public String getAlternateApiLink() {
                return sDlpApiLink;
            }
        };
    }

    public static CWResourcesFactory createCwResources(boolean updateArticleProvider, File fullPath) {
        // a fresh directory always needs the article update, an existing one only on request
        boolean needsUpdate = true;
        try {
            File baseDP;
            if (fullPath == null) {
                // createTempFile only reserves a unique name. The file is deleted so that mkdirs
                // below can create a directory at that same path.
                baseDP = File.createTempFile("cwResTemp", "res");
                baseDP.delete();

            } else {
                baseDP = fullPath;
                // Example: (false, existing dir) skips the update. (false, a path not yet created)
                // keeps needsUpdate true and updates.
                if (baseDP.exists()) {
                    needsUpdate = updateArticleProvider;
                }
            }

            baseDP.mkdirs();

            File cwrDirectory = new File(baseDP, "cwresources");
            File xtciDirectory = new File(baseDP, "xtci");
            File dlcDirectory = new File(baseDP, "dlc");
            cwrDirectory.mkdirs();
            xtciDirectory.mkdirs();
            dlcDirectory.mkdirs();


            XTCIClientData testData = XTCIClientData.createTest(XTCIKeyaccount.DE_MC_TEST);
            XTCIServerData serverData = XTCIServerData.createDev();
            // The service is final so the anonymous CWMXTCIService below can return it from
            // getXTCI.
            final XTCIService service = new XTCIService(new XTCIImpl(), serverData, testData, null, null);

            final CWResourceFactoryFrontend frontend1 = dummyFrontend;
            MessageBusFactory.getStandardBus().registerServiceWeakly("ResFacProgress", CWResourceFactoryFrontend.class, frontend1);
            CWResourcesFactory cwResourcesFactory = new CWResourcesFactory(cwrDirectory,
                    new CWMResources.ResourceDatabase(sVersion.ZIP_FILENAME, sVersion.FILENAME,
                            sVersion.HASHMD5, null,
                            sVersion.SIZE,
                            sVersion.COMPRESSEDSIZE
                    ), null);


            // The manager needs the factory and the factory needs the manager, so it is attached
            // with setDlcManager after both exist.
            DLCManagerImpl dlcManager = new DLCManagerImpl(dlcDirectory, cwResourcesFactory, fontManagerBindings, createCWClient(testData));
            cwResourcesFactory.setDlcManager(dlcManager);

            // A different ArticleProvider implementation would fail this cast, and the catch below
            // wraps that failure like any other.
            ImplArticleProvider articleProvider = (ImplArticleProvider) cwResourcesFactory.getArticleProvider();
            CWMXTCIService xtci = new CWMXTCIService(new File(xtciDirectory, "reloadableCacheFile")) {
                @Override
                public XTCIService getXTCI() {
                    return service;
                }
            };
            // The XTCI service must be set before update, which reads articles through a pooled
            // connection for all discount types.
            articleProvider.setXTCI(xtci);
            if (needsUpdate) {
                articleProvider.update(cwResourcesFactory.getConnectionPool().getConnection(), service, DiscountType.all());
            }
            return cwResourcesFactory;
        } catch (Exception e) {
            // Callers see only unchecked exceptions, with the original failure as the cause.
            throw new RuntimeException(e);
        }
    }
}
