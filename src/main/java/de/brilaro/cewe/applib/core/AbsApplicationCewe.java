/*
 * Boots the application process and then gives the rest of the app blocking or callback access to
 * its shared services and modules. A static block installs an executor factory for Exec. onCreate
 * sets up logging, tracking, compression and tracing, then forks a background thread for native
 * libraries, graphics and HTTP defaults. It blocks on mInitOkay until that thread reports success,
 * or schedules a process exit on failure. It then declares service-container modules for the data
 * source pool, UI properties, crash collection, cache observation and the module manager. Blocking
 * getters assert they run off the main thread and wait on ConditionalValue/TriggerValue holders or
 * on module-init events, while on* variants register procedures that run once the value exists.
 */
package de.brilaro.cewe.applib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import androidx.work.Configuration;

import com.google.android.libraries.places.api.Places;
import com.brilaro.wdg.FeaturesWDG;
import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.ds.DTFaces;
import com.brilaro.wdg.ffmpeg.MediaFileFactory;
import com.brilaro.wdg.internal.Native;
import com.brilaro.wdg.skia.ImageDecoder;
import com.brilaro.wdg.skia.SkiaGraphics;
import com.brilaro.wiz.compression.Snappy;

import de.brilaro.android.core.app2.FeaturesWDYApp;
import de.brilaro.android.core.app2.WDYApplication;
import de.brilaro.android.core.app2.collector.CollectorAndroid;
import de.brilaro.android.core.app2.intent.ds.DataSourceIntentContent;
import de.brilaro.android.core.app2.service.ServiceAndroidCrashHandler;
import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.lifecycle.UIController;
import de.brilaro.android.core.utils.UtilJKVC;
import de.brilaro.android.emojicompat.EmojiCompatGlyphRenderer;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.dialogs.DefaultDialogBuilderArray;
import de.brilaro.bellerophonjni.android.ApplicationComponentCallback;
import de.brilaro.bellerophonjni.android.loader;
import de.brilaro.c.Tracer;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig;
import de.brilaro.cewe.applib.core.dlc.UtilDependencies;
import de.brilaro.cewe.applib.core.maic.service.MediaCollectorDTOUpdater;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.modules.ServiceCacheObserver;
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;
import de.brilaro.cewe.applib.core.project.previews.CWProjectPPMPreviewRenderer;
import de.brilaro.cewe.applib.core.receivers.AppUpdateReceiver;
import de.brilaro.cewe.applib.core.sdk30.migration.managespace.ManageSpaceBroadcastReceiver;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCacheInMemory;
import de.brilaro.cewe.applib.core.ui.task.developercfg.NativeCrashChecker;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.UnconfirmedOrdersToken;
import de.brilaro.cewe.applib.core.utils.AndroidVideoRecoderFactory;
import de.brilaro.cewe.applib.core.utils.CacheWatcher;
import de.brilaro.cewe.applib.core.utils.EmojiCompatHook;
import de.brilaro.cewe.applib.core.utils.LifecycleLogger;
import de.brilaro.cewe.applib.core.utils.MFont;
import de.brilaro.cewe.applib.core.utils.RestartActivity;
import de.brilaro.cewe.applib.core.utils.SupportietySilentLogger;
import de.brilaro.cewe.applib.core.utils.push.TradingPartnerPushConfig;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPMPreviews;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.app.IModule;
import de.brilaro.core.collections.IEntry;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.ExceptionCallback;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerValue;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.io.UtilIO;
import de.brilaro.core.io.files.Filesystem;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.net.HTTPClient;
import de.brilaro.ds.mediastore.MediaStoreStaticInit;
import de.brilaro.ds.picasa.DataSourcePicasa;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.image_cache.ImageCache;
import de.brilaro.projectmanager.Workspaces;
import de.brilaro.slf4jandroidlogback.Logback;
import de.brilaro.sohandler.SoContext;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidImageDecoder;
import de.brilaro.wdg.android.AndroidRuntimeContext;
import de.brilaro.wdg.android.BitmapPoolFactory;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

import std.Features;
import std.FeaturesLang;
import std.Procedure;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;
import std.services.collectors.CollectorSystem;
import std.services.services.ServiceCrashDataCollector;
import std.services.services.ServiceCrashHandler;

/**
 * CEWE application base class, on top of a core android application:
 * <p/>
 * implementes some convenience methods relating to the general application specifics: such as registered modules and other componets.
 */
public abstract class AbsApplicationCewe extends WDYApplication implements IApplicationCewe, Configuration.Provider {

    public static final  String     VFS_UID_CIFS           = "cifs";
    /**
     * Assigned in onCreate and read only by getInstance, as its fallback when the application
     * context cannot be cast.
     */
    private static      AbsApplicationCewe instance;
    static              Future<Logback>    mLogback;
    /**
     * Name of a file in getFilesDir() that CollectorSignals copies into crash reports; onCreate
     * passes the same literal "signal.log" to Tracer.setup, so the two must be changed together.
     */
    public static final String            nativeCrashLoggerFile       = "signal.log";


    @Override
    public Configuration getWorkManagerConfiguration() {
        // The builder gets no options, so WorkManager runs with its default configuration.
        Configuration.Builder cfg = new Configuration.Builder();

        return cfg.build();
    }

    /**
     * Result of getServerMode, which derives it from the flags of the XTCI server data.
     */
    public enum ServerMode {
        Live,
        Test,
        Dev
    }

    /**
     * App-level feature flag whose isActive state lives in the global Features registry; the
     * background init in onCreate sets ShowProjectFSCHK to false.
     */
    public enum FeaturesCEWE implements Features.Feature {
        ShowProjectFSCHK;

        public boolean isActive() {
            return Features.isActive(this);
        }
    }

