/*
 * Base activity for the app's screens; it wires per-activity services into the application's
 * service container, handles start and new intents, and keeps UI controller state across
 * recreation. onCreate sets up menus, first-run referral handling, crash checking, the relaunch
 * pending intent, deep links and modules, and ends with the HTTP cache; initModules declares the
 * modules that build crash reporting, permissions, intent handling and the source manager. The
 * static counters mCreated and mVisible are shared by every instance and by outside callers of
 * registerOnResume and registerOnPause. LegacyCrashSubmissionEngine uploads collected crash files
 * to a ticket and reports the first parsed exception to Crashlytics.
 */
package de.brilaro.cewe.applib.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.app2.service.ServiceIntentManager;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.intents.IntentAction;
import de.brilaro.cewe.applib.core.intents.UtilIntent;
import de.brilaro.cewe.applib.core.maic.config.MaicOverrideConfig;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.modules.CWMCache;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CEWEErrorDialogBuilder;
import de.brilaro.cewe.applib.core.ui.dialog.CEWEMessageDialogBuilder;
import de.brilaro.cewe.applib.core.ui.dialog.CEWEProgressDialogBuilder;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.developercfg.NativeCrashChecker;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ThreadObserver2;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderTransferForegroundService;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.UnconfirmedOrdersToken;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlineUtils;
import de.brilaro.cewe.applib.core.ui.views.actionbar.IMenuProvider;
import de.brilaro.cewe.applib.core.ui.views.actionbar.MenuContainer;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.Supportiety;
import de.brilaro.cewe.applib.core.utils.UtilDeeplink;
import de.brilaro.cewe.applib.core.utils.UtilSourceManagerInit;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.http_utils.HttpCache;
import de.brilaro.jkvc.SessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Lang;
import std.Optional;
import std.RefObject;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.TaskWithProgress;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.implementations.DataSourceCache;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;
import std.services.services.ServiceCrashDataCollector;

/**
 * Subclasses bind App to their application class and supply project specifics, the crash reporter
 * prefix and the event handler that builds the UI.
 */
