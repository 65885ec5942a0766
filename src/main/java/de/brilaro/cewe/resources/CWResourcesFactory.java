package de.brilaro.cewe.resources;

import android.app.Application;
import android.content.res.AssetManager;

import com.brilaro.datasource.androidresource.DataSourceAndroidRes;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.resources.internal.ImplBackgroundProvider;
import de.brilaro.cewe.resources.internal.ImplTemplateProvider;
import de.brilaro.cewe.resources.internal.ImplTranslationProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.ImplAddressLayoutProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ConstructionManualsProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ImplConstructionManuals;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.ImplKeyaccountGroupProvider;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.KeyaccountGroupProvider;
import de.brilaro.cewe.resources.shop.ShopArticleDataProvider;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.jdbc.ConnectionPool;
import de.brilaro.core.jdbc.ConnectionPoolFactory;
import de.brilaro.core.mbus.MessageBusFactory;

import io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Opens the resource database and hands out its providers. The database (H2, page store) is
 * deployed into the given folder from its zip: a zip already placed there (a download) or the
 * copy that ships in the app's assets. The deployed file must have the MD5 that the database
 * description names; it is deployed again when the description names another one. The blobs
 * that the tables point to (articles, add-ons, transfers, order service responses, layouts) live
 * in the wiz data source "cw" in the folder "cw"; the files that ship with the database (such as
 * the production definitions that its rows name) lie in the app's assets below "cwresources", in
 * the folders of that data source, and are written into it whenever the database is deployed
 * or its fonts are missing (the app's Reload deletes them with the downloadable resources).
 * A deployment is reported to the frontend that the message bus serves as "ResFacProgress" (the
 * splash screen): it is asked first, follows the progress, decides on a retry after an IO error
 * and is told when the deployment is complete. The DLC manager may be handed in later
 * (setDlcManager); getDlcManager waits for it.
 */
public class CWResourcesFactory implements CWResources {
    /**
     * H2's file systems, given as the prefix of the database URL.
     */
    public enum H2Filesystem {
        DEFAULT(""), zip("zip:"), split("split:"), nio("nio:"), nioMapped("nioMapped:"), memFS("memFS:"), memLZF("memLZF:");

        private final String prefix;

        H2Filesystem(String prefix) {
            this.prefix = prefix;
        }

        /**
         * @return DEFAULT for null or an unknown name
         */
        public static H2Filesystem fromString(String name) {
            for (H2Filesystem fs : values()) {
                if (fs.name().equals(name)) {
                    return fs;
                }
            }
            return DEFAULT;
        }
    }

    private static final String DEPLOYED_HASH = ".deployed";
    /**
     * The message bus service that follows a deployment (the splash screen registers it).
     */
    private static final String FRONTEND = "ResFacProgress";
    /**
     * The folder of the app's assets that holds the files of the data source "cw" of the shipped
     * database.
     */
    private static final String SHIPPED_FILES = "cwresources";

    private final File dir;
    private final CWMResources.ResourceDatabase db;
    private final CWConfigAbstraction configuration;
    private final ConnectionPool pool;
    private final WIZDataSource cw;
    private final DataSourcePool vfsPool;
    private final ImplArticleProvider articleProvider;
    private XTCIService xtciService;
    private KeyaccountGroupProvider keyaccountGroupProvider;
    private AddressLayoutProvider addressLayoutProvider;
    private ShopArticleDataProvider giftDataProvider;
    private ConstructionManualsProvider constructionManualsProvider;
    private TemplateProvider templateProvider;
    private BackgroundProvider backgroundProvider;
    private TranslationProvider translationProvider;
    private DLCManager dlcManager;
    private Locale customizedLocale;

    public CWResourcesFactory(File dir, CWMResources.ResourceDatabase db, H2Filesystem fs, String tweaks, CWConfigAbstraction configuration, DLCManager dlcManager) {
        this.dir = dir;
        this.dlcManager = dlcManager;
        this.db = db;
        this.configuration = configuration;
        boolean deployed = !isDeployed();
        CWResourceFactoryFrontend frontend = null;
        if (deployed) {
            frontend = MessageBusFactory.getStandardBus().getService(FRONTEND, CWResourceFactoryFrontend.class);
            if (!frontend.canDeploy(db.getOriginalSize())) {
                throw new IllegalStateException("the deployment of the resource database " + db.getDatabaseName() + " was not allowed");
            }
            for (boolean done = false; !done; ) {
                try {
                    deploy(frontend);
                    done = true;
                } catch (IOException e) {
                    retryOrFail(frontend, e, "not able to deploy the resource database " + db.getDatabaseName());
                }
            }
        }
        String name = db.getDatabaseName().substring(0, db.getDatabaseName().length() - ".h2.db".length());
        String url = "jdbc:h2:" + fs.prefix + new File(dir, name).getAbsolutePath() + ";MV_STORE=FALSE" + (tweaks == null || tweaks.isEmpty() ? "" : ";" + tweaks);
        pool = ConnectionPoolFactory.create(url, ConnectionPoolFactory.PoolType.SIMPLE);
        cw = WIZDataSource.createOrOpen("cw", Options.OptionsBuilder.createDefaultV1().create(), new File(dir, "cw"), "master").assertOk().get();
        vfsPool = DataSourcePool.create(cw);
        // the app's Reload deletes the shipped fonts with the downloadable resources
        if (deployed || DS.get(cw, Path.create("fonts")).hasErr()) {
            frontend = MessageBusFactory.getStandardBus().getService(FRONTEND, CWResourceFactoryFrontend.class);
            for (boolean done = false; !done; ) {
                try {
                    deployShippedFiles(frontend);
                    try (OutputStream out = new FileOutputStream(new File(dir, db.getDatabaseName() + DEPLOYED_HASH))) {
                        out.write(db.getOriginalHash().getBytes("UTF-8"));
                    }
                    done = true;
                } catch (IOException e) {
                    retryOrFail(frontend, e, "not able to deploy the files of the resource database " + db.getDatabaseName());
                }
            }
            frontend.onDeploymentComplete(db.getOriginalSize());
        }
        articleProvider = new ImplArticleProvider(pool, configuration, vfsPool);
    }

    public CWResourcesFactory(File dir, CWMResources.ResourceDatabase db, DLCManager dlcManager) {
        this(dir, db, H2Filesystem.DEFAULT, null, null, dlcManager);
    }

    public CWResourcesFactory(File dir, CWMResources.ResourceDatabase db) {
        this(dir, db, null);
    }

    /**
     * @return true if the deployed database is the described one
     */
    private boolean isDeployed() {
        File deployed = new File(dir, db.getDatabaseName() + DEPLOYED_HASH);
        try {
            return new File(dir, db.getDatabaseName()).exists() && deployed.exists() && db.getOriginalHash().equals(new String(java.nio.file.Files.readAllBytes(deployed.toPath()), "UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks the frontend whether to try again after the error; else fails with the message.
     */
    private static void retryOrFail(CWResourceFactoryFrontend frontend, IOException e, String message) {
        if (frontend.onRetryableError(e) != CWResourceFactoryFrontend.OnError.RETRY) {
            throw new IllegalStateException(message, e);
        }
    }

    /**
     * Places the database file from its zip, reporting the unzipping to the frontend; the caller
     * marks it deployed once its files are in place.
     */
    private void deploy(CWResourceFactoryFrontend frontend) throws IOException {
        File dbFile = new File(dir, db.getDatabaseName());
        CWResourceFactoryFrontend.Progress progress = new CWResourceFactoryFrontend.Progress(CWResourceFactoryFrontend.Job.LOADING_LAYOUTS);
        progress.setProgressBegin();
        frontend.onProgress(progress);
        File zip = new File(dir, db.getZipName());
        if (zip.exists()) {
            try (InputStream in = new FileInputStream(zip)) {
                unzip(in, dbFile, frontend, progress);
            }
        } else {
            Result<None, DSErr> res = DS.read(new DataSourceAndroidRes(currentApplication(), 0, "0"), DataSourceAndroidRes.createAssetId(db.getZipName()), in -> {
                unzip(in, dbFile, frontend, progress);
                return Result.none();
            });
            if (res.hasErr()) {
                throw new IOException("no resource database " + db.getZipName(), res.getErr().asException());
            }
        }
        String hash = md5(dbFile);
        if (!hash.equals(db.getOriginalHash())) {
            Files.delete(dbFile);
            throw new IOException("resource database " + db.getDatabaseName() + " has md5 " + hash + ", expected " + db.getOriginalHash());
        }
        progress.setProgressEnd();
        frontend.onProgress(progress);
    }

    /**
     * Writes the files of the shipped database from the assets into the data source "cw", each
     * under its path below the assets' folder.
     */
    private void deployShippedFiles(CWResourceFactoryFrontend frontend) throws IOException {
        AssetManager assets = currentApplication().getAssets();
        List<String> files = new ArrayList<>();
        listAssets(assets, SHIPPED_FILES, files);
        CWResourceFactoryFrontend.Progress progress = new CWResourceFactoryFrontend.Progress(CWResourceFactoryFrontend.Job.LOADING_TEMPLATES);
        progress.setProgressBegin();
        frontend.onProgress(progress);
        Result<None, DSErr> res = DS.executeTransaction(cw, DataSource.IsolationLevel.Default, tx -> {
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                progress.setProgressChanged((float) i / files.size());
                frontend.onProgress(progress);
                Result<None, DSErr> written = DS.write(tx, Path.create(file.substring(SHIPPED_FILES.length() + 1).split("/")), out -> {
                    try (InputStream in = assets.open(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    return Result.none();
                });
                if (written.hasErr()) {
                    return written;
                }
            }
            return Result.none();
        });
        if (res.hasErr()) {
            throw new IOException("files of the resource database not written", res.getErr().asException());
        }
        progress.setProgressEnd();
        frontend.onProgress(progress);
    }

    private static void listAssets(AssetManager assets, String folder, List<String> files) throws IOException {
        for (String name : assets.list(folder)) {
            String path = folder + "/" + name;
            String[] children = assets.list(path);
            if (children == null || children.length == 0) {
                files.add(path);
            } else {
                listAssets(assets, path, files);
            }
        }
    }

    /**
     * Reports the bytes written against the described size, at each whole percent.
     */
    private void unzip(InputStream in, File dbFile, CWResourceFactoryFrontend frontend, CWResourceFactoryFrontend.Progress progress) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
            if (entry.getName().equals(db.getDatabaseName())) {
                Files.mkdirs(dir);
                try (OutputStream out = new FileOutputStream(dbFile)) {
                    byte[] buf = new byte[8192];
                    long size = Math.max(1, db.getOriginalSize());
                    long written = 0;
                    for (int n; (n = zin.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        long percent = 100 * written / size;
                        written += n;
                        if (100 * written / size > percent) {
                            progress.setProgressChanged((float) written / size);
                            frontend.onProgress(progress);
                        }
                    }
                }
                return;
            }
        }
        throw new IOException(db.getDatabaseName() + " is not in the zip");
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Application currentApplication() throws IOException {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("no application to read the assets of", e);
        }
    }

    /**
     * A file of the app's assets, e.g. a stamp image.
     */
    public static Id getRAWResource(String name) {
        return DataSourceAndroidRes.createAssetId(name);
    }

    public ConnectionPool getConnectionPool() {
        return pool;
    }

    public void setXtciService(XTCIService xtciService) {
        this.xtciService = xtciService;
    }

    public XTCIService getXtciService() {
        return xtciService;
    }

    /**
     * Opens the parameterless providers now, so that the first screens need not wait for them.
     */
    public void prefetch() {
        getKeyaccountGroupProvider();
    }

    /**
     * Writes what the database holds in memory to its file.
     */
    public void sync() {
        try (Connection connection = pool.getConnection()) {
            connection.createStatement().execute("CHECKPOINT SYNC");
        } catch (SQLException e) {
            LoggerFactory.getLogger(getClass()).warn("resource database sync failed", e);
        }
    }

    public void destroy() {
        pool.dispose();
        cw.destroy();
    }

    public synchronized void setDlcManager(DLCManager dlcManager) {
        this.dlcManager = dlcManager;
        notifyAll();
    }

    @Override
    public synchronized DLCManager getDlcManager() throws InterruptedException {
        while (dlcManager == null) {
            wait();
        }
        return dlcManager;
    }

    @Override
    public synchronized ConstructionManualsProvider getConstructionManualsProvider() {
        if (constructionManualsProvider == null) {
            try {
                constructionManualsProvider = new ImplConstructionManuals(this, pool.getConnection(), vfsPool);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return constructionManualsProvider;
    }

    @Override
    public synchronized TemplateProvider getTemplateProvider() {
        if (templateProvider == null) {
            templateProvider = new ImplTemplateProvider(cw, dir);
        }
        return templateProvider;
    }

    @Override
    public synchronized BackgroundProvider getBackgroundProvider() {
        if (backgroundProvider == null) {
            backgroundProvider = new ImplBackgroundProvider(cw);
        }
        return backgroundProvider;
    }

    @Override
    public synchronized TranslationProvider getTranslationProvider() {
        if (translationProvider == null) {
            translationProvider = new ImplTranslationProvider();
        }
        return translationProvider;
    }

    @Override
    public ArticleProvider getArticleProvider() {
        return articleProvider;
    }

    @Override
    public ServiceProvider getServiceProvider() {
        return articleProvider;
    }

    @Override
    public LayoutProvider getLayoutProvider() {
        return articleProvider;
    }

    @Override
    public synchronized KeyaccountGroupProvider getKeyaccountGroupProvider() {
        if (keyaccountGroupProvider == null) {
            try {
                keyaccountGroupProvider = new ImplKeyaccountGroupProvider(pool.getConnection());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyaccountGroupProvider;
    }

    @Override
    public synchronized AddressLayoutProvider getAddressLayoutProvider() {
        if (addressLayoutProvider == null) {
            addressLayoutProvider = new ImplAddressLayoutProvider(cw, ImplAddressLayoutProvider.DEFAULT_BASE_PATH);
        }
        return addressLayoutProvider;
    }

    @Override
    public synchronized ShopArticleDataProvider getGiftDataProvider() {
        if (giftDataProvider == null) {
            giftDataProvider = new ShopArticleDataProvider();
        }
        return giftDataProvider;
    }

    /**
     * Sets the customer's resources up for the app version and customization id; the locale is
     * the one that getLocale answers until the database names its own.
     */
    public void customize(String appVersion, String customizationId, Locale locale) {
        LoggerFactory.getLogger(getClass()).info("resources {} customized as {} for {}", appVersion, customizationId, locale);
        customizedLocale = locale;
    }

    @Override
    public Locale getLocale() {
        try {
            return articleProvider.getLocale();
        } catch (de.brilaro.cewe.xtci.EntityNotFoundException e) {
            return customizedLocale != null ? customizedLocale : Locale.getDefault();
        }
    }

    @Override
    public WIZDataSource getResources() {
        return cw;
    }

    @Override
    public DataSourcePool getVFSPool() {
        return vfsPool;
    }
}
