/*
 * Before each test, the setup registers a recording frontend on the standard message bus, starts a
 * local XtciServer and enables the APM2019 field in a test config. It then builds a
 * CWResourcesFactory for the database described by Version in a fresh folder, and the reports show
 * that this construction deploys the database. An XTCIService pointed at the server is handed to
 * the factory and, wrapped in a module that returns it, to the article provider. After each test
 * the server stops and the factory is destroyed. The tests check the deployment reports and a
 * later reopen, run the refresh module through a module manager, and query construction manuals.
 */
package de.brilaro.cewe.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.cewe.app.CWConfigTestImpl;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.module.CWMResourcesUpdateXTCIData;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ConstructionManualsProvider;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.server.XtciServer;
import de.brilaro.core.app.IModule;
import de.brilaro.core.mbus.MessageBusFactory;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The resource database that ships with the app (described by Version) is deployed and opened by
 * the factory, with the files that it names; the refresh job stores what the order service
 * replacement serves, and the providers answer the articles and construction manuals of each
 * product.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDatabaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One test config feeds both the factory and the configuration module of the refresh test, so
     * both see the APM2019 field.
     */
    private final CWConfigTestImpl config = new CWConfigTestImpl();
    private XtciServer server;
    private CWResourcesFactory factory;
    private XTCIService xtci;
    private CWMXTCIService xtciModule;
    private CWMResources.ResourceDatabase db;
    /**
     * Kept so the first test can reopen a factory on the deployed folder.
     */
    private File dir;
    /** What the splash screen's frontend is asked and told, in the order the bus delivers it. */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records every call as a line of text, accepts any deployment size, and answers FAIL to every
     * retryable error after recording it.
     */
    private final CWResourceFactoryFrontend frontend = new CWResourceFactoryFrontend() {
        @Override
        public boolean canDeploy(long estimatedBytes) {
            reports.add("canDeploy " + estimatedBytes);
            return true;
        }

        @Override
        public void onProgress(Progress progress) {
            reports.add(progress.getJob() + " " + progress.getProgressType());
        }

        @Override
        public OnError onRetryableError(Throwable t) {
            reports.add("error " + t);
            return OnError.FAIL;
        }

        @Override
        public void onDeploymentComplete(long estimatedBytes) {
            reports.add("complete " + estimatedBytes);
        }
    };

    @Before
    public void openTheDatabase() throws Exception {
        // as the splash screen registers it (weakly: the field holds it)
        MessageBusFactory.getStandardBus().registerServiceWeakly("ResFacProgress", CWResourceFactoryFrontend.class, frontend);
        // The server is started first because its controller and DTD urls are read into the XTCI
        // settings below.
        server = new XtciServer().start();
        // as the app's configuration declares it
        config.registerFields(new AbsCWConfigAbstraction.Field[] {new AbsCWConfigAbstraction.Field(CWMResourcesUpdateXTCIData.APM2019_ENABLED, "true", boolean.class, "")});
        db = new CWMResources.ResourceDatabase(Version.getZipFilename(), Version.getDatabaseFilename(),
                Version.getDatabaseMD5(), Version.getDatabaseDownloadId(), Version.getDatabaseSize(), Version.getDatabaseCompressedSize());
        // Every DLCManager call returns null.
        DLCManager dlc = (DLCManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DLCManager.class}, (p, m, a) -> null);
        dir = tmp.newFolder("res");
        // Constructing the factory deploys the database into dir and reports to the frontend
        // registered above; the first test finds those reports without any further call.
        factory = new CWResourcesFactory(dir, db, CWResourcesFactory.H2Filesystem.DEFAULT, null, config, dlc);

        // The XTCI client settings use their own config, and the keyaccount, client id, name and
        // version are fixed test values.
        CWCXTCIService settings = new CWCXTCIService(new CWConfigTestImpl());
        settings.setXTCIServerData(XTCIServerData.create(new URL(server.controllerUrl()), new URL(server.dtdUrl())));
        settings.setKeyaccount(6822);
        settings.setClientId(55);
        settings.setClientName("test");
        settings.setClientVersion("1.0");
        // The service takes the server and client data from the settings; its last two arguments
        // are null.
        xtci = new XTCIService(new XTCIImpl(), settings.getXTCIServerData(), settings.getXTCIClientData(), null, null);
        factory.setXtciService(xtci);
        // A module with no create step that hands out the same service, because the article
        // provider and the refresh job take XTCI through a module.
        xtciModule = new CWMXTCIService(tmp.newFolder("xtci")) {
            @Override
            protected void cwModuleCreate(CWModuleManager manager) {
            }

            @Override
            public XTCIService getXTCI() {
                return xtci;
            }
        };
        ((ImplArticleProvider) factory.getArticleProvider()).setXTCI(xtciModule);
    }

    @After
    public void close() {
        server.stop();
        // Whichever factory is in place at the end is destroyed, including one that a test
        // reopened.
        factory.destroy();
    }

    @Test
    public void aFirstDeploymentIsReportedToTheSplashScreen() throws Exception {
        // The first report is the space check, with the database size as its estimate.
        assertEquals("canDeploy " + Version.getDatabaseSize(), reports.get(0));
        assertTrue(reports.contains("complete " + Version.getDatabaseSize()));
        // the progress signals run on the bus's threads, in any order
        List<String> progress = Arrays.asList("LOADING_LAYOUTS BEGIN", "LOADING_LAYOUTS CHANGE", "LOADING_LAYOUTS END",
                "LOADING_TEMPLATES BEGIN", "LOADING_TEMPLATES CHANGE", "LOADING_TEMPLATES END");
        // Polls every 20 ms for up to 10 seconds until all six progress reports have arrived.
        for (long end = System.currentTimeMillis() + 10_000; !reports.containsAll(progress) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(reports.toString(), reports.containsAll(progress));

        // the deployed database is the described one: nothing is asked
        factory.destroy();
        // The reports are cleared and the factory is reopened on the same folder with the
        // two-argument constructor.
        reports.clear();
        factory = new CWResourcesFactory(dir, db);
        assertFalse(reports.toString(), reports.contains("canDeploy " + Version.getDatabaseSize()));
    }

    @Test
    public void theRefreshJobStoresTheOrderServiceDataThatTheProvidersRead() throws Exception {
        ImplArticleProvider articles = (ImplArticleProvider) factory.getArticleProvider();
        // The ids are compared sorted, so the order in which the provider returns them does not
        // matter.
        assertEquals(Arrays.asList(1201, 1301, 3301, 3302, 3401, 4301, 4401, 4501, 4502, 4503, 5001, 6812, 7026, 7725, 7789, 7790, 7996, 7997, 8838, 9101, 9111, 9112, 9206), sorted(articles.getSupportedArticleIds()));
        assertEquals(Locale.GERMANY, factory.getKeyaccountGroupProvider().getEntry("multicustomer", Locale.GERMANY).getLocale());

        // the refresh job as the app's module manager runs it, after the modules that it needs
        CWMResources resources = new CWMResources(null, null) {
            @Override
            protected void cwModuleCreate(CWModuleManager manager) {
            }

            @Override
            public CWResourcesFactory getFactory() {
                return factory;
            }
        };
        // The configuration module works on a new temporary file and the shared test config, with
        // no create step.
        CWMConfiguration configuration = new CWMConfiguration(tmp.newFile("config"), config) {
            @Override
            protected void cwModuleCreate(CWModuleManager manager) {
            }
        };
        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            AtomicReference<Throwable> failure = new AtomicReference<>();
            // The manager gets the four modules in this order, and any module failure is kept for
            // the loop below to report.
            CWModuleManager modules = new CWModuleManager(executor, Arrays.<CWModule>asList(configuration, resources, xtciModule, new CWMResourcesUpdateXTCIData())) {
                @Override
                protected void handleModuleFailure(IModule<CWModuleManager> module, Throwable t) {
                    failure.set(t);
                }
            };
            // on the manager's handler, where it goes on after each module
            modules.post(modules::start);
            // A future for the refresh module; the loop below waits until it is done.
            Future<CWModule> refresh = modules.accessModule(CWMResourcesUpdateXTCIData.ID);
            // Polls for up to two minutes, runs the work queued on the main looper in each round,
            // and stops early on a module failure.
            for (long end = System.currentTimeMillis() + 120_000; !refresh.isDone() && failure.get() == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            if (failure.get() != null) {
                // A module failure is rethrown with its cause rather than showing up as a timeout.
                throw new AssertionError("the refresh job failed", failure.get());
            }
            assertTrue("the refresh job ended", refresh.isDone());
        } finally {
            // The pool is shut down even when waiting fails.
            executor.shutdown();
        }

        // the order service's ordering details and articles are stored and read back
        assertEquals("DE", articles.getOrderingDetailsResponse().getContent().getCountries().getCountries().get(0).getId());
        // Of the stored articles only 6812 is a photo book, named Photo book A4, and 8838 is among
        // the postcards.
        assertEquals(Collections.singletonList(6812), articles.getArticles(ArticleCategory.Photobook));
        assertEquals("Photo book A4", articles.getArticleById(6812).getName());
        assertTrue(articles.getArticleCategories(8838).contains(ArticleCategory.Postcards));
    }

    @Test
    public void eachProductsConstructionManualIsFound() throws Exception {
        // Article data is first loaded from the XTCI service over a pooled connection that is
        // closed after the update, because the manuals below read article data such as the book's
        // page range.
        try (Connection connection = factory.getConnectionPool().getConnection()) {
            ((ImplArticleProvider) factory.getArticleProvider()).update(connection, xtci, DiscountType.all());
        }
        ConstructionManualsProvider manuals = factory.getConstructionManualsProvider();

        assertEquals(1520, manuals.getConstructionManualPrint(1201).getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).intValue());
        // the book's page range and spine come from its article: a wider spine with more pages
        RectF cover26 = manuals.getConstructionManualPhotobook(6812).getPPMManual().getBoundsCover(PlaneType.CoverSpineCut, 26);
        RectF cover154 = manuals.getConstructionManualPhotobook(6812).getPPMManual().getBoundsCover(PlaneType.CoverSpineCut, 154);
        // Both covers must have a width, and 154 pages must give a wider cover than 26 pages.
        assertTrue(cover26.width() > 0 && cover154.width() > cover26.width());
        assertEquals(13, manuals.getConstructionManualCalendar(3301).getPages());
        // Both postcard articles must have SinglePageSafe as their third plane.
        for (int postcard : new int[] {8838, 7026}) {
            assertEquals(PlaneType.SinglePageSafe.name(), manuals.getConstructionManualDirectPostcard(postcard).getPlanes().get(2).getPlaneId());
        }
        // 300 dpi for the mug, read from its production definition
        assertEquals(300, manuals.getProductionDensity(5001).getAs(Scalar.UnitDensity.DotsPerInch).doubleValue(), 0.5);
    }

    /**
     * Sorts a copy, leaving the provider's list unchanged.
     */
    private static List<Integer> sorted(List<Integer> ids) {
        List<Integer> res = new ArrayList<>(ids);
        Collections.sort(res);
        return res;
    }
}