public abstract class AbsActivityCewe<App extends AbsApplicationCewe>
        extends WDYActivity implements IMenuProvider
{

    public static final String INTENT_START_AFTER_CHECKOUT = "INTENT_START_AFTER_CHECKOUT";
    public static final String INTENT_CLEAR_TAB_STATE      = "INTENT_CLEAR_TAB_STATE";
    /**
     * Compile-time switch: both onSaveInstanceState and onRestoreInstanceState do nothing unless
     * it is true.
     */
    static final        boolean SaveInstanceStates         = true;
    public static       InstallReferrerClient referrerClient;
    ViewPrototypeKeeper mPrototypeKeeper;
    /**
     * UI controller state read back in onRestoreInstanceState; restoreUIController consumes it
     * once and then sets it to null.
     */
    Parcelable              mUiControllerRestoreState = null;
    /**
     * Holds the intent the activity was started with, captured before onCreate replaces the
     * activity's intent with the launch intent.
     */
    protected RefObject<Intent> mOriginalStartIntent;
    protected MenuContainer         mMenuContainer;
    protected PendingIntent mPendingIntent;
    /**
     * Request code for the relaunch PendingIntent; with FLAG_CANCEL_CURRENT a new one under this
     * code cancels the one made earlier.
     */
    protected int           mPendingIntentId = 16064208;
    protected Intent        mStartActivity;

    protected NativeCrashChecker mNativeCrashChecker;

    /**
     * The intent contains the registered action name
     */
    public static final String                                         INTENT_EXTRA_ACTION = "action";
    /**
     * Set in onCreate and never reset in this class, so isCreated stays true for the process after
     * any instance was created.
     */
    private static         volatile boolean                            mCreated            = false;
    /**
     * Count of resumed screens: onResume and registerOnResume add one, onPause and registerOnPause
     * take one away; isVisible is true while it is above zero.
     */
    private static         volatile int                                mVisible            = 0;

    /**
     * Registers the app's message, error and progress dialog builder classes on the shared factory
     * each time an activity is constructed, so later dialogs made through the factory use them.
     */
    public AbsActivityCewe()
    {
        super();
        DialogBuilderFactory.getInstance().setDialogBuilderMessage(CEWEMessageDialogBuilder.class);
        DialogBuilderFactory.getInstance().setDialogBuilderError(CEWEErrorDialogBuilder.class);
        DialogBuilderFactory.getInstance().setDialogBuilderProgress(CEWEProgressDialogBuilder.class);
        Dlg.setDefaultSourceNameProvider(new DefaultSourceNameProvider());
    }

    /**
     * labelRes is 0 when the manifest label is a literal string, so nonLocalizedLabel is used;
     * otherwise the label is read from resources in the current locale.
     */
    protected String getApplicationName(Context context)
    {

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LoggerFactory.getLogger(getClass()).debug("onCreate called " + new Date().toString());
        // Stops whatever the container runs for Activity before this instance sets itself up, so
        // services tied to a previous activity are shut down first.
        AbsApplicationCewe.getInstance(this).getServiceContainer().stop(Activity.class);
        mCreated = true;
        mMenuContainer = new MenuContainer();
        ProjectSpecifics.setInstance(getProjectSpecifics());
        super.onCreate(savedInstanceState);
        // getPreferences is scoped to the activity class, so the flag defaults to true once per
        // subclass until set; commit writes it synchronously before the referral receiver is
        // created, so the receiver runs only on that first start.
        if (getPreferences(Context.MODE_PRIVATE).getBoolean("is_first_run", true))
        {
            getPreferences(MODE_PRIVATE).edit().putBoolean("is_first_run", false).commit();
            new ReferralReceiver(this);
        }

        mPrototypeKeeper = new ViewPrototypeKeeper(this);

        // Module that, once ServiceActivityEvents is available, registers a pause callback; every
        // pause then flushes all SessionManager data.
        getServiceContainer().declare(new ServiceDSL.Module()
        {
            ServiceDSL.require<ServiceActivityEvents<AbsActivityCewe>> events;
            ServiceDSL.run once = () -> {
                events.require().register(new ServiceActivityEvents.AbsActivityEventCallback<AbsActivityCewe>()
                {
                    @Override
                    public void onActivityPause(AbsActivityCewe activity)
                    {
                        SessionManager.flushAll();
                        LoggerFactory.getLogger(getClass()).info("flush");
                    }
                });
            };
        }).start();

        // Runs once if the DataSourcePool export fails, showing a dialog that cannot be dismissed
        // by back: one button opens the permission settings, the other ends the application.
        Services.runOnce(this,
                ServiceDSL.ifExport(DataSourcePool.class, ServiceContainer.ServiceStatus.Failed),
                ServiceActivityEvents.class,
                events -> {

                    DialogBuilderFactory.getInstance().newDialogBuilderMessage(events.getActivity())
                                        .addButton(R.string.button_settings,
                                                dialog -> DefaultFutureManager.showPermissions(events.getActivity()))
                                        .addButton(R.string.button_close,
                                                dialog -> events.endApplication())
                                        .setTitle(R.string.message_title_hint)
                                        .setMessage(R.string.error_permissions_denied_localstorage)
                                        .setCancelable(false).create().show();
                });


        // Adds the native crash checker as a UI-less fragment under a random tag; commitNow
        // attaches it synchronously, before the rest of onCreate runs.
        mNativeCrashChecker = new NativeCrashChecker();
        getSupportFragmentManager().beginTransaction()
                                   .add(mNativeCrashChecker,
                                           UUID.randomUUID().toString())
                                   .commitNow();


        {
            UtilDeeplink.handleDeeplink(this, this.getIntent());
            mOriginalStartIntent = new RefObject<>(this.getIntent());

            // Pending intent that relaunches the app
            if (savedInstanceState == null)
            {
                // The package's launch intent with FLAG_ACTIVITY_NEW_TASK, so the PendingIntent
                // can start the app from outside any existing task.
                mStartActivity = this.getPackageManager().getLaunchIntentForPackage(
                        this.getPackageName());
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId,
                        mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            }
        }

        // Gives unconfirmed order tokens the app's private files directory before modules that may
        // use them are started.
        UnconfirmedOrdersToken.setDataDirectory(this.getFilesDir());

        initModules();
        // Task description shown in the recent apps overview
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Resolves colorPrimary from the current theme and uses it with the launcher icon and
            // app label for the recent apps entry.
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_fotowelt);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    getApplicationName(this), icon, color);

            setTaskDescription(taskDescription);
        }


        // When the events service reports a new intent, its action keys and contents are handled
        // as a non-start-up intent.
        getActivityEvents().register(new ServiceActivityEvents.AbsActivityEventCallback()
        {
            @Override
            public void onActivityNewIntent(Activity activity, Intent intent)
            {
                AbsActivityCewe.handleIntent(activity, intent, false);
                // clears the old intent
                AbsActivityCewe.this.setIntent(ProjectSpecifics.getLaunchIntent(activity));
            }
        });

        // The start intent is handled with onStartUp true, then replaced by the project's launch
        // intent so it is not handled again.
        AbsActivityCewe.handleIntent(this, this.getIntent(), true);
        this.setIntent(ProjectSpecifics.getLaunchIntent(this));

        // HTTP responses are cached in an httpCache subdirectory of the application cache
        // directory.
        final File cacheDir = new File(getApplication().getCacheDir(), "httpCache");
        HttpCache.init(cacheDir);
    }

    /**
     * Reads the shared counter, so it answers for all screens together, not for one instance.
     */
    public static boolean isVisible()
    {
        return mVisible > 0;
    }

    public static boolean isCreated()
    {
        return mCreated;
    }

    @Override
    protected void onResume()
    {
        mVisible++;
        super.onResume();

        OrderTransferForegroundService.stopForegroundService(this);
    }

    @Override
    protected void onPause()
    {
        mVisible--;

        super.onPause();
    }

    /**
     * For components outside this class that want to count as visible; each call must be paired
     * with registerOnPause or isVisible stays true.
     */
    public static void registerOnResume()
    {
        mVisible++;
    }

    public static void registerOnPause()
    {
        mVisible--;
    }


    /**
     * The cast is unchecked, so App must match the real application class or the failure surfaces
     * where the result is used.
     */
    public App getWDYApplication()
    {
        return ((App) getApplication());
    }

    /**
     * Clears the UI controller's back stack, shows a plain background view, then stops the
     * UIController service; once it reports Stopped, initEventHandler builds the UI again.
     */
    public void reset()
    {
        UIController uiController = UIController.getInstance(this);
        if (uiController != null)
        {
            uiController.getUIViewGroup().getBackStack().clear();
        }

        getWindow().getDecorView().setBackgroundDrawable(getResources().getDrawable(R.drawable.default_structured_background));
        final View spacerView = new View(this);
        spacerView.setBackground(getResources().getDrawable(R.drawable.default_structured_background));
        setContentView(spacerView);
        getServiceContainer().stop(UIController.class);
        Services.runOnce(AbsApplicationCewe.getInstance(this),
                ServiceDSL.ifExport(UIController.class, ServiceContainer.ServiceStatus.Stopped),
                () -> {
                    Lang.println("UI-controller has stopped, starting up...");
                    initEventHandler();
                });

        Lang.printCallStack("MODULES MANAGER LIFECYCLE STUFF NOT IMPLEMENTED");
    }

    /**
     * Waits until the configuration module runs, then on a forked thread enables MAIC events only
     * when the config enables them and no override is set: config true with override true gives
     * false.
     */
    public synchronized void setupMaic()
    {
        final Logger logger = LoggerFactory.getLogger(getClass());
        Services.runOnce(this, ServiceDSL.ifExport(CWMConfiguration.class, ServiceContainer.ServiceStatus.Running),
                () -> {
                    final CWMConfiguration module = AbsApplicationCewe.getInstance(this).getCEWEModuleManager()
                            .getModule(CWMConfiguration.class);

                    Forked.forkRun(() -> {
                        final boolean isMaicOverridden = MaicOverrideConfig.getInstance(getApplicationContext()).getOverride();
                        final boolean configEnabled = module.getPhotoworldConfiguration().isMAICEventsEnabled();
                        boolean eventsEnabled = configEnabled && !isMaicOverridden;
                        logger.info("setting maic to {}  -> config: {} override {}", eventsEnabled,
                                configEnabled, isMaicOverridden);
                        MaicService.setMaicEnabled(this, eventsEnabled);
                    });
                });

        // Installs the developer console toggle: it flips the config flag, applies the new value
        // to the MAIC service and shows a toast with the state the service then reports.
        ViewManagementConsole.sToggleMaicEvents = cons -> {
            final CWMConfiguration module = cons.getCEWE().getModule(CWMConfiguration.class);
            final CWMConfiguration.CWCConfigPhotoworld photoworldConfiguration = module.getPhotoworldConfiguration();

            final boolean prev = photoworldConfiguration.isMAICEventsEnabled();
            photoworldConfiguration.setMAICEventsEnabled(!prev);
            MaicService.setMaicEnabled(this, photoworldConfiguration.isMAICEventsEnabled());

            final String text = "MAIC events " + (MaicService.isMaicEnabled(getApplicationContext()) ? "ON" : "OFF");
            Toast.makeText(UIController.getInstance(this).getActivity(), text, Toast.LENGTH_SHORT).show();
        };

    }

    // todo there is not yet a singleton, since this method is called every time the activitity was recreated.. this
    // todo is not really good.
    protected void initModules()
    {
        // Runs first so the MAIC wait is registered before the other modules are declared.
        setupMaic();


        // Module exporting the crash UI service; it is built only once the activity, UI
        // properties, crash data collector and executor are available, with a submission engine
        // using this subclass's crash reporter prefix.
        getServiceContainer().declare(new ServiceDSL.Module()
        {
            ServiceDSL.require<Activity> activity;
            ServiceDSL.require<UIProperties> uiProperties;
            ServiceDSL.require<ServiceCrashDataCollector> crashDataCollector;
            ServiceDSL.require<Executor> executor;

            ServiceDSL.export<ServiceAndroidCrashUI> crashUI = () -> {
                LegacyCrashSubmissionEngine engine = new LegacyCrashSubmissionEngine(activity.require(), getPrefixForCrashReporter());
                ServiceAndroidCrashUI crashUIFactory = new ServiceAndroidCrashUI(activity.require(),
                        executor.require(),
                        engine, crashDataCollector.require());
                return crashUIFactory;
            };
        });

        // Tells the services layer to crash the app when a declared module fails instead of
        // continuing without it.
        Services.crashWhenModuleFailing(this);


        // Module exporting the intent manager and permissions service from the activity events;
        // the permissions service shows a dialog when a request fails and is also handed to the
        // application so it can reach it.
        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<ServiceActivityEvents<AbsActivityCewe>> events;
            ServiceDSL.export<ServiceIntentManager> intentManager = () -> new ServiceIntentManager(events.require());
            ServiceDSL.export<ServicePermissions> permissions = () -> {
                ServicePermissions<AbsActivityCewe> service = new ServicePermissions<>(events.require());
                service.setShowDialogOnFails(true);
                ((AbsApplicationCewe) getApplication()).setServicePermissions(service);
                return service;
            };
        });

        getServiceContainer().declare(new ServiceDSL.Module()
        {
            ServiceDSL.require<ServicePermissions<AbsActivityCewe>> permissions;

            // Built only after the crash UI export, so a crash during source manager setup can be
            // reported.
            @ServiceDSL.After(ServiceAndroidCrashUI.class)
            ServiceDSL.export<ISourceManager> srcManager = () -> {
                ISourceManager srcMgr = SourceManager.get();

                // Waits for read access to external storage; if it is denied, the activity
                // finishes and the process exits with status 0, so nothing below runs.
                if (permissions.require().requestFeatureReadExternal().await().hasErr())
                {
                    AbsActivityCewe.this.finish();
                    System.exit(0);
                }
                // The source manager is initialised with the application context, not the
                // activity, so it is not bound to this activity instance.
                UtilSourceManagerInit.initSourceManager(this.permissions.require().getActivity().getApplicationContext());

                // Android 10+ needs media location access; the cache is cleared once it is granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !permissions.require().check(ServicePermissions.Feature.AccessMediaLocation))
                {
                    Result<ServicePermissions.Feature, AsyncErr> access_media_location = permissions.require().request(ServicePermissions.Feature.AccessMediaLocation).await();
                    if (access_media_location.isOk())
                    {
                        Optional<DataSource> cacheDsOpt = SourceManager.getDSP().getCache();
                        if (cacheDsOpt.isPresent())
                        {
                            DataSource cacheDS = cacheDsOpt.get();
                            DataSourceCache.clear(cacheDS);
                        }
                    }
                    else
                    {
                        // A denied or failed request is only logged; the source manager is still
                        // returned and the cache is left as it is.
                        Log.e(AbsActivityCewe.class.getSimpleName(), access_media_location.getErr().toString());
                    }
                }


                return srcMgr;
            };
        }).start();
    }

    protected abstract ProjectSpecifics.IProjectSpecifics getProjectSpecifics();


    public abstract String getPrefixForCrashReporter();

    /**
     * Called by reset once the UIController service has stopped; subclasses build their UI and
     * handlers here.
     */
    protected abstract void initEventHandler();

    @Override
    public void onTrimMemory(int level)
    {
        // Logs the trim level and current heap before the normal trim handling.
        LoggerFactory.getLogger(getClass()).info("Got onTrimMemory " + "(level = " + level + ")");
        ThreadObserver2.logHeap();
        super.onTrimMemory(level);
    }


    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        // reference to the new intent
        this.setIntent(intent);
        UtilDeeplink.handleDeeplink(this, this.getIntent());
    }

    public CWModuleManager getCEWE()
    {
        return getWDYApplication().getCEWEModuleManager();
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only once the module manager has finished; before that the setup module and its
        // configuration may not be present.
        if (getCEWE() != null && getCEWE().isDone())
        {
            final String deviceLanguage = getCEWE().getModule(CWMSetup.class).getConfiguration().getDeviceLanguage();


            // Compares just the language code: a change from en-US to en-GB keeps "en" and does
            // nothing, while en to de sets the new default locale and clears the module cache so
            // cached content is reloaded.
            if (!newConfig.locale.getLanguage().equals(deviceLanguage))
            {
                Locale.getDefault();
                Locale.setDefault(newConfig.locale);
                getCEWE().getModule(CWMCache.class).clearCache();
            }

        }
    }

    /**
     * Appends the "action" extra (same key as INTENT_EXTRA_ACTION) to the action key list before
     * handing the intent on: with action "open" and keys ["a"] the keys become ["a","open"];
     * without a key list they become ["open"]; without an action the intent passes unchanged.
     */
    public static void handleIntent(Activity context, Intent intent, boolean onStartUp)
    {
        // need to add the action keys to the intent if exists:
        String key = "action";
        if (intent.hasExtra(key))
        {
            String action = intent.getStringExtra(key);
            List<String> intentKeys;
            if (intent.hasExtra(IntentAction.INTENT_ACTION_KEYS))
            {
                String[] keys = intent.getStringArrayExtra(IntentAction.INTENT_ACTION_KEYS);
                // we are turning into a list, so we can add!
                intentKeys = new ArrayList<>(Arrays.asList(keys));
                intentKeys.add(action);
                intent.putExtra(IntentAction.INTENT_ACTION_KEYS, intentKeys.toArray(new String[0]));
            }
            else
            {
                intent.putExtra(IntentAction.INTENT_ACTION_KEYS, new String[]{action});
            }
        }

        UtilIntent.handleIntent(context, intent, onStartUp);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (SaveInstanceStates)
        {
            super.onRestoreInstanceState(savedInstanceState);
            // The parcelable may be absent when the back stack was empty at save time; then the
            // field stays null and restoreUIController returns false.
            mUiControllerRestoreState = savedInstanceState.getParcelable("uiController");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (SaveInstanceStates)
        {
            super.onSaveInstanceState(outState);
            final UIController uiController = UIController.getInstance(this);
            // An empty back stack is not saved, so a restore never brings back an empty controller
            // state.
            if (uiController != null && !uiController.getBackStack().empty())
                outState.putParcelable("uiController", uiController.saveInstanceState());
        }
    }

    /**
     * Returns true only when saved state was applied; finally clears the field even if restoring
     * throws, so the state is used at most once.
     */
    public boolean restoreUIController(UIController uiController)
    {
        Logger logger = LoggerFactory.getLogger(getClass());

        logger.debug("restoreUIController" + new Date().toString());
        Boolean shouldGoToStart = (Boolean) getIntent().getSerializableExtra(
                INTENT_START_AFTER_CHECKOUT);
        logger.debug("shouldGoToStart {}", shouldGoToStart);

        // A true INTENT_START_AFTER_CHECKOUT extra discards saved state so the UI starts fresh
        // instead of returning to the pre-checkout screens.
        if (shouldGoToStart != null && shouldGoToStart)
        {
            mUiControllerRestoreState = null;
            logger.debug("cleaned mUiControllerRestoreState");
        }

        if (mUiControllerRestoreState != null)
        {
            try
            {
                uiController.restoreInstanceState(mUiControllerRestoreState);
                return true;
            } finally
            {
                mUiControllerRestoreState = null;
            }
        }

        return false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LoggerFactory.getLogger(getClass()).debug("onDestroy called");
    }

    @Override
    public MenuContainer getMenuContainer()
    {
        return mMenuContainer;
    }

    /**
     * The menu built by the superclass is stored in the container so menu providers can reach it;
     * the superclass result is returned unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean res = super.onCreateOptionsMenu(menu);
        mMenuContainer.setMenu(menu);
        return res;
    }

    public void restartModules()
    {
    }

    /**
     * Orientation choices; NONE leaves orientation unlocked.
     */
    public enum LOCKED_ORIENTATION
    {
        NONE, LANDSCAPE, PORTRAIT
    }

    public enum TabStrategy
    {
        /**
         * Send the user to the projects tab.
         */
        GO_TO_PROJECTS_TAB,
        /**
         * Clears the tab state instead of moving to a tab.
         */
        CLEAR
    }


    /**
     * Holds instances of commonly used views.
     */
    static class ViewPrototypeKeeper
    {
        ArrayList<View> mPrototypes = new ArrayList<View>();

        /**
         * Each view is built with the given activity context and kept in the list for as long as
         * the keeper lives; the image view also gets the add icon set here.
         */
        public ViewPrototypeKeeper(Context ctx)
        {
            add(new ProgressBar(ctx));
            add(new RadioButton(ctx));
            add(new RadioGroup(ctx));
            add(new EditText(ctx));
            add(new Button(ctx));
            add(new AppCompatCheckBox(ctx));
            final AppCompatImageView imageView = new AppCompatImageView(ctx);
            imageView.setImageResource(R.drawable.ic_add);
            add(imageView);
        }

        protected void add(View v)
        {
            mPrototypes.add(v);
        }
    }

    /**
     * Crash submission used by the crash UI: submit creates a support ticket and uploads to it,
     * submitOnIgnored runs the same upload path without a ticket.
     */
    protected static class LegacyCrashSubmissionEngine implements ServiceAndroidCrashUI.CrashSubmissionEngine
    {
        private final Activity mContext;
        private final String   mPrefix;

        public LegacyCrashSubmissionEngine(Activity context, String prefix)
        {
            mContext = context;
            mPrefix = prefix;
        }

        @Override
        public TaskWithProgress<List<ServiceAndroidCrashUI.Submission>, Float> submit(
                ServiceCrashDataCollector service, List<ServiceCrashDataCollector.CrashIncident> groups)
        {
            // Runs on a background executor; progress -1 is published once before any work, and
            // any exception ends the task as a Failed AsyncErr instead of escaping.
            return TaskWithProgress.create(Exec.inBackground(), Float.class, ctx -> {
                ctx.publishProgress(-1f);
                try
                {
                    final String packageName = mContext.getPackageName();
                    // Stays -1 when the package info cannot be read; the ticket is still created
                    // with that value.
                    int versionCode = -1;

                    try
                    {
                        versionCode = mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    String versionName = AppLibSpecificsFactory.getAppSpecifics().getVersionName();

                    // The support client takes its id and key from string resources, and the
                    // ticket records package name, version name and version code.
                    Supportiety supportiety = Supportiety.createDefault(mContext.getString(R.string.supportiety_id),
                            mContext.getString(R.string.supportiety_key));

                    final Supportiety.Ticket ticket = supportiety.createTicket(
                            new Supportiety.ApplicationDetails(packageName, versionName, versionCode));

                    // The ticket code is written to the log file before the crash files are
                    // uploaded.
                    HotlineUtils.appendTicketCodeToLogFile(ticket, mContext);
                    return Result.ok(uploadCrash(groups, supportiety, ticket));

                } catch (Exception e)
                {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                }
            });
        }

        /**
         * For every file of every crash, a file named throwable.json is parsed for its message and
         * JSON, then every file is appended to the ticket under its own name when a ticket exists;
         * Crashlytics then gets one exception built from the last parsed throwable.
         */
        private List<ServiceAndroidCrashUI.Submission> uploadCrash(List<ServiceCrashDataCollector.CrashIncident> groups, Supportiety supportiety, Supportiety.Ticket ticket) throws IOException, InterruptedException
        {
            AtomicReference<String> firstException = new AtomicReference<>();
            AtomicReference<String> firstExceptionAsJSON = new AtomicReference<>();
            for (ServiceCrashDataCollector.CrashIncident cd : groups)
            {
                for (ServiceCrashDataCollector.CrashData cd2 : cd.getCrashData())
                {
                    for (File f : cd2.getData())
                    {
                        // Each file is handled separately so a failure on one file goes to the
                        // error handler and the loop moves on to the next file.
                        UtilDSError.handleErrors(mContext, false, () -> {
                            try
                            {
                                if (f.getName().equals("throwable.json"))
                                {
                                    FileInputStream fis = new FileInputStream(f);
                                    try
                                    {
                                        InputStreamReader is = new InputStreamReader(fis);
                                        BufferedReader br = new BufferedReader(is);
                                        String read = br.readLine();
                                        String json = "";
                                        while (read != null)
                                        {
                                            json += read;
                                            read = br.readLine();
                                        }
                                        // The offset 7 skips "msg": and the opening quote: for
                                        // {"msg":"Boom","trace":[]} the rest begins at Boom and is
                                        // cut at the next quote, giving Boom; a later
                                        // throwable.json overwrites both values.
                                        String exception = json.substring(json.indexOf("\"msg\":") + 7);
                                        firstException.set(exception.substring(0, exception.indexOf("\"")));
                                        firstExceptionAsJSON.set(json);
                                    } catch (Exception e)
                                    {
                                        LoggerFactory.getLogger(getClass().getSimpleName()).info("Error parsing throwable", e);
                                    } finally
                                    {
                                        fis.close();
                                    }
                                }
                                // Opened again because the parse stream above is closed; files
                                // named throwable.json are uploaded too.
                                FileInputStream fis = new FileInputStream(f);
                                try
                                {
                                    // Null on the submitOnIgnored path, so nothing is uploaded and
                                    // only the Crashlytics report below is made.
                                    if (ticket != null)
                                    {
                                        String name = f.getName();
                                        String ticketId = supportiety.appendBlob(ticket, name, fis);
                                        Lang.println("ticketId: {}", ticketId);
                                    }
                                } finally
                                {
                                    fis.close();
                                }
                            } catch (Supportiety.ProtocolException e)
                            {
                                // The support protocol failure is rethrown as an IOException
                                // inside the handler.
                                throw new IOException(e);
                            }
                        });
                    }
                }
            }

            List<ServiceAndroidCrashUI.Submission> toret = new ArrayList<>();
            {
                // prepare error for sending:
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                // Tags the Crashlytics report with the ticket id, or No Ticket when uploading
                // without a ticket.
                crashlytics.setCustomKey("Ticket:", ticket != null ? ticket.getId() : "No Ticket");
                // With no throwable.json found, the message is null and the stack trace is the one
                // of this line.
                Throwable t = new Throwable(firstException.get());
                if (firstExceptionAsJSON.get() != null)
                {
                    JSONObject jsonObject = new JSONObject(firstExceptionAsJSON.get());
                    JSONArray elements = jsonObject.optJSONArray("trace");
                    StackTraceElement[] array = new StackTraceElement[elements.length()];
                    for (int i = 0; i < elements.length(); i++)
                    {
                        JSONObject e = elements.optJSONObject(i);
                        // Keys c, m, f and l fill class, method, file and line in the
                        // constructor's order; a missing line number comes out as 0 from optInt.
                        StackTraceElement element = new StackTraceElement(e.optString("c"),
                                e.optString("m"), e.optString("f"), e.optInt("l"));
                        array[i] = element;
                    }
                    t.setStackTrace(array);
                }

                // Reported to Crashlytics and logged as an ERROR tracking action whether or not a
                // ticket exists.
                crashlytics.recordException(t);
                Tracking.logAction(new TrackingAction("crash", ActionType.ERROR, "crash:" + t.toString()));
            }
            // Holds one submission with the ticket id when a ticket was used, otherwise the list
            // is empty.
            if (ticket != null)
            {
                toret.add(new ServiceAndroidCrashUI.Submission(ticket.getId()));
                Lang.println("ticketId: {}", ticket);
            }
            return toret;
        }

        @Override
        public TaskWithProgress<String, Float> submitOnIgnored(
                ServiceCrashDataCollector service, List<ServiceCrashDataCollector.CrashIncident> groups)
        {

            // Same background task shape as submit, but uploads nothing to a ticket and returns
            // "ok" when the Crashlytics report succeeds.
            return TaskWithProgress.create(Exec.inBackground(), Float.class, ctx -> {
                ctx.publishProgress(-1f);
                try
                {
                    uploadCrash(groups, null, null);
                    return Result.ok("ok");

                } catch (Exception e)
                {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                }
            });

        }
    }
}
