/*
 * Base controller for the app's activity UI. It adds helpers for network, authentication and crash
 * dialogs, action bar setup, screen orientation, per-state stacks of transient properties, and
 * background view initialisation. The constructor puts the newest instance in a static weak
 * reference that getInstance reads, and styles the view group and action bar. The resolve methods
 * run on named GCD background tasks and block on futures that dialogs posted to the UI complete.
 * Background view-init threads bind the main looper into their own thread-local by reflection
 * before running their callbacks. URI loading progress is kept per id and cleared on every state
 * change.
 */
package de.brilaro.cewe.applib.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServiceActivityUIController;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.android.core.ui.lifecycle.UIViewGroup;
import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UIS_Wait;
import de.brilaro.cewe.applib.core.ui.task.developercfg.NativeCrashChecker;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.ViewTimeLine;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.wdg.android.AndroidGraphics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLHandshakeException;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public abstract class UIController<CustomActivity extends AppCompatActivity>
        extends ServiceActivityUIController<CustomActivity>
        implements CFWModuleManager.CWStartupFailService, ContextProvider {
    /**
     * Default thread group for asyncViewInit when the caller passes no group.
     */
    public static ThreadGroup mLoopers = new ThreadGroup(Thread.currentThread().getThreadGroup(), "looper");
    /**
     * Written by each constructor and cleared by clearInstance, so getInstance returns the most
     * recently constructed controller, or null once it is cleared or collected.
     */
    private static WeakReference<UIController> sUiController = new WeakReference<>(null);
    private static int sLooperIndex = 0;
    private static volatile boolean mCanInitAsync = true;
    private final AuthCacheProvider.AuthCache mAuthCache;
    private final ServicePermissions<CustomActivity> mServicePermissions;
    /**
     * Read only through isNotificationDialogShowing, where null counts as not showing.
     */
    DialogMessage mNotificationDialog;
    /**
     * Stays null until setVideoEnabled runs; isVideoEnabled throws while it is null.
     */
    private Boolean mIsVideoEnabled;
    private List<DTO> mReceivedFiles;
    /**
     * getContext returns this instead of the base context while it is non-null and its activity is
     * not finishing.
     */
    private CustomActivity mOutsideContext = null;
    /**
     * Highest progress ratio seen per id; entries go when a ratio of zero or less is reported, and
     * the whole map is cleared on every state switch.
     */
    private HashMap<Id, Float> mURILoadingProgress;

    /**
     * Calls the abstract getApplication during construction, so a subclass's override runs before
     * that subclass's own field initialisers and must not depend on them.
     */
    public UIController(ServiceActivityEvents<CustomActivity> serviceActivityEvents,
                        ServicePermissions<CustomActivity> servicePermissions) {
        super(serviceActivityEvents);
        mAuthCache = de.brilaro.cewe.applib.core.utils.AuthCache.createAuthCache(getApplication());
        // A newer controller replaces the earlier one here; only the latest instance stays
        // reachable through getInstance.
        sUiController = new WeakReference<>(this);
        mServicePermissions = servicePermissions;

        getUIViewGroup().setBackgroundColor(Color.WHITE);
        // When API.isHoneycomb() is true, motion-event splitting is turned off, so a multi-touch
        // gesture stays with the child that received the first touch.
        if (API.isHoneycomb()) {
            getViewGroup().setMotionEventSplittingEnabled(false);
        }
        getActivity().getSupportActionBar().setBackgroundDrawable(getActivity().getResources().getDrawable(
                R.drawable.action_bar_background));

        // Created last; setURILoadingProgress, getURILoadingProgress and onSetState all depend on
        // this map being non-null.
        mURILoadingProgress = new HashMap<>();
    }

    protected void filterImageIntentList(List<Uri> intentList) {
        // Removals are gathered first because removing from intentList while the for-each loop
        // runs would throw ConcurrentModificationException.
        List<Uri> remove = new ArrayList<>();
        for (Uri uri : intentList) {
            LoggerFactory.getLogger(getClass()).info("Intent-URI: " + uri.toString());
            if (uri.getScheme() != null) {
                if (!uri.getScheme().contains("content")) {
                    remove.add(uri);
                }
            }
        }
        intentList.removeAll(remove);
    }



    public abstract AbsApplicationCewe getApplication();
    public abstract CFWModuleManager getCEWE();

    /**
     * Builds a square button whose side equals the toolbar height, with a quarter of that height
     * as padding on each side (height 56 gives padding 14). A tap closes the side menu through the
     * action bar configurator.
     */
    public View getSideMenuHeaderCloseButton() {
        FrameLayout layout = new FrameLayout(mContext);
        int height = getActionbarConfigurator().getToolbarHeight();
        int btRound = 10;
        AppCompatImageView tv = new AppCompatImageView(getContext());
        tv.setBackground(getResources().getDrawable(R.drawable.action_bar_background_hamburger_only));
        tv.setImageResource(R.drawable.global_icon_menu_close);
        UIProperties.dipToPix(btRound);
        int padding = (int) (height / 4.0F);
        tv.setPadding(padding, padding, padding, padding);
        tv.setOnClickListener((v) -> {
            getActionbarConfigurator().closeSidemenu();
        });
        layout.addView(tv, new ViewGroup.LayoutParams(height, height));

        return layout;
    }

    private boolean isNotificationDialogShowing() {
        if (mNotificationDialog == null) {
            return false;
        } else {
            return mNotificationDialog.isShowing();
        }
    }
    public List<PriceListCategories> getPriceListCategoriesForStandardSideMenu() {
        return PriceListCategories.allCategories();
    }

    public IGraphics getGraphicsForEngines() {
        return AndroidGraphics.getInstance();
    }


    public DataSourcePool getGlobalVFSPool() {
        return getApplication().getVFSPool();
    }




    /**
     * Maps 1 to 7 to the long day-name string resources day1_long to day7_long; any other value
     * throws a RuntimeException.
     */
    public String formatDay(int day) {
        switch (day) {
            case 1:
                return mContext.getString(R.string.day1_long);
            case 2:
                return mContext.getString(R.string.day2_long);
            case 3:
                return mContext.getString(R.string.day3_long);
            case 4:
                return mContext.getString(R.string.day4_long);
            case 5:
                return mContext.getString(R.string.day5_long);
            case 6:
                return mContext.getString(R.string.day6_long);
            case 7:
                return mContext.getString(R.string.day7_long);
            default:
                throw new RuntimeException("unkown day: " + day);
        }
    }

    /**
     * Reads time as an HHMM integer: 930 becomes hour 9 and minute 30, giving "9:30", and 1305
     * gives "13:05". Only the minutes are zero-padded.
     */
    public String formatClockTime(int time) {
        int hour = time / 100;
        int min = time % 100;
        return hour + ":" + (min < 10 ? ("0" + min) : min);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the Wi-Fi settings screen start even when getContext() is not an
     * activity context; the static overload below relies on the same flag for any Context.
     */
    public void openNetworkSettings() {
        Intent intentOpenSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intentOpenSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intentOpenSettings);
    }
    
    public static void openNetworkSettings(Context context) {
        Intent intentOpenSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intentOpenSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentOpenSettings);
    }

    public static void openBrowser(Context context, String url) {
        openBrowser(context, Uri.parse(url));
    }

    /**
     * Starts an ACTION_VIEW intent in a new task; startActivity throws ActivityNotFoundException
     * when no installed app handles the URI.
     */
    public static void openBrowser(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public List<DTO> getReceivedFiles() {
        return mReceivedFiles;
    }

    public void setReceivedFiles(List<DTO> receivedFiles) {
        mReceivedFiles = receivedFiles;
    }


    public void notifySetupCeweIsDone() {
    }
    public abstract void restartModules();

    public abstract void switchToPriorState(UIStates.UIDirection transitionDirection);

    public abstract boolean switchToUIState(UIStates.UIDirection isForward, final CWProject<?> project);

    public abstract void switchToUpState(UIStates.UIDirection transitionDirection,
                                         Class<? extends AbsUserInterfaceState> upState);

    public abstract CWWorkspace getWorkspace();
    public abstract void switchToUIStateStart(UIStates.UIDirection transitionDirection);
    public abstract void resetApplication();
    /**
     * Returns null, meaning no default background colour; being final, subclasses cannot override
     * it.
     */
    protected final Integer getDefaultBackgroundColor() {
        return null;
    }


    public Drawable getDefaultBackgroundDrawable() {

        return null;
    }



    /**
     * Opaque light grey in ARGB.
     */
    public int getDefaultColorBackground() {
        return 0xffeaeaea;
    }

    protected boolean shouldBeInFullScreen() {
        return false;
    }

    /**
     * The configurator is passed to prohibitClickThroughActionMode before it is returned, so every
     * configurator made here gets that setup.
     */
    protected UIController<CustomActivity>.CWActionbarConfigurator createActionbarConfigurator() {
        CWActionbarConfigurator cwActionbarConfigurator = new CWActionbarConfigurator();
        prohibitClickThroughActionMode(cwActionbarConfigurator);
        return cwActionbarConfigurator;
    }

    public abstract void switchToUIStateShoppingCart(UIStates.UIDirection transitionDirection);
    public void setVideoEnabled(boolean videoEnabled) {
        mIsVideoEnabled = videoEnabled;
    }
    /**
     * Throws a NullPointerException with this message if setVideoEnabled has not been called yet.
     */
    public boolean isVideoEnabled() {
        Objects.requireNonNull(mIsVideoEnabled, "video enabled has not been initialized yet!");
        return mIsVideoEnabled;
    }

    /**
     * Registers a backward transition whose supplier builds a fresh UIS_Wait for this controller.
     */
    public void goBackToHome() {
        setGoingBackward(() -> new UIS_Wait(this));

    }

    public CustomActivity getActivity() {
        return super.getActivity();
    }

    /**
     * Blocks the calling thread until the user answers a dialog posted through post(); calling it
     * on the thread that runs posted tasks would wait forever. If SSLHandshakeException appears in
     * the cause chain, the only way out finishes the activity and kills the process. For the XTCI
     * error code 1005 the dialog's first callback releases the wait. Any other error shows the
     * internet dialog, where retry releases the wait and the other choice kills the process.
     */
    public void onInternetFailed(Throwable error) {
        SettableFuture<Object> future = SettableFuture.create();
        post(() -> {
            if (de.brilaro.core.lang.Objects.traceContains(error, SSLHandshakeException.class)) {
                DefaultFutureManager.showExceptionDialog(mContext, error, null, null, (dialog, which) -> {
                    getActivity().finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                });
            } else if (XTCIException.isException(error, 1005)) {
                DefaultFutureManager.showExceptionDialog(mContext, error, () -> {
                    future.set(null);
                }, null, null);
            } else {
                DefaultFutureManager.getDialogErrorInternet(mContext, () -> {
                    future.set(null);
                }, () -> {
                    getActivity().finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }, error, null, false).show();
            }
        });
        // Interruption or a failed future is rethrown unchecked, so callers see a RuntimeException
        // instead of a checked exception.
        try {
            future.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCrash(Thread thread, Throwable ex) {
        // Deleting the native crash checker file may fail; the failure is swallowed so the base
        // crash handling still runs.
        try {
            NativeCrashChecker.deleteCheckerFile(getContext());
        } catch (Exception e) {
            //IGNORE
        }
        super.onCrash(thread, ex);
    }

    /**
     * The posted runnable throws, so the error surfaces on the thread that runs posted tasks, not
     * in the caller.
     */
    public void onCriticalError(Throwable error) {
        post(() -> injectCriticalError(error));
    }

    public void onClientDisabled(Throwable error) {
        post(() -> {
            DefaultFutureManager.getDialogClientDisabled(mContext).show();
        });
    }




    /**
     * Progress only moves forward: reporting 0.4 and then 0.3 keeps 0.4, and a later 0 or negative
     * ratio removes the entry.
     */
    public void setURILoadingProgress(Id id, float ratio) {
        if (ratio <= 0) {
            mURILoadingProgress.remove(id);
        } else {
            Float percent = mURILoadingProgress.get(id);
            if (percent != null) {
                mURILoadingProgress.put(id, Math.max(ratio, percent));
            } else {
                mURILoadingProgress.put(id, ratio);
            }
        }

    }

    /**
     * Returns null for an id with no progress recorded since the last state change.
     */
    public Float getURILoadingProgress(Id id) {
        return mURILoadingProgress.get(id);

    }

    @Override
    public void onSetState(Class<? extends AbsUserInterfaceState> oldUIS, Class<? extends AbsUserInterfaceState> newUIS) {
        super.onSetState(oldUIS, newUIS);
        // Progress belongs to the state that was shown, so it is discarded after each switch.
        mURILoadingProgress.clear();
    }
    /**
     * Infers the natural orientation from the current rotation: landscape at 0 or 180 degrees, or
     * portrait at 90 or 270 degrees, means the unrotated device is landscape. A tablet held in
     * landscape at ROTATION_0 returns ORIENTATION_LANDSCAPE; otherwise the result is
     * ORIENTATION_PORTRAIT.
     */
    public static int getDeviceDefaultConfigurationOrientation(Context context) {
        WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Search for the natural position of the device
        if((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            //if rotation is 0 or 180 and orientation is landscape, or
            //if rotation is 90 or 270 and orientation is portrait
        {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        else if((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            return Configuration.ORIENTATION_LANDSCAPE;
        }

        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Depends only on UIProperties.IsScreenTablet(), not on the context: tablets get
     * user-landscape, other devices user-portrait.
     */
    public static int getDeviceDefaultActivityInfoOrientation(Context context) {
        if (UIProperties.IsScreenTablet()) {
            return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        }
    }

    /**
     * Allows free user rotation when the customization module's configuration says so; any
     * exception while reading that configuration falls back to the device default orientation.
     */
    public int getScreenOrientationDefault() {
        try {
            if (getCEWE().getModule(CWMCustomization.class).getConfiguration().isScreenRotatable()) {
                return ActivityInfo.SCREEN_ORIENTATION_USER;
            }

        } catch (Exception e) {

        }
        return getDeviceDefaultActivityInfoOrientation(getContext());
    }

    public ListenableFuture<DTO> resolveDoAuth(DataSourcePool pool, Id id) {
        return resolveDoAuth(pool, id, null);
    }

    /**
     * Runs on the "authentication" GCD queue. A successful first DS.get returns at once; otherwise
     * the source is found by data-source id and the loop logs in and fetches again until it
     * succeeds or a matcher stops retrying. A failed login retries, a channel error waits on the
     * missing-internet dialog, and an interrupt stops. If login succeeds but the fetch still
     * fails, the fetch error is thrown; every other stop ends in CancellationException.
     */
    public ListenableFuture<DTO> resolveDoAuth(DataSourcePool pool, Id id,
                                               final String customMessage) {
        return GCD.submit("authentication", () -> {
            // Set only when login succeeded but the repeated fetch still failed, which picks the
            // thrown error at the end.
            RefBoolean error = new RefBoolean(false);

            Result<DTO, DSErr> r = DS.get(pool, id);
            if (r.isOk()) {
                return r.get();
            }

            ISourceManager.ISource source = SourceManager.get()
                    .guessSourceByDataSourceId(id.getDataSourceId()).get();
            // An id whose data source is unknown cannot be logged into, so the task fails at once.
            if (source == null) {
                throw new NotYetImplementedException("Unknown datasource id=" + id.getDataSourceId());
            }

            RefBoolean retry = new RefBoolean(true);
            do {
                Result result = source.login(this).await();
                if (result.isOk()) {
                    // the authentication was re-established, so request the source again
                    r = DS.get(pool, id);
                    if (r.isOk()) {
                        return r.get();
                    }
                }

                // Matches the login error when the login failed, otherwise the error of the
                // repeated fetch.
                Lang.matchTrace(result.hasErr() ? (Err) result.getErr() : (Err) r.getErr(),
                        Lang.unmatched(onErr -> {
                            if (result.isOk()) {
                                retry.set(false);
                                error.set(true);
                            } else {
                                retry.set(true);
                            }
                            return Result.none();
                        })

                        , Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, err -> {

                            // Waits for the user to pick retry in the internet dialog; declining
                            // fails that future, which stops the loop without setting error.
                            try {
                                resolveMissingInternet(pool, null, err.asException()).get();
                            } catch (InterruptedException | ExecutionException e) {
                                retry.set(false);
                            }

                            return Result.none();
                        })

                        , Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Interrupted, err -> {
                            retry.set(false);
                            return Result.none();
                        })

                );
                // loop while error and if not explicitly forbidden by the above matcher
            } while (retry.get());

            // Callers see the fetch error only after a successful login; interruption or a
            // declined internet dialog surfaces as cancellation.
            if (error.get()) {
                throw r.getErr().asException();
            } else {
                throw new CancellationException();
            }
        });
    }

    /**
     * Posts the internet error dialog and returns a background task that waits for the answer.
     * Retry completes the future with true; the other choice fails it with the given error, so the
     * task fails with an ExecutionException. With a null id the task returns null; otherwise it
     * fetches once more and throws NotYetImplementedException if that fetch fails.
     */
    public ListenableFuture<DTO> resolveMissingInternet(final DataSourcePool pool, final Id id,
                                                        final Throwable error) {
        SettableFuture<Boolean> future = SettableFuture.create();
        post(() -> {
            DefaultFutureManager.getDialogErrorInternet(mContext, () -> future.set(true), () -> {
                future.setException(error);
            }, error, null, false).show();
        });

        return GCD.submit("connect to internet", () -> {
            future.get();
            if (id != null) {
                Result<DTO, DSErr> r = DS.get(pool, id);
                if (r.isOk()) {
                    return r.get();
                } else {
                    throw new NotYetImplementedException();
                }
            }
            return null;
        });
    }

    /**
     * Makes one DS.get attempt with no login or retry and fails the task if it does not succeed.
     */
    public ListenableFuture<DTO> resolveIgnoreAuth(final DataSourcePool pool, final Id id,
                                                   final Exception cancelException) {
        return GCD.submit("authentication", () -> {
            Result<DTO, DSErr> r = DS.get(pool, id);

            if (r.isOk()) {
                return r.get();
            } else {
                throw new NotYetImplementedException();
            }
        });
    }

    public ServicePermissions<CustomActivity> getServicePermissions() {
        return mServicePermissions;
    }

    public AuthCacheProvider.AuthCache getAuthCache() {
        return mAuthCache;
    }

    /**
     * Each step re-posts itself with the count lowered by one, so r runs on the (frameCount + 1)th
     * posted cycle: frameCount 2 posts three times before running r, and zero or less runs it on
     * the first.
     */
    public void postIn(final int frameCount, final Runnable r) {
        post(() -> {
            if (frameCount <= 0) {
                r.run();
                return;
            }
            postIn(frameCount - 1, r);
        });
    }

    /**
     * HandlerThread that lazily creates a Handler on its own looper and, once running, binds the
     * main looper into its thread-local. getHandler must not be called before onLooperPrepared has
     * stored mRealLooper.
     */
    protected static class LooperThread extends HandlerThread {
        private Handler mHandler;
        private Looper mRealLooper;
        private Object mHandlerLock = new Object();

        public LooperThread(String name) {
            super(name);
        }

        public LooperThread(String name, int priority) {
            super(name, priority);
        }

        public Handler getHandler() {
            // The lock ensures that concurrent callers all get the same Handler.
            synchronized (mHandlerLock) {
                if (mHandler == null) {
                    mHandler = new Handler(mRealLooper);
                }
                return mHandler;
            }
        }

        protected void onLooperPrepared() {
            super.onLooperPrepared();
            mRealLooper = getLooper();
            // Posted, not called directly, so Looper.loop() has already taken this thread's own
            // looper before the thread-local is switched to the main looper.
            getHandler().post(() -> {
                setupMainLooperReference();
            });
        }
    }

    /**
     * The context argument is not used; the result is whatever controller the weak reference still
     * holds, possibly null.
     */
    public static UIController getInstance(Context context) {
        return sUiController.get();
    }

    public static void clearInstance() {
        UIController get = sUiController.get();
        if (get != null) {
            sUiController.clear();
        }
    }

    /**
     * Makes Looper.myLooper() on the calling thread return the main looper, so code on a
     * background thread that needs a looper binds to the main one.
     */
    public static void setupMainLooperReference() {
        readFieldThreadLocalReference();
    }

    // binds the main looper to the current thread via the private Looper.sThreadLocal
    private static void readFieldThreadLocalReference() {
        try {
            Field sThreadLocal = Looper.class.getDeclaredField("sThreadLocal");
            sThreadLocal.setAccessible(true);
            // sThreadLocal is static, so the argument passed to Field.get is ignored.
            ThreadLocal<Looper> temp = (ThreadLocal<Looper>) sThreadLocal.get(Looper.class);
            temp.set(Looper.getMainLooper());
        } catch (NoSuchFieldException e) {
            // If reflection fails, the trace is printed and the thread keeps its previous looper
            // binding.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    static void injectCriticalError(Throwable e) {
        throw new RuntimeException("injected critical error", e);
    }

    /**
     * Binds the main looper on the calling thread, then runs the callable on that same thread; its
     * exceptions pass straight through.
     */
    public static <R, E extends Throwable> R syncViewInit(Interrupt.ExceptionalCallable<R, E> cl)
            throws InterruptedException, E {
        setupMainLooperReference();
        return cl.call();
    }


    public static Thread asyncViewInitAtRuntime(ViewGroup viewGroup, Runnable r) {
        return asyncViewInitAtRuntime(null, viewGroup, r);
    }

    /**
     * A null callback yields no thread and returns null. In edit mode (layout preview) the
     * callback runs synchronously on the caller and null is returned; otherwise it goes to
     * asyncViewInit.
     */
    public static Thread asyncViewInitAtRuntime(ThreadGroup group, ViewGroup viewGroup, Runnable callback) {
        if (callback == null) {
            return null;
        }
        if (viewGroup != null && viewGroup.isInEditMode()) {
            callback.run();
            return null;
        }

        return asyncViewInit(group, callback);
    }

    public static Thread asyncViewInit(Runnable callback) {
        return asyncViewInit(null, callback);
    }
    /**
     * Creates the thread with Forked.forkInto in the given group or mLoopers, names it after the
     * callback's class, and binds the main looper before running the callback.
     */
    public static Thread asyncViewInit(ThreadGroup group, Runnable callback) {
        ThreadGroup grp = group == null ? mLoopers : group;

        final Thread thread = Forked.forkInto(grp, () -> {
            setupMainLooperReference();
            Thread.currentThread().setName(callback.getClass().getName());
            callback.run();
        });


        return thread;
    }

    /**
     * Treats the state's transient properties as a stack: it takes the last map, removes it and
     * saves the rest. If loading fails or the list is empty it returns null and saves nothing; a
     * null last entry is likewise returned as null and left in place.
     */
    public Map<String, Object> popLastState(AbsUserInterfaceState uis) {
        List<Map<String, Object>> states = new ArrayList<>();
        try {
            states = (List<Map<String, Object>>) uis.loadPropertiesTransient().get();
        } catch (InterruptedException | ExecutionException e) {
            LoggerFactory.getLogger(uis.getClass()).warn("failed to load properties", e);
        }
        Map<String, Object> state = null;
        if (states != null && states.size() > 0) {
            state = states.get(states.size() - 1);
        }
        if (state != null) {
            states.remove(states.size() - 1);
            uis.savePropertiesTransient(states);
        }
        return state;
    }


    /**
     * Pushes onto the same stack that popLastState reads; if loading fails or yields null, it
     * starts a new list holding only this map.
     */
    public void pushLastState(AbsUserInterfaceState uis, Map<String, Object> lastProjectMap) {
        List<Map<String, Object>> states = null;
        try {
            states = (List<Map<String, Object>>) uis.loadPropertiesTransient().get();
        } catch (InterruptedException e) {
            LoggerFactory.getLogger(uis.getClass()).warn("lastProjectMap not existing", e);
        } catch (ExecutionException e) {
            LoggerFactory.getLogger(uis.getClass()).warn("lastProjectMap not existing", e);
        }
        if (states == null) {
            states = new ArrayList<>();
        }
        states.add(lastProjectMap);
        uis.savePropertiesTransient(states);
    }

    public UIViewGroup getUIViewGroup() { return getViewGroup(); }

    public UIToolBar getToolBar() { return super.getToolBar(); }

    /**
     * Polls every 50 ms for the current state's exact class (subclasses do not match). With 200 ms
     * it checks at 0, 50, 100 and 150 ms and then returns false; with zero or less it returns
     * false without checking.
     */
    public boolean waitForUIS(long waitMilliseconds, Class... clazz) throws InterruptedException {
        long waited = 0;
        for (; waited < waitMilliseconds; waited += 50) {
            for (Class c : clazz) {
                if (getCurrentUIS().getClass().equals(c)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Override
    public CustomActivity getContext() {
        if (mOutsideContext != null && !mOutsideContext.isFinishing()) {
            return mOutsideContext;
        } else {
            return super.getContext();
        }
    }
    
    /**
     * Inner configurator that reaches the outer controller for the cart module and context. Its
     * setters return this so calls can be chained.
     */
    public class CWActionbarConfigurator extends StandardActionbarConfigurator<CWActionbarConfigurator> {
        private ViewTimeLine mTimeLine;

        public CWActionbarConfigurator() {
            super(UIController.this);
        }


        /**
         * Function shows the Shoppingcar Action on the actionbar only, if there is something in the shopping cart
         */
        public CWActionbarConfigurator showShoppingcartIfNeeded(final Runnable runAction) {
            if (!getCEWE().getModule(CWMCart.class).isCartEmpty()) {
                return showShoppingcart(runAction);
            } else {
                return this;
            }
        }

        @Override
        public CWActionbarConfigurator setHierarchyUpAction(String title, final OnMenuItemClicked r) {
            return super.setHierarchyUpAction(title, r);
        }

        @Override
        public CWActionbarConfigurator setHierarchyUpAction(int title, final OnMenuItemClicked r) {
            return super.setHierarchyUpAction(title, r);
        }

        @Override
        public CWActionbarConfigurator setHierarchyUpAction(final OnMenuItemClicked r) {
            return super.setHierarchyUpAction(r);
        }

        /**
         * Each show method inflates its own menu resource and then binds the handler to that
         * menu's item id.
         */
        public CWActionbarConfigurator showNext(OnMenuItemClicked r) {
            setActionbarMenu(R.menu.main_activity_actions_next);
            addAction(R.id.action_next, r);
            return this;
        }

        public CWActionbarConfigurator showClose(OnMenuItemClicked r) {
            setActionbarMenu(R.menu.main_activity_actions_close);
            addAction(R.id.action_close, r);
            return this;
        }

        public CWActionbarConfigurator showCancel(OnMenuItemClicked r) {
            setActionbarMenu(R.menu.main_activity_actions_cancel);
            addAction(R.id.action_cancel, r);
            return this;
        }




        /**
         * Adapts the Runnable to a menu callback; the clicked item is ignored.
         */
        private CWActionbarConfigurator showShoppingcart(final Runnable runAction) {
            setActionbarMenu(R.menu.main_activity_actions_cart);
            addAction(R.id.action_cart, new OnMenuItemClicked() {
                @Override
                public void onMenuItemClicked(MenuItem item) {
                    runAction.run();
                }
            });
            return this;
        }

        /**
         * Builds a white time line with the given dots and installs it as the custom view, which
         * also makes the action bar visible.
         */
        public CWActionbarConfigurator addTimeLine(int[] items) {
            mTimeLine = new ViewTimeLine(UIController.this.mContext);
            mTimeLine.setTextColor(Color.WHITE);
            mTimeLine.setDots(items);
            setCustomView(mTimeLine);
            return this;
        }

        public ViewTimeLine getTimeLine() {
            return mTimeLine;
        }

        public CWActionbarConfigurator setTimeline(ViewTimeLine  vtl) {
            mTimeLine = vtl;
            setCustomView(mTimeLine);
            return this;
        }

        /**
         * Does nothing when no time line has been set; otherwise animates progress and requests a
         * layout pass.
         */
        public CWActionbarConfigurator setTimeLineProgress(int progress) {
            if (mTimeLine != null) {
                mTimeLine.setProgressSmoothly(progress);
                mTimeLine.requestLayout();
            }
            return this;
        }

        @Override
        public CWActionbarConfigurator setTitle(TextRes title) {
            show();
            return super.setTitle(title);
        }

        @Override
        public CWActionbarConfigurator setCustomView(View view) {
            show();
            return super.setCustomView(view);
        }

        @Override
        public CWActionbarConfigurator setCustomView(View view, ActionBar.LayoutParams params) {
            show();
            return super.setCustomView(view, params);
        }

        /**
         * Returns false when the activity has no support action bar.
         */
        public boolean isVisible() {
            ActionBar bar = getController().getActivity().getSupportActionBar();
            if (bar != null) {
                return bar.isShowing();
            }
            return false;
        }


    }
}