    /**
     * Created, started and stored by the manager export in initModules, and reset and restarted by
     * reset; it stays null until that export runs, which getConfiguration() checks.
     */
    private CFWModuleManager mCeweModuleManager;
    /**
     * Four-thread executor created in onCreate and handed to the module manager when the manager
     * export runs.
     */
    private ExecutorService mExec;
    /**
     * Single-thread executor that runs onModule tasks one after another; each task blocks on
     * miModuleManager.get before it attaches its callback.
     */
    protected ExecutorService mModuleExec;
    /**
     * Baseline for getElapsedTime, set near the end of onCreate and again in reset.
     */
    private long                        mStartElapsedTime;
    /**
     * Filled by the DataSourcePool export in initModules; getVFSPool returns null until then.
     */
    private DataSourcePool              mVFSPool;
    /**
     * Thread group the startup init thread is forked into.
     */
    protected ThreadGroup               mThreads = new ThreadGroup(AbsApplicationCewe.class.getName());
    /**
     * Set to true by the background init on success and to false on any throwable; onCreate and
     * initOkay(Context) block on it.
     */
    private ConditionalBoolean          mInitOkay     = new ConditionalBoolean();
    /**
     * Filled from outside through setXtciService and cleared by reset; getXtciService blocks until
     * a value is set.
     */
    protected TriggerValue<XTCIService> mXtciService  = new TriggerValue<>();
    /**
     * Blocking holder for the permissions service, filled only through setServicePermissions.
     */
    ConditionalValue<ServicePermissions> mServicePermissions = new ConditionalValue<>();
    /**
     * Holder filled by setDatasourcePool and read by getDatasourcePool; it is separate from
     * mVFSPool, which the pool export fills.
     */
    ConditionalValue<DataSourcePool> mDatasourcePool = new ConditionalValue<>();
    /**
     * Filled only by the static setConfiguration; the static getConfiguration(Context) and
     * getServerMode block on it.
     */
    TriggerValue<CWConfigAbstraction>   mConfiguration = new TriggerValue<>();
    /**
     * Starts the CWModuleManager service once on first demand; every blocking module getter and
     * onModule go through it.
     */
    ModuleInitializer<CWModuleManager>  miModuleManager  = new ModuleInitializer<>(this, CWModuleManager.class);
    /**
     * Filled by setMCart and drives onMCart callbacks; getMCart does not read it and waits through
     * a module waiter instead.
     */
    TriggerValue<CWMCart> mCWMCart = new TriggerValue<>();

