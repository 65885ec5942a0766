/*
 * Runs as the last start-up module. When created, it customizes the resource factory for the
 * active customization and locale, starts a background terms load and refreshes the stored name
 * from the service. It then rebuilds the online photo sources and registers the online-asset and
 * local-resource sources with the shared SourceManager. After that it publishes itself as a
 * service and hands the data-source pool and service client to the application. The partner-logo
 * getters decode lazily from the resources module that create stores in mResources. reset and
 * cwModuleDestroy withdraw the service registration again.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.IApplicationCewe;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.sources.SourceAdobe;
import de.brilaro.cewe.applib.core.sources.SourceAmazonCloudDrive;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.sources.SourceCWResources;
import de.brilaro.cewe.applib.core.sources.SourceDropbox;
import de.brilaro.cewe.applib.core.sources.SourceGooglePhotos;
import de.brilaro.cewe.applib.core.sources.SourceOnlineAssets;
import de.brilaro.cewe.applib.core.sources.SourcePicasa;
import de.brilaro.cewe.applib.core.ui.task.info.TimedCacheTerms;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.resources.ServiceProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.ServiceApiResource;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.abstractions.dao.DTMimeType;
import std.services.ServiceContainer;
import std.services.Services;

public class CWMFinish extends CWModule {

    public static final String ID = CWMFinish.class.getName();

    /**
     * Cached decoded logos, null until the first successful decode. Each has its own lock, so
     * loading one logo never waits on the other.
     */
    private Bitmap mMenubarPartnerLogo;
    private Bitmap mLandscapePartnerLogo;

    private Object mMenubarLogoLock = new Object();
    private Object mLandscapeLogoLock = new Object();

    public CWMFinish(IApplicationCewe app, ModuleDependency... deps) {
        super(ID, deps);
        mApp = app;
    }

    @Deprecated
    private boolean isSPENKeyaccount(XTCIClientData xtciClientData) {
        return true;
    }

    /**
     * Must be an AbsApplicationCewe at runtime, because create casts it for Services.provide and
     * the static setters.
     */
    protected IApplicationCewe mApp;


    @Override
    public void reset(CWModuleManager cwModuleManager) {
        super.reset(cwModuleManager);
        // reset may run before create has provided the registration, hence the null check.
        if (mRef != null) {
            mRef.remove();
        }
    }


    @Override
    protected void cwModuleCreate(CWModuleManager cwModuleManager) throws CriticalModuleException {
        // Clearing the cache makes a repeated create decode the logos again from the newly set
        // resources.
        mMenubarPartnerLogo = null;
        mLandscapePartnerLogo = null;

        CWMXTCIService cwm = cwModuleManager.getModule(CWMXTCIService.class);


        // The client data supplies the locale used for resource customization below.
        XTCIClientData cd = cwm.getConfigurationAbstraction().getXTCIClientData();



        UtilFirebaseRemoteConfig.fetchRemoteConfig(mApp.getApplicationContext());

        de.brilaro.cewe.resources.module.CWMResources modulesResources =
                cwModuleManager.getModule(de.brilaro.cewe.resources.module.CWMResources.class);

        // getResId maps the customization id, so "multicustomer" is passed as "mps" and any other
        // id unchanged.
        modulesResources.getFactory().customize("3.4.0", getResId(cwModuleManager) , cd.getLocale());

        XTCIService xtci = cwm.getXTCI();
        // This is the applib CWMResources subclass from this package, not the base module held in
        // modulesResources; the logo getters read it.
        mResources.set(cwModuleManager.getModule(CWMResources.class));

        // Terms im Hintergrund laden
        Forked.fork(() -> TimedCacheTerms.loadOrFetchTerms(xtci));


        Connection conn;
        // Failing to update the name only logs; start-up continues without it.
        try {
            conn = modulesResources.getFactory().getConnectionPool().getConnection();
            modulesResources.getFactory().getArticleProvider().updateName(conn, xtci);
        } catch (SQLException | XTCIServiceException | XTCIException e) {
            Log.e(getClass().getSimpleName(), "Could not update keyaccount name and/or logos");
        }

        // cwModuleCreate may only throw CriticalModuleException, so an interrupt is wrapped in an
        // unchecked exception.
        try {
            updateOnlineSources(mApp.getApplicationContext());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        //SourceHandling
        SourceManager.get().removeSourceBySourceId("SourceOnlineAssets");

        // The previous online-assets source was removed just above, so a repeated create leaves a
        // single registration.
        CWClient cwClient = DLCManagerFactory.createCWClient(mApp.getApplicationContext());
        SourceOnlineAssets soa = new SourceOnlineAssets(cwClient);
        soa.setProductType("x");
        soa.setCategoryId("x");
        SourceManager.get().addSource(soa);

        SourceCWResources src = new SourceCWResources(modulesResources.getFactory());

        SourceManager.get().addSource(src);


        // getElapsedTime is in milliseconds, so 2500 becomes 2.5 for the log line.
        float timePassed = mApp.getElapsedTime() / 1000f;

        LoggerFactory.getLogger(getClass()).info("Good job, the CWModulmanager completed in {}s", timePassed);

        // The registration is kept in mRef so reset and cwModuleDestroy can remove it.
        mRef = Services.provide((AbsApplicationCewe) mApp, this);
        mRef.start();

        // These run after all sources above are registered, so the published pool already contains
        // them.
        AbsApplicationCewe.setDatasourcePool(mApp.getApplicationContext(), SourceManager.get().getDataSourcePool());
        AbsApplicationCewe.setXtciService(mApp.getApplicationContext(), xtci);
    }

    /**
     * Static so other code can refresh sources after service resources change. Only the
     * application context is kept, so sources hold no reference to a shorter-lived context. The
     * six known online source ids are removed first, then one source is added per service
     * resource, so repeated calls do not duplicate sources. Service types not matched by the
     * switch are ignored.
     */
    public static void updateOnlineSources(Context context) throws InterruptedException {
        final Context finalContext = context.getApplicationContext();
        try {
            // Alle Online-Quellen entfernen und aus den aktuellen Service-Ressourcen neu aufbauen
            SourceManager.get().removeSourceBySourceId("SourceCWCloud");
            SourceManager.get().removeSourceBySourceId("SourceDropbox");
            SourceManager.get().removeSourceBySourceId("SourcePicasa");
            SourceManager.get().removeSourceBySourceId("google");
            SourceManager.get().removeSourceBySourceId("SourceAmazonCloudDrive");
            SourceManager.get().removeSourceBySourceId("SourceAdobe");

            // Each ServiceApiResource describes one configured online service; its type string
            // selects the source class.
            for (ServiceApiResource sar : AbsApplicationCewe.getCeweResources(finalContext)
                    .getArticleProvider().getServiceApiResources()) {


                switch (sar.getServiceType()) {
                    // Every source here gets the same image-only MIME filter, so only images are
                    // listed.
                    case "myphotos": {
                        BaseSource<DataSourceCeweMyPhotos> source = new SourceCWCloud(finalContext, sar);
                        source.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
                        SourceManager.get().addSource(source);

                        // Vorbereitung für Online-Handling
                        API.apiURLOverride = AbsApplicationCewe.getMConfiguration(finalContext).getPhotoworldConfiguration().getCmpApiUrlOverride();
                        SourceCWCloud.getCMPApi(finalContext);
                        source.isOnline(new AuthContextProvider(finalContext), false);
                        break;
                    }
                    case "dropbox": {
                        ISourceManager.ISource source = new SourceDropbox(finalContext, sar);
                        source.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
                        SourceManager.get().addSource(source);
                        break;
                    }
                    // One "picasa" resource registers two sources, SourcePicasa and
                    // SourceGooglePhotos, both built from the same resource.
                    case "picasa": {
                        ISourceManager.ISource source = new SourcePicasa(finalContext, sar);
                        source.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
                        SourceManager.get().addSource(source);
                        source = new SourceGooglePhotos(finalContext, sar);
                        source.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
                        SourceManager.get().addSource(source);
                        break;
                    }
                    case "amazon": {
                        ISourceManager.ISource source = new SourceAmazonCloudDrive(finalContext, sar, false);
                        source.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
                        SourceManager.get().addSource(source);
                        break;
                    }
                    case "adobe": {
                        ISourceManager.ISource source = new SourceAdobe(finalContext, sar);
                        source.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
                        SourceManager.get().addSource(source);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // Interrupt.rethrow gets the failure first. Otherwise the error is only logged, and
            // the sources stay removed except those added before the failure.
            Interrupt.rethrow(e);
            final Logger logger = LoggerFactory.getLogger(CWMFinish.class);
            logger.error("Failed to update online sources.", e);
        }
    }

    /**
     * Decodes the menubar logo once under its lock and caches it. A failed decode returns an
     * uncached 1x1 ARGB_8888 bitmap, so the next call tries again. An interrupt anywhere in the
     * cause chain surfaces as InterruptedException instead of the placeholder.
     */
    public Bitmap getMenubarPartnerLogo() throws InterruptedException {
        synchronized (mMenubarLogoLock) {
            if (mMenubarPartnerLogo == null) {
                try {
                    Result<IBitmap, DecErr> bmp =
                            UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), mResources.get().getFactory().getResources(),
                                    mResources.get().getFactory().getServiceProvider().getKeyaccountLogo(ServiceProvider.LogoType.Menubar),
                                    Scale.none());
                    // A decode error throws here and is handled by the catch block below.
                    bmp.assertOk();

                    mMenubarPartnerLogo = AndroidBitmap.createAndroidBitmap(bmp.get()).unwrap();
                } catch (Throwable th) {
                    if (Interrupt.traceContainsInterrupt(th)) {
                        throw new InterruptedException();
                    }
                    LoggerFactory.getLogger(this.getClass()).warn("failed to load menubar bitmap", th);
                    // this should never fail, however if we do not return a correct sized value, other methods fail miserable
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
            }
            return mMenubarPartnerLogo;
        }
    }

    /**
     * Same lazy, locked decode and 1x1 fallback as the menubar getter, using the Landscape logo
     * type and its own cache field and lock.
     */
    public Bitmap getLandscapePartnerLogo() throws InterruptedException {
        synchronized (mLandscapeLogoLock) {
            if (mLandscapePartnerLogo == null) {
                try {
                    Result<IBitmap, DecErr> bmp = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), mResources.get().getFactory().getResources(), mResources.get().getFactory().getServiceProvider().getKeyaccountLogo(ServiceProvider.LogoType.Landscape), Scale.none());
                    bmp.assertOk();
                    mLandscapePartnerLogo = AndroidBitmap.createAndroidBitmap(bmp.get()).unwrap();
                } catch (Throwable th) {
                    if (Interrupt.traceContainsInterrupt(th)) {
                        throw new InterruptedException();
                    }
                    LoggerFactory.getLogger(this.getClass()).warn("failed to load menubar bitmap", th);
                    // this should never fail, however if we do not return a correct sized value, other methods fail miserable
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
            }
            return mLandscapePartnerLogo;
        }
    }

    /**
     * Example: an id of "multicustomer" returns "mps", while "abc" returns "abc". The equals call
     * on the literal also tolerates a null id, which is returned unchanged.
     */
    private String getResId(CWModuleManager cwModuleManager) {
        String customizerId = cwModuleManager.getModule(CWMCustomization.class).getCustomization().getId();
        if ("multicustomer".equals(customizerId)) {
            return "mps";
        }
        return customizerId;
    }


    @Override
    protected void cwModuleDestroy(CWModuleManager cwModuleManager) {
        mRef.remove();
    }

    /**
     * Filled in cwModuleCreate and read by both logo getters to reach the resource factory.
     */
    private ConditionalValue<CWMResources> mResources = new ConditionalValue<>();
    private ServiceContainer.DeclaredModule mRef;
}