    static {
        // Static setup runs once per class load, before onCreate.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "TRACE");
        DialogBuilderFactory.getInstance().setDialogBuilderArray(DefaultDialogBuilderArray.class);
        // From here on every pool Exec creates is a ForkedExecutorService sized by maximumPoolSize
        // in its own thread group; the core size, keep-alive, queue and thread factory arguments
        // are ignored.
        Exec.setExecutorServiceFactory(new Exec.ExecutorServiceFactory() {
            @Override
            public ExecutorService create(int corePoolSize, int maximumPoolSize, int keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
                return new ForkedExecutorService(maximumPoolSize, new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), Exec.class.getName()));
            }
        });
        // Runs after the factory is installed, so Exec.init already uses the forked executors.
        Exec.init();
    }

    public abstract String getCEWEVersionName();

    /**
     * Returns the modules the module manager runs; the manager export calls it with the required
     * cache observer and the SharedPreferencesConfig instance.
     */
    protected abstract List<CWModule> configureCEWE(ServiceCacheObserver cacheObserver, CWConfigAbstraction configuration);

    /**
     * Names the marker file VERSION_<n> that clearLegacyStuff checks. Raising the value, for
     * example from 3 to 4, finds no VERSION_4 on the next start and triggers one cache cleanup.
     */
    protected abstract int getBlobStoreVersion();

    /**
     * Parses the address field mappings in the background and returns as soon as the parser holds the mappings lock.
     */
    private void setupAddressFieldMappings() {
        // The signal is given inside the synchronized block, so the caller returns only once the
        // worker holds the monitor of the shared mappings object; code that synchronizes on that
        // same instance then waits until parsing ends.
        final SimpleCondition done = new SimpleCondition();
        Forked.fork(() -> {
            try {
                AddressFieldMappings aMappings = AddressFieldMappings.get();
                synchronized (aMappings) {
                    done.signal();
                    aMappings.parse(getResources().openRawResource(R.raw.address_field_mappings));
                }
            } catch (Exception e) {
                // Parse failures are rethrown on the main thread, so they crash there instead of
                // ending only the forked thread.
                main.run(() -> {
                    throw new RuntimeException(e);
                });
            }
        });
        // If the wait is interrupted, the method returns without knowing whether the worker has
        // taken the lock.
        try {
            done.await();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns the app flavor specific package name
     */
    public abstract String getBuildPackageName();

    /**
     * Returns the app flavor specific app store where the app flavor is hosted
     */
    public abstract String getBuildAppstore();

    /**
     * Returns the name of the app flavor
     */

    public abstract String getBuildFlavor();

    /**
     * returns the resource id of the application specific name
     */
    public abstract int getAppNameResource();

    /**
     * Blocks uninterruptibly until the background init has set the flag; false means native or
     * graphics setup failed.
     */
    public static boolean initOkay(Context context) {
        return getInstance(context).mInitOkay.getUninterruptibly();
    }

    protected static void registerXMLConverters() {
        // XML serialization then writes an Id as its JSON form and reads it back with
        // Id.parse(s).get(); onCreate registers this before the background init starts.
        XMLHelper.addTypeConverter(Id.class, new XMLHelper.TypeConverter<Id>() {
            @Override
            public Id fromString(String s) {
                return Id.parse(s).get();
            }

            @Override
            public String toString(Id e) {
                return e.toJson();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Starting from Pie webviews are application private data, so we have to suffix the default data directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28. Only secondary processes get a
            // suffix, so the main process keeps the default WebView data directory.
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Logging comes first so later steps can log. It writes "mps.log" at verbose level,
        // forwards println output, and is provided to Services so the crash collector module's
        // require<Logback> can resolve.
        Services.provide(this, Logback.setup(this, "mps.log", android.util.Log.VERBOSE)
                .forwardPrintln());

        // A failing tracking setup is only logged and does not stop startup.
        try {
           Tracking.init(this);
        } catch (Throwable t) {
            org.slf4j.LoggerFactory.getLogger(AbsApplicationCewe.class).error("Failed to init tracking: ", t);
        }

        UtilJKVC.init(getFilesDir());
        SharedPreferencesConfig.init(getApplicationContext());

        // Before this assignment the getInstance fallback returns null.
        instance = this;

        ManageSpaceBroadcastReceiver.registerReceiver(this);

        CWProjectPPMPreviews.registerRenderer(new CWProjectPPMPreviewRenderer(getApplicationContext()));
        DataSourceIntentContent.registerDTOUpdater(MediaCollectorDTOUpdater.INSTANCE);
        new CacheWatcher(this);
        registerXMLConverters();
        // Needed by onModule, which crashOnce uses as well.
        mModuleExec = Executors.newSingleThreadExecutor();
        // Installs the compressor used through the Snappy class. Decode and encode delegate to the
        // app's own Snappy class, and each exception is wrapped in an IOException; the maximum
        // compressed length comes from the iq80 library.
        Snappy.setSnappy(new Snappy.CompDecomp() {
            @Override
            public byte[] uncompress(byte[] input, int inOffset, int inLen) throws IOException {
                try {
                    return de.brilaro.cewe.snappy.Snappy.decode2(input, inOffset, inLen);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }

            @Override
            public int uncompress(byte[] input, int inOffset, int inLen, byte[] dst, int outOffset) throws IOException {
                try {
                    return de.brilaro.cewe.snappy.Snappy.decode1(input, inOffset, inLen, dst, outOffset);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }

            @Override
            public int getMaxCompressedLength(int maxSourceLength) {
                return org.iq80.snappy.Snappy.maxCompressedLength(maxSourceLength);
            }

            @Override
            public int compress(byte[] input, int inOff, int inLen, byte[] e, int outOff) throws IOException {
                try {
                    return de.brilaro.cewe.snappy.Snappy.encode1(input, inOff, inLen, e, outOff);

                } catch (Exception ex) {
                    throw new IOException(ex);
                }
            }
        });


        try {
            // Writes to the same signal.log that CollectorSignals later copies, with the four
            // integer arguments as given; a setup failure is only logged, and the app then runs
            // without those traces.
            Tracer.setup(new File(getFilesDir(), "signal.log"), 6, 7, 8, 11);
        } catch (Throwable t) {
            Log.e(getClass().getName(), "Could not setup tracer - no traces from this", t);
        }

        registerActivityLifecycleCallbacks(new LifecycleLogger());

        MediaStoreStaticInit.init();

        // Background init runs in mThreads. Native libraries are loaded through SoContext and
        // loader before the image cache, renderers and decoders that rely on them. Any throwable
        // is reported silently and turns mInitOkay false, which makes onCreate exit the process.
        Forked.forkInto(mThreads, () -> {
            try {

                SoContext.initialize(this);
                loader.load();

                ImageCache.init(this);

                ApplicationComponentCallback.register(this);

                EmojiCompatHook.init();

                // Wraps the current default error action instead of replacing it, so the earlier
                // handling is still reachable through the wrapper.
                ViewImage2.setDefaultErrorHandlerAction(new ViewImage2ErrorHandlerAction(ViewImage2.getDefaultErrorHandlingAction()));
                BitmapPoolFactory.disablePooling();

                // The emoji-aware glyph renderer is set on AndroidGraphics before that instance
                // becomes the Skia replacement delegate.
                AndroidGraphics.getInstance().setTextRenderer(new EmojiCompatGlyphRenderer(AbsApplicationCewe.this));
                SkiaGraphics.setReplacementDelegate(AndroidGraphics.getInstance());
                ImageDecoder.setDefaultDecoder(new AndroidImageDecoder());

                Native.ensure();
                CWProjectIndex.getDefaultIndex("<init>");

                DTFaces.init();

                try {
                    // Any throwable from this call is ignored, so it cannot fail the init.
                    Workspaces.fromDirectory(null);
                } catch (Throwable ignore) {
                }

                new DataSourcePicasa();
                UnconfirmedOrdersToken.setDataDirectory(AbsApplicationCewe.this.getFilesDir());


                // Both HTTP stacks get 30000 ms (30 s) for both of their default timeouts.
                HTTPRequestBuilder.setDefaultTimeouts(30000L, 30000L);
                HTTPRequestBuilder.setForceTimeoutDefault(true);
                HTTPClient.setDefaultTimeouts(30000, 30000);

                // Runs on the init thread, before any network use that depends on the added
                // certificates.
                addSSLCertificates();

                // Fixed flag values for the whole process; each later Features.isActive check on
                // them reads what is set here.
                Features.setActive(FeaturesLang.SyncAnnotations, true);
                Features.setActive(FeaturesLang.Debug, true);
                Features.setActive(ServiceContainer.FeaturesContainer.Debug, true);
                Features.setActive(FeaturesLang.AssertResultErrConsumption, false);
                Features.setActive(FeaturesCEWE.ShowProjectFSCHK, false);
                Features.setActive(UIController.FeaturesUIController.ClearFragmentsBackstackOnNewUIS, true);
                Features.setActive(UIController.FeaturesUIController.DestroyRecursivly, true);
                Features.setActive(UIController.FeaturesUIController.FixLeakingFocusViewInToolbar, true);
                Features.setActive(FeaturesWDYApp.ClearFragmentManagerOnSavedInstance, false);
                Features.setActive(FeaturesWDG.PrintSrcAnalyzeIfDecodingFailed, true);

                getServiceContainer().setTracking(true);
                AndroidGraphics.getInstance().setTemporaryFolder(AbsApplicationCewe.this.getFontCache());
                ViewImage2.setTrackAllocations(false);

                ((BitmapPoolFactory.AbsAndroidPool) BitmapPoolFactory.getDefaultPool()).setDebug(false);

                // A failure to create the video recorder factory is only logged; it is the one
                // step here that cannot fail the init.
                try {
                    MediaFileFactory.setDefaultVideoRecoderFactory(new AndroidVideoRecoderFactory(AbsApplicationCewe.this));
                } catch (Throwable t) {
                    try {
                        org.slf4j.LoggerFactory.getLogger(AbsApplicationCewe.this.getClass().getSimpleName())
                                .error("Fix me for skia", t);
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                }

                // Set last, so waiters are released only after every step above has finished.
                mInitOkay.set(true);
            } catch (Throwable t) {
                SupportietySilentLogger.logSilently(this, t);
                mInitOkay.set(false);
            }
        });

        //wait until inits are finished
        try {
            // get() blocks until the init thread sets a value. On false, the exit is queued on the
            // main loop and onCreate returns, skipping all later setup.
            if (!mInitOkay.get()) {
                //without the graphics we cannot do anything: shutdown
                main.runLater(() -> System.exit(0));
                return;
            }
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException();
        }

        // Runs only after native init succeeded.
        setupAddressFieldMappings();

        // UIProperties are built on a GCD thread; getUIProperties and the UIProperties export
        // block on this future. The builder sleeps 100 ms before calling create.
        mUiProperties = GCD.submit("setupUIProperties", () -> {
            UIProperties.Builder builder = new UIProperties.Builder(this, getResources().getColorStateList(R.color.btn_action_text_color));
            builder.setBtnActionTypeface(Typeface.DEFAULT_BOLD)
                    .setBtnActionTextColor(getResources().getColorStateList(R.color.btn_action_text_color));

            Thread.sleep(100);

            UIProperties properties = UIProperties.create(builder);

            de.brilaro.core.log.Log.d(AbsApplicationCewe.class, UIProperties.GetDebugScreenSize(this));

            return properties;
        });

        MFont.init(this);

        // Waits on the init flag once more before the modules are declared.
        try {
            //wait for the background init to be finished
            mInitOkay.await();
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException();
        }

        initModules();

        AppUpdateReceiver.runUpdates(this);

        // The runtime context singleton is cast to its Android type so it can get the application
        // and the cache directory.
        AndroidRuntimeContext runtimeContext = (AndroidRuntimeContext) RuntimeContext.getInstance();
        runtimeContext.init(this);
        runtimeContext.setCacheDirectory(getCacheDir());

        mStartElapsedTime = SystemClock.elapsedRealtime();
        // Must exist before the manager export runs, because the module manager is built with it.
        mExec = new ForkedExecutorService(4, new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), getClass().getName()));

        // Measures clearLegacyStuff and logs the time; an IOException from creating the marker
        // file becomes a RuntimeException that aborts onCreate.
        try {
            long start = System.currentTimeMillis();
            clearLegacyStuff();
            long took = System.currentTimeMillis() - start;



            de.brilaro.core.log.Log.d(getClass(), "needed for setup persistence " + took + "ms");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Places is initialized last, with the API key from string resources.
        Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), getResources().getString(R.string.libwdy1_api_key));
    }

    private void addSSLCertificates() {
        // Two bundled certificates are always added. A third root certificate is added only below
        // API 26, and all the streams go to HTTPClient in one call from the background init.
        ArrayList<InputStream> certificates = new ArrayList<InputStream>() {
            {
                add(getResources().openRawResource(R.raw.cewe_crt_1));
                add(getResources().openRawResource(R.raw.cewe_crt_2));
            }
        };

        if (android.os.Build.VERSION.SDK_INT < 26) {
            certificates.add(getResources().openRawResource(R.raw.letsencrypt_root_isrgrootx1));
        }

        HTTPClient.addSSLCertificates(certificates);
    }

    /**
     * Assigned in onCreate; it completes once the GCD task has built the UIProperties.
     */
    Future<UIProperties> mUiProperties;

    /**
     * Blocks until the UIProperties exist. Interruption becomes InterruptedRuntimeException, and a
     * failure in the builder task is rethrown wrapped in a RuntimeException.
     */
    public UIProperties getUIProperties() {
        try {
            return mUiProperties.get();
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public void initModules() {
        // Only this first module is started here; the modules below are only declared.
        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.export<DataSourcePool> pool = () -> {
                // Initializes the source manager, keeps its pool in mVFSPool, attaches the VFS
                // cache and exports the pool.
                ISourceManager sourceManager = SourceManager.init();
                mVFSPool = sourceManager.getDataSourcePool();
                initCache(mVFSPool);
                return mVFSPool;
            };
        }).start();

        getServiceContainer().declare(new ServiceDSL.Module() {
            // Exports the future-backed UIProperties, so a requirer blocks until the GCD task
            // finishes.
            ServiceDSL.export<UIProperties> props = () -> getUIProperties();
        });

        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.export<ServiceAndroidCrashHandler> handler = () -> new ServiceAndroidCrashHandler();
        });

        // Builds the crash data collector in a "crashes" folder under the files dir. It needs
        // Application, the crash handler and Logback, which onCreate provided, and bundles system,
        // Android, config, exported-project, build, log, logcat and signal collectors.
        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<Application> app;
            ServiceDSL.require<ServiceCrashHandler> handler;
            ServiceDSL.require<Logback> logback;
            ServiceDSL.export<ServiceCrashDataCollector> collector = () -> {
                return new ServiceCrashDataCollector(
                    new File(app.require().getFilesDir(), "crashes"),
                    handler.require(),
                    new CollectorSystem(),
                    new CollectorAndroid(AbsApplicationCewe.this),
                    new CollectorCeweConfig(),
                    new CollectorExportedProjects(new File(AbsApplicationCewe.this.getApplicationContext().getExternalFilesDir(null), AppLibSpecificsFactory.getAppSpecifics().getProjectsFolder())),
                    new CollectorBuildConfig(),
                    logback.require().getDataCollector(),
                    new CollectorLogcat(),
                    new CollectorSignals()
                );

            };




        });


        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<Application> app;
            // Exports a cache observer for the application, which the manager module below
            // requires.
            ServiceDSL.export<ServiceCacheObserver> cacheObserver = () -> new ServiceCacheObserver(app.require());
        });

        // the final module initializes the cewe app-lib
        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<ServiceCacheObserver> cacheObserver;
            Executor is = Exec.inMain();


            // Orders this export after the DataSourcePool export.
            @ServiceDSL.After(DataSourcePool.class)
            ServiceDSL.export<CFWModuleManager> manager = () -> {
                // The manager gets mExec and the subclass's module list, is started, and is stored
                // in the field read by getCEWEModuleManager.
                mCeweModuleManager = new CFWModuleManager(
                        mExec, configureCEWE(
                        cacheObserver.require(),
                        SharedPreferencesConfig.getInstance()));
                mCeweModuleManager.start();
                return mCeweModuleManager;
            };
        });
    }

    @Deprecated
    public CWResourcesFactory getCeweResourcesInMain() {
        return getCEWEModuleManager().getModule(CWMResources.class).getFactory();
    }

    @Deprecated
    public static CWResourcesFactory getCeweResourcesInMain(Context context) {
        return getInstance(context).getCeweResourcesInMain();
    }

    /**
     * Waits for the first module whose class is assignable to moduleClass to finish init. Its
     * TriggerValue runs callbacks through Forked::fork, so procedures given to on() run on forked
     * threads rather than the caller's.
     */
    protected static class CWModuleWaiter<T> implements AbsModuleManager.ModuleListener {
        TriggerValue<T> condition = new TriggerValue<>(Forked::fork);
        CWModuleManager manager;
        Class<T> moduleClass;

        public CWModuleWaiter(CWModuleManager manager, Class<T> moduleClass) {
            this.manager = manager;
            this.moduleClass = moduleClass;
            // Registered at construction, so each getter call makes a new waiter with its own
            // listener.
            manager.registerModuleListener(this, true);
        }

        /**
         * Schedules r for when the module arrives; await() blocks for the same value instead.
         */
        public void on(Procedure<T> r) {
            condition.then(r::apply);
        }

        public T await() throws InterruptedException {
            return condition.get();
        }

        @Override
        public void onModuleInitStarted(AbsModuleManager<?> absModuleManager, IModule iModule) {

        }

        @Override
        public void onModuleInitComplete(AbsModuleManager<?> absModuleManager, IModule iModule) {
            // isAssignableFrom lets a module subclass match. After the first match the listener
            // removes itself, so later modules are ignored.
            if (moduleClass.isAssignableFrom(iModule.getClass())) {
                condition.set((T) iModule);
                manager.unregisterModuleListener(this);
            }
        }
    }

    /**
     * Starts a service-container module at most once and publishes it to all callers;
     * setupRunning, used as a monitor, makes concurrent callers wait while one setup is in flight.
     */
    protected static class ModuleInitializer<T> {
        AbsApplicationCewe app;
        Class<T> moduleClass;
        ConditionalValue<T> module = new ConditionalValue<>();
        AtomicBoolean setupRunning = new AtomicBoolean();

        public ModuleInitializer(AbsApplicationCewe app, Class<T> moduleClass) {
            this.app = app;
            this.moduleClass = moduleClass;
        }

        /**
         * Waits while a setup runs and returns the stored module if one is set. Otherwise it
         * claims the setup, starts the module, declares a background module that stores the result
         * and wakes the waiters, then calls itself again. If thread A claims the setup, thread B
         * waits, and both return the same instance.
         */
        T get() throws InterruptedException {

            main.assertNotInMain();
            synchronized (setupRunning) {
                while (setupRunning.get()) {
                    setupRunning.wait();
                }
                synchronized (module) {
                    if (module.isSet()) {
                        return module.get();
                    }
                }
                setupRunning.set(true);
            }
            // Runs outside the synchronized block, so other callers can wait on the monitor
            // meanwhile.
            app.getServiceContainer().start(moduleClass);
            app.getServiceContainer().declare(new ServiceDSL.Module() {
                ServiceDSL.require<T> require = new ServiceDSL.DeclRequire<>(moduleClass);
                Executor ri = Exec.inBackground();
                ServiceDSL.run code = () -> {
                    module.set(require.require());
                    synchronized (setupRunning) {
                        setupRunning.set(false);
                        setupRunning.notifyAll();
                    }
                };
            }).start();

            // The recursive call blocks on setupRunning until the background code clears it, and
            // then returns the stored module.
            return get();
        }
    }



    /**
     * Typical getter: it waits for the module manager through miModuleManager and then for the
     * resources module to finish init. getCWMCustomization, getMConfiguration, getMSetup and
     * getMFulfillment follow the same pattern.
     */
    public CWMResources getCWMResources() throws InterruptedException {
        main.assertNotInMain();
        CWModuleManager manager = miModuleManager.get();
        return new CWModuleWaiter<CWMResources>(manager, CWMResources.class).await();
    }

    public static CWMResources getCWMResources(Context context) throws InterruptedException {
        main.assertNotInMain();
        return getInstance(context).getCWMResources();
    }

    public CWMCustomization getCWMCustomization() throws InterruptedException {
        main.assertNotInMain();
        CWModuleManager manager = miModuleManager.get();
        return new CWModuleWaiter<CWMCustomization>(manager, CWMCustomization.class).await();
    }

    public static CWMCustomization getCWMCustomization(Context context) throws InterruptedException {
        main.assertNotInMain();
        return getInstance(context).getCWMCustomization();
    }

    public CWResourcesFactory getCeweResources() throws InterruptedException {
        main.assertNotInMain();
        CWModuleManager manager = miModuleManager.get();
        // Same wait as getCWMResources, then returns the module's factory.
        return new CWModuleWaiter<CWMResources>(manager, CWMResources.class).await().getFactory();
    }

    public static CWResourcesFactory getCeweResources(Context context) throws InterruptedException {
        main.assertNotInMain();
        return getInstance(context).getCeweResources();
    }

    @Deprecated
    public CWWorkspace getWorkspaceInMain() {
        return getCEWEModuleManager().getModule(CWMWorkspace.class).getWorkspace();
    }

    /**
     * Waits for the workspace module's init before it returns its workspace;
     * getOrLoadWorkingProject loads projects through it.
     */
    public CWWorkspace getWorkspace() throws InterruptedException {
        main.assertNotInMain();

        CWModuleManager manager = miModuleManager.get();
        return new CWModuleWaiter<CWMWorkspace>(manager, CWMWorkspace.class).await().getWorkspace();
    }

    public static CWWorkspace getWorkspace(Context context) throws InterruptedException {
        main.assertNotInMain();
        return getInstance(context).getWorkspace();
    }

    public ServiceProjects getServiceProjects() throws InterruptedException {
        main.assertNotInMain();

        CWModuleManager manager = miModuleManager.get();
        // Same workspace module as getWorkspace, but returns its service workspace.
        return new CWModuleWaiter<CWMWorkspace>(manager, CWMWorkspace.class).await().getServiceWorkspace();
    }

    public static ServiceProjects getServiceProjects(Context context) throws InterruptedException {
        main.assertNotInMain();
        return getInstance(context).getServiceProjects();
    }


    /**
     * Returns null until the manager export in initModules has run.
     */
    public CFWModuleManager getCEWEModuleManager() {
        return mCeweModuleManager;
    }

    public File getConfigurationFile() {
        // Path under the app's internal files dir, not created or checked here.
        return new File(getFilesDir(), "cewe.cfg");
    }

    public File getReloadableResourceCache() {
        return new File(getFilesDir(), "reloadable.cache");
    }

    /**
     * Returns null until the pool export has run.
     */
    public DataSourcePool getVFSPool() {
        return mVFSPool;
    }

    @Override
    public long getElapsedTime() {
        // Milliseconds since the last baseline; with a baseline of 10,000 and elapsedRealtime
        // 12,500 this gives 2,500.
        return SystemClock.elapsedRealtime() - mStartElapsedTime;
    }

    private void initCache(DataSourcePool mVFSPool) {
        // Attaches the global VFS cache to the pool as it is created.
        mVFSPool.setCache(VFS.getCache());
    }

    private File getFontCache() {
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache dir is used instead.
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir == null) {
            return getCacheDir();
        }
        return externalCacheDir;
    }

    public void reset(final Activity activityContext) {
        // Clears downloadable resources and pauses tracking off the main thread. On the main
        // thread it then resets the holders and remote-config defaults, restarts the module
        // manager, launches the restart activity for the same activity class, finishes the current
        // activity and exits the process.
        Forked.forkRunIgnoreInterrupt(() -> {
            UtilDependencies.clearDownloadableResources(AbsApplicationCewe.this);
            Tracking.pauseAndRetainSessionForAppRestart();
            main.runNow(() -> {
                mStartElapsedTime = SystemClock.elapsedRealtime();
                mXtciService.reset();
                mDatasourcePool.reset();

                UtilFirebaseRemoteConfig.removeStoredDefaults(AbsApplicationCewe.this);

                TradingPartnerPushConfig.clearHpPushCache();


                getCEWEModuleManager().reset();
                getCEWEModuleManager().start();

                RestartActivity.startRestartActivity(activityContext, activityContext.getClass());
                activityContext.finish();

                System.exit(0);
            });
        });
    }

    private void clearLegacyStuff() throws IOException {
        // The marker file is versioned by getBlobStoreVersion, so the cleanup runs once per
        // version.
        File plant = new File(getFilesDir(), "VERSION_" + getBlobStoreVersion());
        if (!plant.exists()) {
            GCD.submit("cleaner", new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    // Same external-to-internal fallback as getFontCache; the scan covers only the
                    // top level of that directory.
                    File dir = getExternalCacheDir();
                    if (dir == null) {
                        dir = getCacheDir();
                    }
                    if (dir == null) {
                        return null;
                    }
                    File[] files = dir.listFiles();

                    for (File file : files) {
                        boolean remove = false;

                        // Removes directories whose names start with "nfs" and any entry named
                        // istore, photiety or ksp, whether file or directory, recursively.
                        if (file.isDirectory() && file.getName().startsWith("nfs")) {
                            remove = true;
                        }

                        if (file.getName().equals("istore")) {
                            remove = true;
                        }

                        if (file.getName().equals("photiety")) {
                            remove = true;
                        }

                        if (file.getName().equals("ksp")) {
                            remove = true;
                        }


                        if (remove) {
                            de.brilaro.core.log.Log.w(getClass(), "Removing old cache: " + file);
                            Filesystem.getInstance().deleteRecursive(file);
                        }
                    }

                    return null;
                }
            }).addCallback(new ExceptionCallback());

            // The marker is created right after the cleanup is queued, without waiting for it; a
            // failed cleanup is reported through ExceptionCallback and is not retried for this
            // version.
            plant.createNewFile();
        }
    }

    /**
     * Non-blocking: null before the manager exists, otherwise the delegate of the configuration
     * module. The static getConfiguration(Context) instead waits on mConfiguration.
     */
    public CWConfigAbstraction getConfiguration() {
        if (getCEWEModuleManager() != null) {
            return getCEWEModuleManager().getModule(CWMConfiguration.class).getConfigurationDelegate();
        }
        return null;
    }

    public ServicePermissions getServicePermissions() throws InterruptedException {
        // Blocks until setServicePermissions has supplied a value.
        return mServicePermissions.get();
    }

    public void setServicePermissions(ServicePermissions sp) {
        mServicePermissions.set(sp);
    }

    /**
     * Logs the throwable and reports it to the crash UI only once per tag.
     */
    public static void crashOnce(final Context context, String tag, Throwable th) {
        // Runs asynchronously once the configuration module is ready; the caller returns at once.
        onModule(context, CWMConfiguration.class, new Procedure<CWMConfiguration>() {
            @Override
            public void apply(CWMConfiguration config) {
                // Every call logs, even for a tag that was already reported.
                LoggerFactory.getLogger(AbsApplicationCewe.class).error(tag, th);

                // addTagIfAbsent returning false means the tag was already stored under
                // HIDDEN_CRASH_TAGS, so only the first throwable per tag goes on to the crash UI.
                if (!config.addTagIfAbsent("HIDDEN_CRASH_TAGS", tag)) {
                    return;
                }

                //no literal throwing, handle out of band!

                onModule(context, ServiceAndroidCrashUI.class, (Procedure<ServiceAndroidCrashUI>) cui -> cui.submit(context, Thread.currentThread(), th));
            }
        });
    }

    /**
     * Casts the application context; when it has a different type the failure is reported once
     * through the static instance, if set, and that instance is returned, which is null before onCreate.
     */
    public static AbsApplicationCewe getInstance(Context context) {
        try {
            return (AbsApplicationCewe) context.getApplicationContext();
        } catch (ClassCastException e) {
            if (instance != null) {
                // Uses a fixed tag, so repeated cast failures reach the crash UI only once.
                crashOnce(instance, "GET_APP_INSTANCE_FAILURE", e);
            }
            return instance;
        }
    }

    public DataSourcePool getDatasourcePool() throws InterruptedException {
        main.assertNotInMain();
        // Only triggers the module manager start; the pool returned comes from setDatasourcePool,
        // not from mVFSPool.
        miModuleManager.get(); //just to start the module
        return mDatasourcePool.get();
    }

    public static DataSourcePool getDatasourcePool(Context context) throws InterruptedException {
        return getInstance(context).getDatasourcePool();
    }

    public static void setDatasourcePool(Context context, DataSourcePool pool) {
        getInstance(context).mDatasourcePool.set(pool);
    }

    public static XTCIService getXtciService(Context context) throws InterruptedException {
        return getInstance(context).mXtciService.get();
    }

    public static void setXtciService(Context context, XTCIService xtci) {
        getInstance(context).mXtciService.set(xtci);
    }

    public static void onXtciService(Context context, Procedure<XTCIService> xtci) {
        // Registers the procedure with the trigger, which delivers the XTCI service once it is
        // set; onConfiguration and onMCart do the same for their holders.
        getInstance(context).mXtciService.then(new TriggerValue.Job<XTCIService>() {
            @Override
            public void run(XTCIService xtciService) {
                xtci.apply(xtciService);
            }
        });
    }

    public static CWConfigAbstraction getConfiguration(Context context) throws InterruptedException {
        return getInstance(context).mConfiguration.get();
    }

    public static void setConfiguration(Context context, CWConfigAbstraction ca) {
        getInstance(context).mConfiguration.set(ca);
    }

    public static void onConfiguration(Context context, Procedure<CWConfigAbstraction> ca) {
        getInstance(context).mConfiguration.then(new TriggerValue.Job<CWConfigAbstraction>() {
            @Override
            public void run(CWConfigAbstraction cwConfigAbstraction) {
                ca.apply(cwConfigAbstraction);
            }
        });
    }

    public CWMConfiguration getMConfiguration() throws InterruptedException {
        main.assertNotInMain();
        CWModuleManager manager = miModuleManager.get();
        return new CWModuleWaiter<CWMConfiguration>(manager, CWMConfiguration.class).await();
    }

    public static CWMConfiguration getMConfiguration(Context context) throws InterruptedException {
        main.assertNotInMain();
        return getInstance(context).getMConfiguration();
    }

    public CWMXTCIService getMXtciService() throws InterruptedException {
        main.assertNotInMain();
        CWModuleManager manager = miModuleManager.get();
        return new CWModuleWaiter<CWMXTCIService>(manager, CWMXTCIService.class).await();

    }

    public static CWMXTCIService getMXtciService(Context context) throws InterruptedException {
        return getInstance(context).getMXtciService();
    }

    /**
     * Polls the declared modules every 5 ms until one exports a type assignable to the given
     * class. It has no timeout, and an interrupt during the sleep propagates as
     * InterruptedException.
     */
    public void waitForServiceDeclaration(Class xtciProvider) throws InterruptedException {
        outer:
        while (true) {
            Iterator<ServiceContainer.DeclaredModule> modules = getServiceContainer().getModules().iterator();
            while (modules.hasNext()) {
                ServiceContainer.DeclaredModule desc = modules.next();
                Class[] exported = desc.getExportedTypes().toArray(new Class[0]);
                for (Class cls : exported) {
                    if (xtciProvider.isAssignableFrom(cls)) {
                        break outer;
                    }
                }
            }
            Thread.sleep(5);
        }
    }

    public CWMSetup getMSetup() throws InterruptedException {
        main.assertNotInMain();
        CWModuleManager manager = miModuleManager.get();
        return new CWModuleWaiter<CWMSetup>(manager, CWMSetup.class).await();
    }

    public static CWMSetup getMSetup(Context context) throws InterruptedException {
        return getInstance(context).getMSetup();
    }

    public CWMFulfillment getMFulfillment() throws InterruptedException {
        main.assertNotInMain();
        CWModuleManager manager = miModuleManager.get();
        return new CWModuleWaiter<CWMFulfillment>(manager, CWMFulfillment.class).await();
    }

    public static CWMFulfillment getMFulfillment(Context context) throws InterruptedException {
        return getInstance(context).getMFulfillment();
    }

    public static <T> void onModule(Context context, Class<T> moduleClass, Procedure<T> param) {
        AbsApplicationCewe app = getInstance(context);
        // The single executor thread blocks until the manager exists, then only attaches the
        // callback. Forked execution frees the thread for the next request, and an interrupt while
        // waiting drops the procedure.
        app.mModuleExec.submit(() -> {
            try {
                new CWModuleWaiter<T>(app.miModuleManager.get(), moduleClass).on(param);
            } catch (InterruptedException e) {
            }
        });
    }

    public static void onMConfiguration(Context context, Procedure<CWMConfiguration> r) {
        onModule(context, CWMConfiguration.class, r);
    }

    public static CWMCart getMCart(Context context) throws InterruptedException {
        main.assertNotInMain();
        CWModuleManager manager = getInstance(context).miModuleManager.get();
        // Waits for the cart module's init through a waiter; mCWMCart and onMCart are independent
        // of this path.
        return new CWModuleWaiter<CWMCart>(manager, CWMCart.class).await();
    }

    public static void setMCart(Context context, CWMCart value) {
        getInstance(context).mCWMCart.set(value);
    }

    public static void onMCart(Context context, Procedure<CWMCart> r) {
        getInstance(context).mCWMCart.then(new TriggerValue.Job<CWMCart>() {
            @Override
            public void run(CWMCart cwmCart) {
                r.apply(cwmCart);
            }
        });
    }

    public static void onDevelopmentMode(Context context, Runnable r) {
        onMConfiguration(context, configuration -> {
            // Runs r only when the configuration reports development mode, on the thread that
            // delivers the module callback.
            if (configuration.getPhotoworldConfiguration().isDevelopmentMode()) {
                r.run();
            }
        });
    }

    /**
     * Guarded by this instance's monitor through the synchronized getter and setter.
     */
    CWProject mWorkingProject;

    public synchronized CWProject getWorkingProject(String projectId) {
        if (mWorkingProject == null) {
            return null;
        } else {
            // A null id accepts whichever project is current. With current id "A", a request for
            // "A" or null returns it, and a request for "B" returns null.
            if (projectId == null || mWorkingProject.getId().equals(projectId)) {
                return mWorkingProject;
            } else {
                return null;
            }
        }
    }

    public synchronized void setWorkingProject(CWProject project) {
        mWorkingProject = project;
    }

    public CWProject<?> getOrLoadWorkingProject(String projectId) throws InterruptedException {
        main.assertNotInMain();
        // On a cache miss the project is loaded from the workspace (blocking) and replaces the
        // current working project; a null id with no cached project is rejected.
        CWProject project = getWorkingProject(projectId);
        if (project != null) {
            return project;
        } else {
            if (projectId == null) {
                throw new IllegalArgumentException("projectId cannot be null if unsure if it needs to be loaded");
            }

            Result<? extends CWProject<?>, DSErr> load = getWorkspace().load(projectId);

            if (load.hasErr()) {
                DSErr err = load.getErr();
                // Interruption errors are rethrown as such; any other load error becomes a
                // RuntimeException.
                Interrupt.rethrow(err);
                throw new RuntimeException("Unexpected error while loading project", err.asException());
            }

            CWProject p = load.get();
            setWorkingProject(p);
            return p;
        }
    }

    public static void setWorkingProject(Context context, CWProject project) {
        getInstance(context).setWorkingProject(project);
    }

    public static CWProject getOrLoadWorkingProject(Context context, String projectId) throws InterruptedException {
        main.assertNotInMain();
        return getInstance(context).getOrLoadWorkingProject(projectId);
    }

    public static ServerMode getServerMode(Context context) throws InterruptedException {
        main.assertNotInMain();
        // Blocks until setConfiguration has run, then checks the flags in the order live, test,
        // dev, TXTCI. Both dev and TXTCI map to Dev, and no match throws.
        CWConfigAbstraction configuration = getConfiguration(context);
        CWCXTCIService xtciService = new CWCXTCIService(configuration);
        XTCIServerData serverData = xtciService.getXTCIServerData();
        if (serverData.isLive()) {
            return ServerMode.Live;
        }
        if (serverData.isTest()) {
            return ServerMode.Test;
        }
        if (serverData.isDev()) {
            return ServerMode.Dev;
        }

        if (serverData.isTXTCI()) {
            return ServerMode.Dev;
        }
        throw new IllegalStateException("unknown server mode");
    }

    public boolean isDM() {
        // Exact, case-sensitive match against a fixed flavor name; isPure and isMkv below follow
        // the same pattern.
        return getBuildFlavor().equals("photoworlddm");
    }

    public boolean isPure() {
        return getBuildFlavor().equals("pure_appCewe_pure");
    }

    public boolean isMkv() {
        return getBuildFlavor().equals("photoworldCewe_mps");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops the in-memory adapter cache after the platform's own low-memory handling.
        DSListRecyclerViewAdapterCacheInMemory.INSTANCE.clear();
    }

    /**
     * Supplies the JSON that CollectorBuildConfig writes as buildConfig.json.
     */
    protected abstract JSONObject describeBuildConfig();

    private class CollectorCeweConfig implements ServiceCrashDataCollector.DataCollector {
        @Override
        public void collect(ServiceCrashDataCollector.CollectorContext collectorContext) {
            SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
            JSONObject json = new JSONObject();
            // Copies every configuration key into cewecfg.json, keyed by the entry name, so equal
            // names keep the last value.
            for (String name : config.getKeys()) {
                IEntry entry = config.getEntry(name);
                json.put(entry.getName(), entry.getValue());
            }
            collectorContext.write("cewecfg.json", json);
        }
    }

    private class CollectorBuildConfig implements ServiceCrashDataCollector.DataCollector {
        @Override
        public void collect(ServiceCrashDataCollector.CollectorContext collectorContext) {
            JSONObject build = describeBuildConfig();
            collectorContext.write("buildConfig.json", build);
        }
    }

    private class CollectorLogcat implements ServiceCrashDataCollector.DataCollector {
        @Override
        public void collect(ServiceCrashDataCollector.CollectorContext collectorContext) {

            collectorContext.write("logcat.log", new Procedure<OutputStream>() {
                @Override
                public void apply(OutputStream o) {
                    try {
                        // "-d" makes logcat dump its buffer and exit. On failure the stack trace
                        // goes into the same output, and closing the PrintStream also closes that
                        // stream.
                        Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/logcat", "-d"});
                        InputStream in = process.getInputStream();
                        UtilIO.transfer(in, o);
                    } catch (Exception e) {
                        try (PrintStream ps = new PrintStream(o)) {
                            e.printStackTrace(ps);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private class CollectorSignals implements ServiceCrashDataCollector.DataCollector {
        @Override
        public void collect(ServiceCrashDataCollector.CollectorContext collectorContext) {

            collectorContext.write(nativeCrashLoggerFile, new Procedure<OutputStream>() {
                @Override
                public void apply(OutputStream o) {
                    try {

                        // The file is copied only when it exists; the native crash checker file is
                        // deleted after a successful copy or when no file exists.
                        File signal = new File(getFilesDir(), nativeCrashLoggerFile);
                        if (signal.exists()) {

                            InputStream in = new FileInputStream(signal);
                            UtilIO.transfer(in, o);
                        }



                        NativeCrashChecker.deleteCheckerFile(AbsApplicationCewe.this);
                    } catch (Exception e) {
                        try (PrintStream ps = new PrintStream(o)) {
                            e.printStackTrace(ps);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private class CollectorExportedProjects implements ServiceCrashDataCollector.DataCollector {

        private File mProjectFolder;

        public CollectorExportedProjects(File projectFolder) {
            mProjectFolder = projectFolder;
        }

        @Override
        public void collect(ServiceCrashDataCollector.CollectorContext collectorContext) {

            // Looks next to the projects folder, in its parent, for two fixed archive names and
            // imports each one that exists.
            File previousCrash = new File(mProjectFolder.getParentFile(), "cewe_crash_log_projects0.zip");
            if (previousCrash.exists()) {
                collectorContext.importFile("cewe_crash_log_projects0.zip", previousCrash, true);
            }

            previousCrash = new File(mProjectFolder.getParentFile(), "cewe_crash_log_projects1.zip");
            if (previousCrash.exists()) {
                collectorContext.importFile("cewe_crash_log_projects1.zip", previousCrash, true);
            }
        }
    }
}
