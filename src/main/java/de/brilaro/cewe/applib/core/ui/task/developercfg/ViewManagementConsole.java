/*
 * Builds a developer console: createModel assembles an ordered list of Action entries, each
 * pairing an optional short code, a caption, a description and a callback. The callbacks flip
 * configuration flags, switch order servers, run benchmarks, reset state or open diagnostic
 * dialogs. The console view turns that list into one bevelled panel with an Execute button per
 * entry, and showCheatCodes renders only the coded entries as a table; both invoke the callback
 * with a null argument. showAsDialog wires the two together and passes a close callback that
 * dismisses the hosting dialog, which the server, blacklist and setup entries run alongside
 * resetApplication. Several static switches toggled here are read back through the static getters
 * at the bottom.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.connector.datasource.DSWizDB;
import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.relational.WizDBTransaction;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.geo.Locatiety;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.cheats.StringIdsCheatHandler;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWCCustomization;
import de.brilaro.cewe.applib.core.modules.CWMCache;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UIS_WorkspaceMigrate;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation.ViewFlowVectorNavPage;
import de.brilaro.cewe.applib.core.ui.views.ViewPanelBevel;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilFaceDetection;
import de.brilaro.cewe.applib.core.utils.XTCIUtils;
import de.brilaro.cewe.applib.core.utils.googlePhotosMigration.GooglePhotosMigration;
import de.brilaro.cewe.applib.core.utils.push.FirebasePushManager;
import de.brilaro.cewe.applib.core.utils.push.TradingPartnerPushConfig;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.layout.FilterEnum;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.HardReference;
import de.brilaro.core.log.Log;
import de.brilaro.slf4jandroidlogback.Logback;

import effects.PFCSemaphore;

import io.Streams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

import std.Function;
import std.Lang;
import std.Optional;
import std.Procedure;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.implementations.DataSourceCache;
import std.services.Services;

/**
 * The {@link ViewManagementConsole} is a view, which helps for any development and configuration details. <br>
 * The model is: {@link ViewManagementConsole#createModel(UIController, Runnable)} <br>
 * <ul> <li>code - the cheatCode, or {@code null} if this entry has no codeCheat</li> <li>title</li>
 * <li>description</li> <li>action: a procecdure or a runnable see {@link
 * Action.ActionRunnable} or {@link Runnable}</li> </ul>
 */
public class ViewManagementConsole extends LinearLayout {

    /**
     * Public code of the partner-reset entry built in createModel. Codes are plain strings stored
     * on each Action and shown next to its description; numeric forms such as this one and dotted
     * forms such as "mode.live" are both used.
     */
    public static final String CODE_RESET_MCPARTNER = "1001";

    public static final String SHOW_POSITION_ON_IMAGES                   = "show.position";
    /**
     * Code of the entry that opens the cheat-code table; because this entry has a code itself, it
     * also appears as a row in that table.
     */
    private static final String CODE_CHEAD_CODES                         = "ch3atcodes";
    /**
     * Enables the scale check for cases.
     */
    public static       boolean    ENABLE_CHECK_CASES_SCALE                       = false;
    /**
     * The private constants below are the codes of individual entries, each passed as the first
     * Action argument in createModel. Entries built with a null code instead of a constant appear
     * in the console but never in the cheat-code table.
     */
    private static final String    TRUNCPACK                                      = "truncpack";
    private static final String    MODE_DEV                                       = "mode.dev";
    private static final String    MODE_LIVE                                      = "mode.live";
    private static final String    MODE_TEST                                      = "mode.test";
    private static final String    CODE_PHOTOKINA                                 = "photokina";
    private static final String    CODE_PHOTOKINA_CARD                            = "photokinacard";
    private static final String    BACKUP_PROJECTS                                = "projects.backup";
    private static final String    RESTORE_PROJECTS                               = "projects.restore";
    private static final String    CODE_MIGRATE_LEGACY                            = "1008";
    private static final String    CODE_CASES_ON                                  = "cases.on";
    private static final String    CODE_CASES_OFF                                 = "cases.off";
    private static final String    CODE_CASES_CHECK                               = "cases.check";
    private static final String    CODE_MYPHOTOS_ON                               = "cewemyphotos.on";
    private static final String    CODE_MYPHOTOS_OFF                              = "cewemyphotos.off";
    private static final String    CODE_PUSH_ON                                   = "push.on";
    private static final String    CODE_PUSH_OFF                                  = "push.off";
    private static final String    CODE_BLACKLIST_ON                              = "blacklist.on";
    private static final String    CODE_BLACKLIST_OFF                             = "blacklist.off";
    private static final String    CODE_SHOW_SCREEN_SIZE                          = "device.screen";
    private static final String    CODE_SHOW_DLGENVCHECK                          = "device.check";
    private static final String    CODE_SHOW_DLGSERVICESCHECK                     = "services.check";
    private static final String    CODE_ORDER_STATUS                              = "order.status";
    private static final String    CODE_CRASH                                     = "report.send";
    private static final String    CODE_LOGGER_FILE_MAIL                          = "logfile.send";
    private static final String    CODE_SHOW_CAMPAIGN                             = "campaign.show";
    private static final String    CODE_REMOVE_ALL_CART                           = "cart.clear";
    private static final String    CODE_ROTATE_SCREEN                             = "rotate.screen";
    private static final String    CODE_CUSTOM_COPYRIGHT                          = "customcopyright";
    private static final String    CODE_FULFILLMENT_PREVIEW_ON                    = "fulpreview.on";
    private static final String    CODE_FULFILLMENT_PREVIEW_OFF                   = "fulpreview.off";
    private static final String    CODE_HIDE_PRICES                               = "hide.prices";
    private static final String    CODE_NEW_GOOGLE_PHOTOS_SOURCE                  = "new.google";
    private static final String    CODE_DROPBOX_ON                                = "dropbox.on";
    private static final String    CODE_DROPBOX_OFF                               = "dropbox.off";
    private static final String    CODE_SMB_ON                                    = "smb.on";
    private static final String    CODE_SMB_OFF                                   = "smb.off";
    private static final String    CODE_SYNOLOGY_ON                               = "syno.on";
    private static final String    CODE_DLNA_ON                                   = "dlna.on";
    private static final String    CODE_DLNA_OFF                                  = "dlna.off";
    private static final String    CODE_SECRET_DEVMODE                            = "c3w3secret";
    private static final String    DEEPLINK_SEND                                  = "deeplink.send";
    private static final String    OBSERVE_THREADS                                = "threads.observe";
    public static final  String    ACTION_STRING_IDS                              = "string.id";
    private static final String    CODE_SHOW_PERMISSIONS                          = "showpermissions";
    private static final String    CODE_SHOW_ANDROID                              = "android";
    private static final String    EXPORT_WORKSPACE                               = "workspace.export";
    private static final String    SET_STORYBOARD_SPEED                           = "storyboard.speed";
    private static final String    ENABLE_NEW_STORYBOARD                          = "storyboard.on";
    private static final String    DISABLE_NEW_STORYBOARD                         = "storyboard.off";
    private static final String    DISABLE_DYNAMIC_HELP                           = "help.hide";
    private static final String    ENABLE_DYNAMIC_HELP                            = "help.show";
    private static final String    USE_STORE_TEST_VERSION_CHECK                   = "storeversion.test";
    private static final String    USE_STORE_CEWE_VERSION_CHECK                   = "storeversion.cewe";
    private static final String    ENABLE_FD                                      = "facedetect";
    private static final String    ENABLE_FC                                      = "facecrop";
    private static final String    RENDER_CALENDAR_STYLE_PREVIEWS                 = "calstyles.render";
    private static final String    RENDER_POSTCARD_STYLE_PREVIEWS                 = "pcstyles.render";
    private static final String    USE_ANDROID_FACE_DETECT                        = "facedetect.android";
    private static final String    ENABLE_FEATURE_CHANGE_PHOTOBOOK_SETTINGS       = "pbsettings.on";
    private static final String    SAVE_MCF_IN_DOWNLOADS                          = "mcf.generate";
    private static final String    SET_PFC_THREADS                                = "pfc.threads";
    private static final String    TOGGLE_CALENDAR_OVERVIEW                       = "caloverview.o";
    private static final String    GLOBALLY_USE_NEW_EDITOR                        = "editor.new";
    private static final String    ENABLE_NEW_STYLES                              = "newstyles.on";
    private static final String    DISABLE_NEW_STYLES                             = "newstyles.off";
    private static final String    REFINEMENT_TEST                                = "allfons.o";
    /**
     * Public code of the styles test entry; that entry forwards the argument string it receives
     * unchanged to the sStylesTest hook.
     */
    public static final  String    ACTION_TEST_STYLES_PREFIX                      = "styles.test";
    public static final  String    ACTION_TEST_CARD_STYLES                        = "cards.test";
    private static final String    TOGGLE_APM2019                                 = "apm2019.o";
    private static final String    BENCH_WIZDB_FILTER                             = "bench_wizdb_filter";
    private static final String    BENCH_LAYOUTLOAD                               = "bench_layout_load";
    private static final String    TOGGLE_PPM_MCF_EXPORT                          = "ppm.export.mcf";
    private static final String    TOGGLE_MAIC_DEBUG                              = "maic.debug.o";
    private static final String    LOG_DATA_USAGE                                 = "data.log";
    public static final  String    DEACTIVATE_CMP_ADVERTISEMENT                   = "cmp_ad.off";
    private static final String    OMNITURE_FILTER_DEBUG                          = "omniture.debug";
    private static final String    SHOW_DESIGN_ID                                 = "showdesignids.o";
    private static final String    TOGGLE_EVENTS_ON                               = "events.o";
    private static final String    TOGGLE_PHOTOS_MAT                              = "mat.o";
    private static final String    USE_UNICODE_RANGE_FOR_BITMAP_FALLBACK          = "unicode.on";
    /**
     * Opaque ARGB colour (alpha byte 0xff) used as the bevel colour of every entry panel that
     * addEntry builds.
     */
    static final         int       COLOR_BORDER                                   = 0xff79bfe9;
    /**
     * Process-wide switches flipped by the face detection, face crop, photobook settings and MCF
     * entries and read through the static getters at the end of the class. They are not written to
     * any configuration, so each new process starts with false again.
     */
    protected static     boolean   mEnableFD                                      = false;
    protected static     boolean   mEnableFC                                      = false;
    protected static     boolean   mEnableFeatureChangePhotobookSettings          = false;
    protected static     boolean   mEnableSaveMCFInDownloads                      = false;
    /**
     * Entries the view currently shows; assigned only by setModel and walked by rebuild to create
     * one panel per entry.
     */
    private              List<Action> mActions;
    public static boolean sTestDesignStyles = false;

    /**
     * Optional hooks installed from outside this class; each is null until assigned. createModel
     * adds the MAIC events entry only when sToggleMaicEvents is set at the time of the call, and
     * the two style test entries check their hook before calling it.
     */
    public static Procedure<UIController> sToggleMaicEvents = null;
    public static Services.Procedure2<UIController, String> sCardStylesTest = null;
    public static Services.Procedure2<UIController, String> sStylesTest     = null;
    public static Procedure <Context> sRenderCalendarStyles  = null;
    public static Procedure<UIController> sRenderPostcardStyles = null;
    public static Procedure<UIController> sClearDownloadableResources = null;

    /**
     * Creates an empty console; entries appear only after setModel supplies a list.
     */
    public ViewManagementConsole(final Context ctx) {
        super(ctx);
    }

    /**
     * Builds the full list of entries in display order; both the console panels and the cheat-code
     * table follow this order. Each callback captures controller, context and closeAction.
     * closeAction is run by the live, test and dev server entries, the two blacklist entries and
     * the demo setup routine to close the hosting dialog; showAsDialog supplies one that dismisses
     * it.
     */
    public static List<Action> createModel(final UIController controller, final Runnable closeAction) {
        List<Action> actions = new ArrayList<>();
        // Read once so every callback reuses the same context; several entries later resolve it to
        // the hosting activity to redeliver a configuration change to its views.
        final Context context = controller.getContext();

        actions.add(new Action(SHOW_POSITION_ON_IMAGES, "Toggle Image Positions", "If enabled, shows the position of an image inside the adapter.", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                // Same toggle pattern as several later entries: read the current flag, write its
                // inverse, then commit. A failed commit is only logged, so the toast and the view
                // refresh still run with the in-memory value.
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
                boolean showImagePosition = !configuration.getPhotoworldConfiguration().showImagePosition();
                configuration.getPhotoworldConfiguration().setShowImagePositions(showImagePosition);
                try {
                    configuration.commit();
                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error("Error executing cheat", e);
                }
                // Message chosen from the value just written, e.g. turning positions on gives
                // "Positions on Images are now visible".
                String msg = "";
                if (showImagePosition) {
                    msg = "Positions on Images are now visible";
                } else {
                    msg = "Positions on Images are now hidden";
                }
                Toast.makeText(controller.getContext(), msg, Toast.LENGTH_SHORT).show();
                // Redelivers the current configuration to the whole view tree of the hosting
                // activity so views can re-read the changed flag without an app restart. It relies
                // on contextToActivity resolving context to an activity that has a window.
                UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
            }
        }));


        // A null code keeps this entry out of the cheat-code table while it still shows in the
        // console.
        actions.add(new Action(null, "Configuration", "View and change the global configuration.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                ViewDeveloperConfigEditor.showAsDialog(controller.getContext(), controller.getCEWE().getModule(CWMConfiguration.class));
            }
        }));
        actions.add(new Action(CODE_CHEAD_CODES, "Cheat-Codes", "Show all available cheat codes.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                // Hands over the same list createModel is still filling. The callback runs only
                // after createModel has returned, so the table then lists every coded entry,
                // including those added after this one.
                showCheatCodes(controller.getContext(), actions);
            }
        }));
        actions.add(new Action(CODE_HIDE_PRICES, "Toggle hide prices", "Hides all prices for Screenshots, etc.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
                // Flips the hidden-prices flag; the toast text is built from the value just
                // written, e.g. true gives "Prices are now hidden".
                boolean areHidden = !configuration.getPhotoworldConfiguration().arePricesHidden();
                configuration.getPhotoworldConfiguration().setPricesHidden(areHidden);
                Toast.makeText(controller.getContext(), "Prices are now " + (areHidden ? "hidden" : "visible"), Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(CODE_NEW_GOOGLE_PHOTOS_SOURCE, "Toggle new Photosource", "Activates the new experimental source", new Action.ActionRunnable() {
            @Override
            public void run(final String cheat) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
                boolean enable = !configuration.getPhotoworldConfiguration().isNewGoogleSourceEnabled();
                configuration.getPhotoworldConfiguration().setNewGoogleSourceEnabled(enable);
                // The boolean is concatenated directly, so the toast ends in "now true" or "now
                // false".
                Toast.makeText(controller.getContext(), "Google Photosource toggled. now " + enable, Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(CODE_CASES_CHECK, "CASES_CHECK", "Check scaling of cases", new Runnable() {
            @Override
            public void run() {
                // Sets the public static scale-check flag to true; no entry in this list sets it
                // back, so it stays on for the rest of the process.
                ENABLE_CHECK_CASES_SCALE = true;
                Toast.makeText(controller.getContext(), "Scale check is on", Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(CODE_CASES_ON, "CASES_ON", "Show mobilecases", new Runnable() {
            @Override
            public void run() {
                // When mobile cases are already enabled, this only reports whether the current
                // article provider actually offers MobileCase articles; when disabled, it enables
                // them and refreshes the views.
                if (controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().isMobileCasesEnabled()) {
                    boolean isInFlowMobileCaseCategory = true;
                    try {
                        isInFlowMobileCaseCategory = controller
                                .getCEWE().getModule(CWMResources.class)
                                .getFactory()
                                .getArticleProvider()
                                .getArticles(ArticleCategory.MobileCase)
                                .size() > 0;
                    } catch (Throwable e) {
                        // Any failure while reaching the article provider, including runtime
                        // errors, counts as "no mobile case articles", so the user sees the
                        // partner message instead of a crash.
                        isInFlowMobileCaseCategory = false;
                    }
                    if (isInFlowMobileCaseCategory) {
                        Toast.makeText(controller.getContext(), "already shown", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(controller.getContext(), "active but trading partner has no mobile cases", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Enabling happens only from the disabled state, and the view refresh follows
                    // so the new category can appear at once.
                    controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setMobileCasesEnabled(true);
                    Toast.makeText(controller.getContext(), "now showing mobilecases", Toast.LENGTH_SHORT).show();
                    UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
                }
            }
        }));
        actions.add(new Action(REFINEMENT_TEST, "Refinement fonts unlock", "Unlocks all fonttypes and sizes for pb-refinement", new Runnable() {
            @Override
            public void run() {
                // Flips the refinement font test flag; both branches refresh the view tree so the
                // offered fonts are rebuilt from the new state.
                if (controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().isRefinementFontTestEnabled()) {
                    controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setRefinementFontTestEnabled(false);
                    Toast.makeText(controller.getContext(), "Refineable fonts reduced to whitelist", Toast.LENGTH_SHORT).show();
                    UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
                } else {
                    controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setRefinementFontTestEnabled(true);
                    Toast.makeText(controller.getContext(), "All fonts unlocked for refinement", Toast.LENGTH_SHORT).show();
                    UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
                }
            }
        }));
        actions.add(new Action(CODE_CASES_OFF, "CASES_OFF", "Hide mobilecases", new Runnable() {
            @Override
            public void run() {
                // Mirror of the CASES_ON entry: disables and refreshes only when cases are
                // currently enabled, otherwise just reports that they are hidden.
                if ( controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().isMobileCasesEnabled()) {
                    controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setMobileCasesEnabled(false);
                    Toast.makeText(controller.getContext(), "mobilecases are now hidden", Toast.LENGTH_SHORT).show();
                    UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
                } else {
                    Toast.makeText(controller.getContext(), "already hidden", Toast.LENGTH_SHORT).show();
                }
            }
        }));
        actions.add(new Action(TOGGLE_MAIC_DEBUG, "TOGGLE_MAIC_DEBUG", "Toggle MAIC debug infos", new Runnable() {
            @Override
            public void run() {
                // Stored in the default shared preferences of the application context under a
                // fixed key, separate from the module configuration the other toggles use.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                boolean maicDebugInfosEnabled = prefs.getBoolean("MAIC_DEBUG_INFOS_ENABLED", false);
                // commit writes synchronously on the calling thread, so the value is on disk
                // before the toast appears; the toast shows the inverted value that was written.
                prefs.edit().putBoolean("MAIC_DEBUG_INFOS_ENABLED", !maicDebugInfosEnabled).commit();
                Toast.makeText(context, "MAIC debug infos set to: " + !maicDebugInfosEnabled, Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(CODE_ORDER_STATUS, "Toggle show order status", "Show order status in sidemenu", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
                boolean enable = !configuration.getPhotoworldConfiguration().isOrderStatusQueryEnabled();
                configuration.getPhotoworldConfiguration().setOrderStatusQueryEnabled(enable);
                Toast.makeText(controller.getContext(), (enable ? "Order status added to sidemenu" : "Order status removed from sidemenu"), Toast.LENGTH_SHORT).show();
                UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
            }
        }));
        actions.add(new Action(CODE_REMOVE_ALL_CART, "Clear cart", "Remove all elements on cart", new Action.ActionRunnable() {
            @Override
            public void run(String args) {
                // Runs the cart removal returned by ManagementTools through the future manager of
                // this context. The toast is raised from the onCompleted callback rather than
                // right after this chain, so it waits for the removal to complete.
                DefaultFutureManager
                        .getInstance(context)
                        .prepare(new ManagementTools(controller).removeAllCart())
                        .attach()
                        .addCallback(new PostFutureCallback<Object>() {
                            @Override
                            protected void onCompleted(Object result) {
                                Toast.makeText(controller.getContext(), "Cart empty!", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }));
        actions.add(new Action(CODE_CRASH, "Crash", "Provokes a crash right now.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                // Thrown from inside the click handler that runs the entry; nothing between the
                // Execute button and this line catches it, so it leaves the handler uncaught.
                throw new RuntimeException("Forced crash by user");
            }
        }));
        actions.add(new Action(ACTION_STRING_IDS, "Shows ids instead of strings or reverts this", "Shows ids instead of strings or reverts this", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                // toggle returns the state after switching, which picks the toast text.
                boolean enabled = StringIdsCheatHandler.getRegisteredInstance(context).toggle(context);
                Toast.makeText(controller.getContext(), enabled ? "now showing IDs" : "reverted to show strings", Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(CODE_ROTATE_SCREEN, "ROTATE_SCREEN", "Enables screen rotation.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                CWCCustomization customization = controller.getCEWE().getModule(CWMCustomization.class).getConfiguration();
                boolean isScreenRotatable = !customization.isScreenRotatable();
                customization.setScreenRotatable(isScreenRotatable);
                Toast.makeText(controller.getContext(), (isScreenRotatable ? "switched to rotatable orientation" : "switched to fixed orientation"), Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(CODE_CUSTOM_COPYRIGHT, "COPY_CUSTOM_COPYRIGHT", "Enables custom copyright svg.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                CWCCustomization customization = controller.getCEWE().getModule(CWMCustomization.class).getConfiguration();
                boolean copyCustomCopyright = !customization.isCopyCustomCopyright();
                customization.setCopyCustomCopyright(copyCustomCopyright);
                Toast.makeText(controller.getContext(), (copyCustomCopyright ? "switched to custom copyright" : "switched to default copyright"), Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(MODE_LIVE, "Mode Live Server", "Set the configuration so that live server orderport01 is used", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {

                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);

                CWCXTCIService service = new CWCXTCIService(configuration.getConfiguration());
                // Counts as already live only when the stored server data is live and no DLP
                // server override is set; a live server with a leftover override takes the else
                // branch so the override gets cleared.
                if (service.getXTCIServerData().isLive() && configuration.getPhotoworldConfiguration().getDlpServer() == null) {
                    Toast.makeText(controller.getContext(), "already on live server", Toast.LENGTH_SHORT).show();
                } else {
                    // Writes live server data, clears both overrides, then commits before the
                    // reset so the change is on disk when the application reloads. A commit
                    // failure aborts the switch with a RuntimeException before any reset.
                    service.setXTCIServerData(XTCIServerData.createLive());
                    // unset overrides
                    configuration.getPhotoworldConfiguration().setDlpServer(null);
                    configuration.getPhotoworldConfiguration().setCmpApiUrlOverride(null);

                    try {
                        configuration.commit();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    // Reset runs first, then closeAction dismisses the console dialog; the toast
                    // uses the controller context after both.
                    controller.resetApplication();
                    closeAction.run();
                    Toast.makeText(controller.getContext(), "switched to live server", Toast.LENGTH_SHORT).show();
                }
            }
        }));
        // Switches to the named server without checking the current one and without closing the
        // console; the server data comes from XTCIUtils using the controller context, and commit
        // precedes the reset.
        actions.add(new Action("txtci01", "txtci01", "Use txtci01", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);

                CWCXTCIService service = new CWCXTCIService(configuration.getConfiguration());
                service.setXTCIServerData(XTCIUtils.createTxtci01(controller.getContext()));

                try {
                    configuration.commit();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                controller.resetApplication();
            }
        }));
        // Same steps as the txtci01 entry, using the txtci02 server data.
        actions.add(new Action("txtci02", "txtci02", "Use txtci02", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);

                CWCXTCIService service = new CWCXTCIService(configuration.getConfiguration());
                service.setXTCIServerData(XTCIUtils.createTxtci02(controller.getContext()));

                try {
                    configuration.commit();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                controller.resetApplication();
            }
        }));
        actions.add(new Action(MODE_TEST, "Mode Test Server", "Set the configuration so that test server orderporttest is used", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);

                CWCXTCIService service = new CWCXTCIService(configuration.getConfiguration());
                // Only a test server counts as already selected; any other server, dev included,
                // is replaced.
                if (service.getXTCIServerData().isTest()) {
                    Toast.makeText(controller.getContext(), "already on test server", Toast.LENGTH_SHORT).show();
                } else {
                    service.setXTCIServerData(XTCIServerData.createTest());

                    // DLP and CMP overrides are set only when no DLP override exists yet, so an
                    // override chosen earlier is kept. The commit call sits inside this branch.
                    if (configuration.getPhotoworldConfiguration().getDlpServer() == null) {
                        configuration.getPhotoworldConfiguration().setDlpServer("https://dlp-test.example/web/70000000/dlp/api/");
                        configuration.getPhotoworldConfiguration().setCmpApiUrlOverride("https://cmp-test.example/api/2.0/api");
                        try {
                            configuration.commit();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    controller.resetApplication();
                    closeAction.run();
                    Toast.makeText(controller.getContext(), "switched to test server", Toast.LENGTH_SHORT).show();
                }
            }
        }));
        actions.add(new Action(MODE_DEV, "Mode Dev Server", "Set the configuration so that dev server orderporttest02 is used", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);

                CWCXTCIService service = new CWCXTCIService(configuration.getConfiguration());
                // Same flow as the test entry but checking isDev; the DLP and CMP override values
                // written are the same ones used for the test server.
                if (service.getXTCIServerData().isDev()) {
                    Toast.makeText(controller.getContext(), "already on dev server", Toast.LENGTH_SHORT).show();
                } else {
                    service.setXTCIServerData(XTCIServerData.createDev());

                    if (configuration.getPhotoworldConfiguration().getDlpServer() == null) {
                        configuration.getPhotoworldConfiguration().setDlpServer("https://dlp-test.example/web/70000000/dlp/api/");
                        configuration.getPhotoworldConfiguration().setCmpApiUrlOverride("https://cmp-test.example/api/2.0/api");
                        try {
                            configuration.commit();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    controller.resetApplication();
                    closeAction.run();
                    Toast.makeText(controller.getContext(), "switched to dev server", Toast.LENGTH_SHORT).show();
                }
            }
        }));
        actions.add(new Action(CODE_SHOW_DLGENVCHECK, "Check environment", "Show a dialog with the environment information.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                (new ManagementTools(controller)).checkEnvironment();
            }
        }));
        actions.add(new Action(CODE_SHOW_DLGSERVICESCHECK, "Check services", "Show a dialog with the services information (Picasa, Dropbox, etc.).", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                (new ManagementTools(controller)).checkServices();
            }
        }));
        actions.add(new Action(CODE_SHOW_SCREEN_SIZE, "Screen Info", "Shows screen size, density and its type", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                // The message body is whatever UIProperties.GetDebugScreenSize builds from the
                // controller context.
                Dlg.showMessage(
                        controller.getContext(),
                        "Screen Information",
                        UIProperties.GetDebugScreenSize(controller.getContext()));
            }
        }));

        // Benchmarks a relational query on the resource repository: a background task selects the
        // id of each layout whose page type column equals "fullcover", prints the number of hits
        // and measures the elapsed time. The lambda matches ActionRunnable, so s receives the
        // argument string.
        actions.add(new Action(BENCH_WIZDB_FILTER, "bench wiz db filter", "benches the relational wiz db stuff", s -> {
            // Local result holder; duration is kept in milliseconds and toString prints it in
            // whole seconds.
            class Stats {

                long duration;
                long layouts;

                @Override
                public String toString() {
                    // Integer division truncates, e.g. 2500 ms prints as "2sec" and 999 ms as
                    // "0sec".
                    return "duration: " + duration / 1000 + "sec\n" +
                            "layouts: " + layouts + "\n";
                }
            }

            Task task = Task.create(Exec.inBackground(), () -> {
                long time = System.currentTimeMillis();
                CWMResources resources = controller.getCEWE().getModule(CWMResources.class);
                // The query runs inside one resource transaction at the default isolation level;
                // assertOk is applied to its result before the elapsed time is taken.
                resources.getFactory().getResources().execute(DataSource.IsolationLevel.Default, tx -> {
                    try {
                        // The IOException from the query is rethrown unchecked so it can leave the
                        // transaction callback.
                        WizDBTransaction wizDbTx = tx.getAbstraction(DSWizDB.class).get().getTransaction();
                        // Builds select from "layouts" where the PageType column is "fullcover"
                        // and maps each row to its "id" string.
                        final List<String> ids = wizDbTx.query(wizDbTx.select().from("layouts").where(FilterEnum.PageType.getName()).is("fullcover"), entry -> entry.getString("id"));
                        Lang.println("found {} results", ids.size());
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return Result.none();
                }).assertOk();

                Stats stats = new Stats();
                // Wall-clock milliseconds from before the transaction until after it returned.
                stats.duration = (System.currentTimeMillis() - time);
                stats.layouts = 100;
                return Result.ok(stats);
            });
            // whenDone runs on the main executor so the dialog can be shown; the message is the
            // string form of the whole Result.
            task.whenDone(Exec.inMain(), (Function<Result, Result>) result -> {
                Dlg.showMessage(controller.getContext(), result.toString());
                return Result.none();
            });

            // Shows a non-cancelable progress dialog bound to the task; the result message arrives
            // from the whenDone handler registered above.
            Dlg.showTask(controller.getContext(), Optional.some("benching wiz layout read"), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);
        }));

        // Benchmarks raw reads: the same layout path is read 100 times from the resource data
        // source and each stream is copied into a NullOutputStream, so only reading and transfer
        // are timed and no data is kept.
        actions.add(new Action(BENCH_LAYOUTLOAD, "bench layout", "benches a layout load", s -> {
            class Stats {

                long duration;
                long layouts;

                @Override
                public String toString() {
                    return "duration: " + duration / 1000 + "sec\n" +
                            "layouts: " + layouts + "\n";
                }
            }

            Task task = Task.create(Exec.inBackground(), () -> {

                WIZDataSource ds = controller.getCEWE().getModule(CWMResources.class).getFactory().getResources();

                long time = System.currentTimeMillis();
                // Fixed 100 iterations, the same number reported as layouts; e.g. 5000 ms in total
                // prints "5sec" for 100 reads.
                for (int i = 0; i < 100; i++) {
                    // Path.parse(...).get() unwraps the parsed path; the read callback drains the
                    // stream fully and wraps the transfer result in Result.ok, and assertOk is
                    // applied to each read before the next one.
                    DS.read(ds, Path.parse("/cw/layouts/cover_schema_portrait_032").get(), inputStream -> Result.ok(Streams.transfer(inputStream, new Streams.NullOutputStream())))
                            .assertOk();
                }

                Stats stats = new Stats();
                stats.duration = (System.currentTimeMillis() - time);
                stats.layouts = 100;
                return Result.ok(stats);
            });
            task.whenDone(Exec.inMain(), (Function<Result, Result>) result -> {
                Dlg.showMessage(controller.getContext(), result.toString());
                return Result.none();
            });

            Dlg.showTask(controller.getContext(), Optional.some("benching wiz layout read"), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);

        }));

        // Result holder for the truncpack entry: size in bytes and duration in milliseconds.
        // toString converts size to MiB, e.g. 5,242,880 bytes gives 5.0MiB, and duration to whole
        // seconds by integer division.
        class Stats {

            public long size;
            public long duration;

            @Override
            public String toString() {
                return "duration: " + duration / 1000 + "sec\n" +
                        "size: " + ((size / 1024.0f) / 1024.0f) + "MiB\n";

            }
        }

        actions.add(new Action(TRUNCPACK, TRUNCPACK, "truncates and repacks the resource repository", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {

                // Background task with Float progress; its context ctx is handed to truncpack so
                // the repack can report progress to the dialog.
                TaskWithProgress<Stats, Float> progress = TaskWithProgress.create(Exec.inBackground(), Float.class, ctx -> {

                    Wiz resources = controller.getCEWE().getModule(CWMResources.class).getFactory().getResources().getWiz();
                    long time = System.currentTimeMillis();
                    try {
                        // An IOException ends the task with a failed result built by DSErr.auto
                        // instead of throwing, so whenDone still runs and shows the outcome.
                        resources.truncpack(ctx);
                    } catch (IOException e) {
                        return AsyncErr.failed(DSErr.auto(e));
                    }
                    Stats stats = new Stats();
                    stats.duration = (System.currentTimeMillis() - time);
                    // Size is read after truncpack returns, so it is the repository size after
                    // repacking.
                    stats.size = resources.getSize();
                    return Result.ok(stats);
                });

                progress.whenDone(Exec.inMain(), result -> {
                    Dlg.showMessage(controller.getContext(), result.toString());
                    return Result.none();
                });

                // Non-cancelable progress dialog bound to the task; the result dialog comes from
                // the whenDone handler above.
                Dlg.showTaskWithProgress(controller.getContext(), Optional.some("truncpacking"), ViewProgressTaskList.TaskType.NOT_CANCELABLE, progress);
            }
        }));

        actions.add(new Action(CODE_FULFILLMENT_PREVIEW_ON, "FULFILLMENT_PREVIEW_ON", "Enables the Fulfillment Preview", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                // Sets the fulfillment preview flag directly and shows no feedback; the OFF entry
                // below writes false.
                controller.getCEWE().getModule(CWMCustomization.class).getConfiguration().setFulFillmentPreviewEnabled(true);
            }
        }));
        actions.add(new Action(CODE_FULFILLMENT_PREVIEW_OFF, "FULFILLMENT_PREVIEW_OFF", "Disables the Fulfillment Preview", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                controller.getCEWE().getModule(CWMCustomization.class).getConfiguration().setFulFillmentPreviewEnabled(false);
            }
        }));
        actions.add(new Action(CODE_PUSH_ON, "PUSH_ON", "Register app on Push Service by sending Push-ID per XTCI Session Request", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {

                // If force push is already on, nothing changes. Otherwise the toast tells whether
                // the regular push service was already enabled, so the user learns whether this
                // step also turned push on.
                if (controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().getForcePush()) {
                    Toast.makeText(controller.getContext(), "already enabled", Toast.LENGTH_SHORT).show();
                } else {
                    if (FirebasePushManager.isPushServiceEnabled(context)) {
                        Toast.makeText(controller.getContext(), "Force push enabled", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(controller.getContext(), "Force push and push enabled", Toast.LENGTH_SHORT).show();
                    }
                    controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setForcePush(true);
                    // The cached push configuration is cleared before initPush, so the
                    // re-initialisation starts from the updated force push flag.
                    TradingPartnerPushConfig.clearHpPushCache();
                    TradingPartnerPushConfig.initPush(context);
                    // do not restart, just dispatch a configuration change
                    UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
                }
            }
        }));
        actions.add(new Action(CODE_PUSH_OFF, "PUSH_OFF", "Disable sending Push-ID per XTCI Session Request", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                // Acts only when force push is on; the toast is raised before the flag is cleared
                // and push is re-initialised.
                if (controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().getForcePush()) {
                    Toast.makeText(controller.getContext(), "Force push disabled", Toast.LENGTH_SHORT).show();
                    controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setForcePush(false);
                    TradingPartnerPushConfig.clearHpPushCache();
                    TradingPartnerPushConfig.initPush(context);
                    // do not restart, just dispatch a configuration change
                    UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
                } else {
                    Toast.makeText(controller.getContext(), "already disabled", Toast.LENGTH_SHORT).show();
                }
            }
        }));
        actions.add(new Action(CODE_BLACKLIST_ON, "BLACKLIST_ON", "Enables the Blacklist, blocking the default Articles", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                final CWConfigAbstraction cfg = controller.getCEWE().getModule(CWMConfiguration.class).getConfigurationAbstraction();
                // The default list of deactivated articles comes from the customization; when it
                // is null the entry does nothing and shows no message.
                final String deactivatedArticles = controller.getCEWE().getModule(CWMCustomization.class).getCustomization().getDefaultDeactivatedArticles();
                if (deactivatedArticles != null) {
                    // Writes the list into the "deactivatedArticles" configuration entry; the
                    // console is closed before the application reset here.
                    cfg.getEntry("deactivatedArticles").setValue(deactivatedArticles);
                    // Make sure changes are applied!
                    closeAction.run();
                    controller.resetApplication();
                }
            }
        }));
        actions.add(new Action(CODE_BLACKLIST_OFF, "BLACKLIST_OFF", "Removes all currently blocked Articles from the Blacklist", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                final CWConfigAbstraction cfg = controller.getCEWE().getModule(CWMConfiguration.class).getConfigurationAbstraction();
                // Writes "0" as the entry value and commits it before the console closes and the
                // application resets.
                cfg.getEntry("deactivatedArticles").setValue("0");
                cfg.commit();
                // Make sure changes are applied!
                closeAction.run();
                controller.resetApplication();
            }
        }));
        actions.add(new Action(CODE_SHOW_CAMPAIGN, "CampaignCheckpoints Information", "Show the campaign information", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                (new ManagementTools(controller)).showCampaignInfo();
            }
        }));
        actions.add(new Action(CODE_LOGGER_FILE_MAIL, "Logger: Remote", "Send the log file by email", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                // runOnce supplies the Logback service; only the first log file returned is
                // attached. With an empty log list nothing is shown at all, and with a null or
                // missing first file a "no log file" toast appears.
                Services.runOnce(controller, Logback.class, (logback) -> {
                    List<File> paths = logback.getLogs();
                    if (paths.size() > 0) {
                        File path = paths.get(0);
                        if (path != null && path.exists()) {
                            // ACTION_SEND intent with a plain-text type; the body text is the
                            // build description from the app specifics.
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "log file - ");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppLibSpecificsFactory.getAppSpecifics().getBuild().toString());
                            Environment.getExternalStorageDirectory();
                            // FileProvider needs an authority that matches a provider declared in
                            // the manifest, here the package name plus ".provider"; the file must
                            // also lie in a path that provider exposes, or getUriForFile throws
                            // IllegalArgumentException.
                            Uri uri = FileProvider.getUriForFile(controller.getContext(),
                                    controller.getContext().getApplicationContext().getPackageName() + ".provider", path);
                            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                            // Grants the app picked in the chooser temporary read access to the
                            // content URI; without it the receiver could not open the attachment.
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            controller.getContext().startActivity(Intent.createChooser(emailIntent, "Send email..."));
                        } else {
                            Toast.makeText(controller.getContext(), "no log file", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }));
        actions.add(new Action(CODE_SECRET_DEVMODE, "Developer Mode", "Toggles between developer Mode and normal Mode.", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
                // Inverts development mode and commits; a commit failure is logged and the toast
                // still reports the new value.
                boolean isDevelopmentMode = configuration.getPhotoworldConfiguration().isDevelopmentMode();
                configuration.getPhotoworldConfiguration().setDevelopmentMode(!isDevelopmentMode);
                try {
                    configuration.commit();
                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error("Error executing cheat", e);
                }
                Toast.makeText(controller.getContext(), "Dev Mode is set to: " + !isDevelopmentMode, Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(CODE_RESET_MCPARTNER, "Reset partner", "Shortcut to 'SETUP_COMPLETE_FLAG=false' and reload.", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                // Delegates to UtilPartnerSelection.resetPartner with the controller context; the
                // console is not closed here.
                UtilPartnerSelection.resetPartner(controller.getContext());
            }
        }));
        actions.add(new Action(null, "Reload", "Reloads all ModuleManagers (App, CW, Activity) which is logical equal to a user driven App restart.",
                new Action.ActionRunnable() {
                    @Override
                    public void run(final String ignored) {
                        // Resets the application without running closeAction, so the console stays
                        // as it is.
                        controller.resetApplication();
                    }
                }));
        actions.add(new Action(null, "Save", "Saves the current configuration. This happens usually automatically.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                try {
                    // Commit failures surface as a RuntimeException thrown out of the click
                    // handler.
                    controller.getCEWE().getModule(CWMConfiguration.class).commit();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }));
        actions.add(new Action(BACKUP_PROJECTS, "Backup Projects", "Backups the current 'my cewe projects'-folder into a zip-file at the same location.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                (new ManagementTools(controller)).backupMyCeweProjects();
            }
        }));
        actions.add(new Action(RESTORE_PROJECTS, "Restore Projects", "Restore the current 'my cewe projects'-folder from a zip-file to the directory.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                (new ManagementTools(controller)).restoreMyCeweProjects();
            }
        }));
        actions.add(new Action(null, "Remove Projects", "Deletes all projects in the the current 'my cewe projects'-folder.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                (new ManagementTools(controller)).deleteAllCeweProjects();
            }
        }));
        actions.add(new Action(null, "Location", "Show a dialog with your net and GPS location", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                Locatiety.showLocation(controller.getContext());
            }
        }));
        actions.add(new Action(CODE_MIGRATE_LEGACY, "Migrate Legacy", "Invokes the migration for legacy projects contained in 'My CEWE projects' into the current workspace", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                // Empty raw list handed to the migration screen as its list of references.
                final List refs = new ArrayList<>();

                // The screen is created by the lambda given to setGoingForward, which reads the
                // setup module and the current workspace when it runs.
                controller.setGoingForward(() -> new UIS_WorkspaceMigrate(
                        controller,
                        controller.getCEWE().getModule(CWMSetup.class),
                        controller.getCEWE().getModule(AbsCWMWorkspace.class).getWorkspace(),
                        refs));
            }
        }));

        actions.add(new Action(CODE_PHOTOKINA, "Photokina Setup", "Does a lot of stuff to setup a photokina configuration, e.g. restores projects, set keyaccount, user, coupon code, clears cache, clears cart, sSPENJustScreenRes = true", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                CWConfigAbstraction config = controller.getCEWE().getModule(CWMConfiguration.class).getConfiguration();

                // Removes four greenbox settings from the configuration before the shared demo
                // routine runs with a fixed key account number.
                config.remove("PHOTOKINA_GREENBOX_URI");
                config.remove("PHOTOKINA_GREENBOX_PWD");
                config.remove("PHOTOKINA_GREENBOX_USR");
                config.remove("PHOTOKINA_GREENBOX_UNC");

                doPhotokinaAction(controller, closeAction, 10422);
            }
        }));

        actions.add(new Action(null, "Clear caches of VFS", "Clears the caches of all supported VFS implementations (typically remote VFS).", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                // The VFS pool cache is optional; it is cleared only when present.
                Optional<DataSource> dataSource = (controller.getApplication()).getVFSPool().getCache();
                if (dataSource.isPresent()) {
                    DataSourceCache.clear(dataSource.get());
                }
            }
        }));
        actions.add(new Action(null, "Logout VFS", "Logouts of all supported VFS implementations (typically remote VFS).", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                for (DataSource dataSource : (controller.getApplication()).getVFSPool().getDataSources()) {
                    // Data sources without a DSLogout abstraction are passed over by ifOk, and
                    // transaction errors are logged instead of thrown, so one failing source does
                    // not stop the loop.
                    dataSource.execute(DataSource.IsolationLevel.None, tx -> tx.getAbstraction(DSLogout.class).ifOk(DSLogout::logout)).logErr();
                }
            }
        }));
        actions.add(new Action(null, "Deeplink", "Show deeplink info.", new Action.ActionRunnable() {
            @Override
            public void run(final String ignored) {
                Intent intent = controller.getContext().getIntent();
                // Only an intent with ACTION_VIEW counts as a deeplink and its data URI is shown;
                // a missing intent or any other action gives the hint text.
                String msg = intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
                        ? "Deeplink: " + intent.getData()
                        : "There is no deeplink data! If you want to test it, goto http://www.vendor.example/test/link.html";
                Dlg.showMessage(controller.getContext(), msg);
            }
        }));
        actions.add(new Action(SET_STORYBOARD_SPEED, "Set storyboard speed", "Set the storyboard delay! A value of 1 means fulls speed. Increasing the value increases the delay. Standard-Value = 5", new Runnable() {
            @Override
            public void run() {
                // The speed dialog belongs to ViewFlowVectorNavPage; this entry only opens it with
                // the controller context.
                ViewFlowVectorNavPage.showSetSpeedDialog(controller.getContext());
            }
        }));
        actions.add(new Action(CODE_SHOW_PERMISSIONS, "Show permissions", "Shows the permissions the app needs!", new Runnable() {
            @Override
            public void run() {
                Context ctx = controller.getContext();
                // Resolves every permission requested by the app's own package through
                // getPermissionsForPackage.
                Iterable<PermissionInfo> permissions = getPermissionsForPackage(ctx.getPackageManager(), ctx.getPackageName());
                StringBuilder sb = new StringBuilder();
                for (PermissionInfo permissionInfo : permissions) {
                    // Appends each PermissionInfo's toString followed by a blank line; an empty
                    // result gives an empty dialog body.
                    sb.append(permissionInfo.toString() + "\n\n");
                }
                Dlg.showMessage(ctx, "Permissions", sb.toString());
            }
        }));
        actions.add(new Action(CODE_SHOW_ANDROID, "Show Android info", "Show android version", new Runnable() {
            @Override
            public void run() {
                Dlg.showMessage(controller.getContext(), "Android API level: " + Build.VERSION.SDK_INT);
            }
        }));
        actions.add(new Action(ENABLE_NEW_STORYBOARD, "Enable fancy storyboard", "Enable fancy storyboard", new Runnable() {
            @Override
            public void run() {
                // The fancy storyboard flag lives in the customization configuration; the disable
                // entry below writes false.
                controller.getCEWE().getModule(CWMCustomization.class).getConfiguration().setFancyStoryboardEnabled(true);
                Toast.makeText(controller.getContext(), "Storyboard enabled", Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(DISABLE_NEW_STORYBOARD, "Disable fancy storyboard", "Disable fancy storyboard", new Runnable() {
            @Override
            public void run() {
                controller.getCEWE().getModule(CWMCustomization.class).getConfiguration().setFancyStoryboardEnabled(false);
                Toast.makeText(controller.getContext(), "Storyboard disabled", Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(EXPORT_WORKSPACE, "Export and send workspace to devs", "Backups the current 'my cewe projects'-folder into a zip-file at the same location and sends it to the developers.", new Runnable() {
            @Override
            public void run() {
                (new ManagementTools(controller)).prepareProjectDirsZipForCrashReport();
            }
        }));
        actions.add(new Action(OBSERVE_THREADS, "Observe threads for lock", "Oberserves the main-thread for a potential deadlock.", new Runnable() {
            @Override
            public void run() {
                // Starts the main-thread observer from a task submitted to GCD under the name
                // "observing" instead of from the click handler itself.
                GCD.submit("observing", new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        ThreadObserver2.getInstance().startObserving(context);
                        return null;
                    }
                });
            }
        }));
        actions.add(new Action(ENABLE_DYNAMIC_HELP, "Enable dynamic help", "Enables the dynamic help.", new Runnable() {
            @Override
            public void run() {
                // Public static flag on UIS_Editor, set directly and not persisted; the next entry
                // clears it.
                UIS_Editor.DEBUG_DYNAMIC_HELP = true;
            }
        }));
        actions.add(new Action(DISABLE_DYNAMIC_HELP, "Disable dynamic help", "Disables the dynamic help.", new Runnable() {
            @Override
            public void run() {
                UIS_Editor.DEBUG_DYNAMIC_HELP = false;
            }
        }));
        actions.add(new Action(USE_STORE_TEST_VERSION_CHECK, "Use test_version_check.json for StoreVersionCheck", "Use test_version_check.json for StoreVersionCheck", new Runnable() {
            @Override
            public void run() {
                // true selects test_version_check.json and false selects cewe_version_check.json,
                // as the two toasts state.
                controller.getCEWE().getModule(CWMCustomization.class).getConfiguration().setUseTestVersionCheck(true);
                Toast.makeText(controller.getContext(), "Using test_version_check.json", Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(USE_STORE_CEWE_VERSION_CHECK, "Use cewe_version_check.json for StoreVersionCheck", "Use cewe_version_check.json for StoreVersionCheck", new Runnable() {
            @Override
            public void run() {
                controller.getCEWE().getModule(CWMCustomization.class).getConfiguration().setUseTestVersionCheck(false);
                Toast.makeText(controller.getContext(), "Using cewe_version_check.json", Toast.LENGTH_SHORT).show();
            }
        }));
        actions.add(new Action(ENABLE_FD, "Enable face detection", "Enable face detection", new Runnable() {
            @Override
            public void run() {
                // Flips the static flag without feedback; facedetectorEnabled reports it.
                mEnableFD = !mEnableFD;
            }
        }));
        actions.add(new Action(ENABLE_FC, "Crop to faces", "Crop faces", new Runnable() {
            @Override
            public void run() {
                mEnableFC = !mEnableFC;
            }
        }));
        actions.add(new Action(RENDER_CALENDAR_STYLE_PREVIEWS, "Render calendar previews", "Render calendar style previews for the next year (saves onto sdcard)", () -> {
            // Calls the sRenderCalendarStyles hook with the context; the postcard entry below
            // passes the controller to its own hook.
            sRenderCalendarStyles.apply(context);
        }));
        actions.add(new Action(RENDER_POSTCARD_STYLE_PREVIEWS, "Render postcard previews", "Render postcard style previews for the next year (saves onto sdcard)", () -> {
            sRenderPostcardStyles.apply(controller);
        }));
        actions.add(new Action(USE_ANDROID_FACE_DETECT, "Use android face detection", "Use android face detection instead of wdg", new Runnable() {
            @Override
            public void run() {
                // Sets UtilFaceDetection.USE_ANDROID_FACE_DETECTION to true; no entry here sets it
                // back.
                UtilFaceDetection.USE_ANDROID_FACE_DETECTION = true;
            }
        }));
        actions.add(new Action(ENABLE_FEATURE_CHANGE_PHOTOBOOK_SETTINGS, "Enable changing photobook settings in the editor", "Enable changing photobook settings in the editor!", new Runnable() {
            @Override
            public void run() {
                // Flips the static flag read through featureChangePhotobookSettingsEnabled,
                // without feedback.
                mEnableFeatureChangePhotobookSettings = !mEnableFeatureChangePhotobookSettings;
            }
        }));
        actions.add(new Action(SAVE_MCF_IN_DOWNLOADS, "Save generated MCF for Upload to CMP in Downloads-Folder", "Save generated MCF for Upload to CMP in Downloads-Folder", new Runnable() {
            @Override
            public void run() {
                mEnableSaveMCFInDownloads = !mEnableSaveMCFInDownloads;
                // The toast goes through main.runNow so it is shown on the main thread.
                main.runNow(() -> Toast.makeText(context, "Generate MCF: " + mEnableSaveMCFInDownloads, Toast.LENGTH_SHORT).show());
            }
        }));
        // Parses the argument after the code. For example, "pfc.threads 4" gives 4. The text after
        // the code must be a plain integer, otherwise a usage hint is shown.
        actions.add(new Action(SET_PFC_THREADS, "Set PFC threads", "Sets the max number of parallel PFC threads", s -> {
            // will handle: "pfc.threads 4"
            final String arg = s == null ? "" : s.substring(s.indexOf(SET_PFC_THREADS) + SET_PFC_THREADS.length()).trim();
            // One to nine digits only, so the parsed value is at most 999999999 and
            // Integer.parseInt cannot overflow; signs, inner spaces or an empty string fail. The
            // Execute buttons pass null, which becomes an empty string and shows the usage hint.
            if (!arg.matches("\\d{1,9}")) {
                Toast.makeText(context, "Usage: " + SET_PFC_THREADS + " <number>", Toast.LENGTH_SHORT).show();
                return;
            }
            int parallel = Integer.parseInt(arg);
            // The semaphore limit changes at once in memory; the persisted value is written
            // afterwards on a forked thread so the commit does not run on the caller's thread.
            PFCSemaphore.setPermits(parallel);
            Forked.forkRun(() -> {
                try {
                    // getMConfiguration can throw InterruptedException; then the value is not
                    // saved, while the semaphore keeps the new limit.
                    CWMConfiguration configuration = AbsApplicationCewe.getMConfiguration(context);
                    configuration.getPhotoworldConfiguration().setPfcThreads(parallel);
                    try {
                        configuration.commit();
                        // Success and failure toasts both go through main.runNow because this code
                        // runs on the forked thread.
                        main.runNow(() -> Toast.makeText(context, "num pfc threads: " + parallel, Toast.LENGTH_SHORT).show());
                    } catch (IOException e) {
                        e.printStackTrace();
                        main.runNow(() -> Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                } catch (InterruptedException e) {
                    // was interrupted
                }
            });
        }));
        actions.add(new Action(TOGGLE_CALENDAR_OVERVIEW, "Show/Hide calendar overview", "Show/Hide calendar overview instead of editor after assistent", s -> {
            // Same forked toggle-and-commit pattern as the PFC entry; the toast text is chosen
            // only after a successful commit.
            Forked.forkRun(() -> {
                try {
                    CWMConfiguration configuration = AbsApplicationCewe.getMConfiguration(context);
                    CWMConfiguration.CWCConfigPhotoworld photoworldConfig = configuration.getPhotoworldConfiguration();
                    boolean activate = !photoworldConfig.isCalendarOverviewEnabled();
                    photoworldConfig.setCalendarOverviewEnabled(activate);
                    try {
                        configuration.commit();
                        final String msg = activate ? "Showing Calendar overview." : "Calendar Overview is hidden";
                        main.runNow(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
                    } catch (IOException e) {
                        e.printStackTrace();
                        main.runNow(() -> Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                } catch (InterruptedException e) {
                    // was interrupted
                }
            });
        }));

        actions.add(new Action(GLOBALLY_USE_NEW_EDITOR, "Use new editor everywhere", "Activates/Deactives the new editor for all products that dont use it yet", s -> {
            Forked.forkRun(() -> {
                try {
                    CWMConfiguration configuration = AbsApplicationCewe.getMConfiguration(context);
                    CWMConfiguration.CWCConfigPhotoworld photoworldConfig = configuration.getPhotoworldConfiguration();
                    // Inverts the new-editor flag; the message after commit tells which editors
                    // are now in use.
                    boolean used = !photoworldConfig.isNewEditorActive();
                    photoworldConfig.setNewEditorActive(used);
                    try {
                        configuration.commit();
                        final String msg = used ? "Using new editor now" : "Using old editors again";
                        main.runNow(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
                    } catch (IOException e) {
                        e.printStackTrace();
                        main.runNow(() -> Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                } catch (InterruptedException e) {
                    // was interrupted
                }
            });
        }));

        actions.add(new Action(ACTION_TEST_STYLES_PREFIX,  "", "", new Action.ActionRunnable() {
            @Override
            public void run(String cheat) {

                // Without a registered hook the entry does nothing; the argument is forwarded as
                // received, which is null from the Execute buttons.
                if (sStylesTest != null) {
                    sStylesTest.apply(controller, cheat);
                }

            }
        }));

        actions.add(new Action(ACTION_TEST_CARD_STYLES,  "", "", new Action.ActionRunnable() {
            @Override
            public void run(String cheat) {

                // Calls the card styles hook with null as its second argument, whatever argument
                // the entry itself got.
                if (sCardStylesTest != null) {
                    sCardStylesTest.apply(controller, null);
                }

            }
        }));


        actions.add(new Action(TOGGLE_APM2019, "toggles discount type W", "toggles discount type W", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                try {
                    // Toggle, commit, reset and toast share one try block, so a failed commit logs
                    // the error and skips both the reset and the toast.
                    boolean newDiscountTypeW = !controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().getAPM2019Enabled();
                    controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setAPM2019Enabled(newDiscountTypeW);
                    controller.getCEWE().getModule(CWMConfiguration.class).commit();
                    controller.resetApplication();
                    Toast.makeText(controller.getContext(), "DiscountType W set to: " + newDiscountTypeW, Toast.LENGTH_SHORT).show();

                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error("Error executing cheat", e);
                }
            }
        }));

        actions.add(new Action(TOGGLE_PPM_MCF_EXPORT, "Toggles PPM2MCF Export", "Toggles PPM2MCF Export in Project Details", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                CWMConfiguration.CWCConfigPhotoworld ppconfig = controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration();
                // The toast reads the flag back after setting it, so it shows the value now in
                // effect.
                ppconfig.setPPM2MCFExportEnabled(!ppconfig.isPPM2MCFExportEnabled());
                Toast.makeText(controller.getContext(), "PPM2MCF Converter set to: " + ppconfig.isPPM2MCFExportEnabled(), Toast.LENGTH_SHORT).show();
            }
        }));

        actions.add(new Action("gpmig", "Google Photos Migration", "Status", new Action.ActionRunnable() {
            @Override
            public void run(final String actionStringWithPossibleArgsOrNull) {
                final Context appContext = context;
                // WaitingDialog.forRunnable runs the body while a waiting dialog is shown; the
                // result dialog is posted with main.runLater so it is built on the main thread.
                WaitingDialog.forRunnable(appContext, true, null, () -> {
                    try {
                        GooglePhotosMigration gpmig = new GooglePhotosMigration(
                                appContext,
                                AbsApplicationCewe.getDatasourcePool(appContext), false);
                        StringBuilder sb = new StringBuilder();
                        // The mapper's path check is read before the required files are loaded and
                        // decides the "finished at least once" line.
                        boolean finishedOnce = gpmig.getMapper().hasPicasaPaths();
                        final Set<Id> picasaIds = gpmig.loadRequiredPicasaFiles();
                        // A null set from the required-files load is shown as "unknown yet"
                        // instead of a count.
                        sb.append("Picasa-ids in projects: " + (picasaIds != null ? picasaIds.size() : "unknown yet"));
                        sb.append("\n" + "Metadata missing: " + gpmig.getMissingMetadataCount());
                        if (finishedOnce) {
                            sb.append("\nCollection finished at least once");
                        } else {
                            sb.append("\nCollection has not yet finished once");
                        }


                        main.runLater(() -> Dlg.buildMessage(appContext)
                                .setMessage(sb.toString())
                                .addButtonOk(new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show());


                    } catch (Exception e) {
                        // Any exception while collecting is only logged, and no result dialog
                        // appears in that case.
                        Log.e(getClass(), e);
                    }
                });
            }
        }));

        // The behaviour comes from ViewManagementConsoleClosure58, built with the controller.
        actions.add(new Action(LOG_DATA_USAGE, "Log data usage", "Log data disk usage", new ViewManagementConsoleClosure58(controller)));

        // Only added when a MAIC events toggle is registered
        if (sToggleMaicEvents != null) {
            actions.add(new Action(TOGGLE_EVENTS_ON, "Toggle MAIC events", "MAIC event view on/off", new Action.ActionRunnable() {
                @Override
                public void run(String actionStringWithPossibleArgsOrNull) {
                    sToggleMaicEvents.apply(controller);
                }
            }));
        }

        actions.add(new Action(TOGGLE_PHOTOS_MAT, "Toggle Photos Mat", "Toggles between premium photo mat-and-glossy or glossy-only mode.", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
                // Inverts the premium mat flag and commits; a commit failure is logged and the
                // toast and view refresh still run.
                boolean isPremiumPhotosMatEnabled = !configuration.getPhotoworldConfiguration().isPremiumPhotosMatEnabled();
                configuration.getPhotoworldConfiguration().setPremiumPhotosMatEnabled(isPremiumPhotosMatEnabled);
                try {
                    configuration.commit();
                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error("Error executing cheat", e);
                }
                String msg = "";
                if (isPremiumPhotosMatEnabled) {
                    msg = "Enabled mat and glossy";
                } else {
                    msg = "Glossy only";
                }
                Toast.makeText(controller.getContext(), msg, Toast.LENGTH_SHORT).show();
                UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
            }
        }));

        actions.add(new Action(SHOW_DESIGN_ID, "Toggle Design Ids", "Shows design ids in style selection, if enabled.", new Action.ActionRunnable() {
            @Override
            public void run(String actionStringWithPossibleArgsOrNull) {
                CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
                // Same toggle, commit and refresh pattern for design ids shown in style selection.
                boolean showDesignIds = !configuration.getPhotoworldConfiguration().showDesignIds();
                configuration.getPhotoworldConfiguration().setShowDesignIds(showDesignIds);
                try {
                    configuration.commit();
                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error("Error executing cheat", e);
                }
                String msg = "";
                if (showDesignIds) {
                    msg = "Designs Ids are now visible";
                } else {
                    msg = "Design ids are now hidden";
                }
                Toast.makeText(controller.getContext(), msg, Toast.LENGTH_SHORT).show();
                UtilsAndroid.contextToActivity(context).getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
            }
        }));

        actions.add(new Action(DEEPLINK_SEND, "Execute custom Deeplink", "Open Activity to enter and send custom deeplinks.", () -> {
            // Opens ActivityDeveloperSendDeeplink with the captured context.
            ActivityDeveloperSendDeeplink.startActivity(context);
        }));


        // Returns the mutable list in insertion order; the MAIC events entry is in it only when
        // its hook was set before this call.
        return actions;
    }

    /**
     * Returns the PermissionInfo of each permission the package requests that the PackageManager
     * can resolve. A requested name with no definition on the device is skipped, and an unknown
     * package is logged and yields an empty list, so the result is never null.
     */
    public static final Iterable<PermissionInfo> getPermissionsForPackage(PackageManager pm, String package_name) {
        PackageInfo info;
        String[] permissions;
        ArrayList<PermissionInfo> list = new ArrayList<PermissionInfo>();
        PermissionInfo permissionInfo;

        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled; that array is null
            // when the package requests nothing, which the check below handles.
            info = pm.getPackageInfo(package_name, PackageManager.GET_PERMISSIONS);

            permissions = info.requestedPermissions;

            if (permissions != null) {
                for (String s : permissions) {
                    try {
                        permissionInfo = pm.getPermissionInfo(s, PackageManager.GET_META_DATA);
                        list.add(permissionInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        // should not happen
                    }

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(ViewManagementConsole.class, "That's odd package: " + package_name + " should be here but isn't");
        }

        return list;
    }

    /**
     * Shows a scrollable table with one row per entry that has a code: code, description and an
     * Execute button; entries with a null code are skipped. Pressing Execute runs the entry with a
     * null argument and then dismisses the table dialog.
     */
    private static void showCheatCodes(final Context ctx, final List<Action> actions) {
        final TableLayout.LayoutParams llayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        final TableRow.LayoutParams lay = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Code and description cells share the spare width with weight 1 and a 10 dp right margin;
        // the button cell uses weight 0 so it keeps its own width.
        lay.rightMargin = UIProperties.dipToPix(10f);
        lay.weight = 1;

        final TableRow.LayoutParams lay2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        lay2.weight = 0;

        final TableLayout table = new TableLayout(ctx);
        table.setLayoutParams(llayout);
        final int pad = UIProperties.GetPadding();
        table.setPadding(pad, pad, pad, pad);
        // The click listeners are created before the dialog exists, so they reach it through this
        // holder, which is filled before the dialog is shown and any button can be pressed.
        final HardReference<Dialog> dlg = new HardReference<Dialog>();
        for (final Action a : actions) {
            if (a.getCode() == null) {
                continue;
            }
            final TableRow ln = new TableRow(ctx);
            ln.setLayoutParams(llayout);
            final TextView t1 = new TextView(ctx);
            t1.setText(a.getCode());
            ln.addView(t1, lay);

            final TextView t2 = new TextView(ctx);
            t2.setText(a.description);
            // Caps the description width so long text wraps instead of pushing the button out of
            // the row.
            t2.setMaxWidth(UIProperties.dipToPix(300f, 250f, 200f));
            ln.addView(t2, lay);

            final Button execButton = new Button(ctx);
            execButton.setText("Execute");
            execButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The entry runs before dismiss; if it throws, dismiss is not reached.
                    a.getAction().run(null);
                    dlg.get().dismiss();
                }
            });

            ln.addView(execButton, lay2);
            table.addView(ln);
        }
        final ScrollView sc = new ScrollView(ctx);
        sc.addView(table);

        // Table goes into a ScrollView with a width weight from UIProperties.pt, titled "Cheat
        // codes", with an OK button that only dismisses.
        dlg.set(Dlg.buildContent(ctx).setContent(sc, Gravity.FILL)
                .setSizeSpec(DialogBuilderContent.SizeSpecDlg.weightWidth(UIProperties.pt(0.7f, 0.8f, 0.9f)))
                .setTitle("Cheat codes")
                .addButtonOk(new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                    @Override
                    public void onClick(final Dialog dialog) {
                        dialog.dismiss();
                    }
                }).create());
        dlg.get().show();
    }

    /**
     * Resets the app into a fixed demo state: clears the VFS cache, logs out of every data source,
     * deletes and restores the projects, stores the key account, resets the cart with a remembered
     * login and a "free" coupon, keeps vouchers, clears the cache module and resets the
     * application. The whole sequence holds the class lock, so two calls cannot interleave.
     */
    private static void doPhotokinaAction(final UIController controller, final Runnable closeAction, final int keyAccount) {
        synchronized (ViewManagementConsole.class) {
            Optional<DataSource> dataSource = (controller.getApplication()).getVFSPool().getCache();
            if (dataSource.isPresent()) {
                DataSourceCache.clear(dataSource.get());
            }
            for (DataSource ds : (controller.getApplication()).getVFSPool().getDataSources()) {
                ds.execute(DataSource.IsolationLevel.None, tx -> tx.getAbstraction(DSLogout.class).ifOk(DSLogout::logout)).logErr();
            }

            ManagementTools tools = new ManagementTools(controller);
            try {
                // get() waits for the deletion, so the restore below starts only after it has
                // completed; any failure stops the routine with a RuntimeException.
                tools.deleteAllCeweProjects().get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            tools.restoreMyCeweProjects();
            final CWConfigAbstraction config = controller.getCEWE().getModule(CWMConfiguration.class).getConfiguration();

            controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setSPENJustScreenResolution(true);

            // Writes the given key account through a service wrapper over the same configuration
            // and commits it.
            new CWCXTCIService(config).setKeyaccount(keyAccount);
            config.commit();

            final CWMCart cart = controller.getCEWE().getModule(CWMCart.class);
            // Cart content, password, cart manager state and properties are all reset before the
            // login is remembered and the coupon applied.
            cart.clear();
            cart.clearPassword();
            cart.getCartmanager().resetCart();
            cart.getCartmanager().resetProperties();
            cart.rememberLogin("demo-user@mail.example ");
            try {
                // The coupon lookup runs as a GCD task, but get() blocks here until it ends.
                // Errors inside the task are logged and leave the coupon data unchanged; only a
                // failure of the wait itself sets it to null.
                GCD.submit("coupoin", new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            final XTCIService xtci = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI();
                            CouponData coupon = xtci.getCouponData("free", xtci.checkCoupon("free"));
                            ArrayList<CouponData> couponList = new ArrayList<CouponData>();
                            couponList.add(coupon);
                            cart.getProperties().setCouponData(couponList);
                        } catch (final Exception e) {
                            LoggerFactory.getLogger(ViewManagementConsole.class).error("failed to get coupon", e);
                        }
                        return null;
                    }
                }).get();
            } catch (Exception e) {
                LoggerFactory.getLogger(ViewManagementConsole.class).error("failed to wait", e);
                cart.getProperties().setCouponData(null);
            }
            // The cart commit follows the coupon step, so coupon data set above is included.
            cart.commit();
            // The keep-voucher flag is set after the first configuration commit, so a second
            // commit follows.
            controller.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().setAlwaysKeepVoucher(true);
            config.commit();
            controller.getCEWE().getModule(CWMCache.class).clearCache();
            controller.resetApplication();
            // Unlike the entries in createModel, this routine checks closeAction for null before
            // running it.
            if (closeAction != null) {
                closeAction.run();
            }
        }
    }

    /**
     * Replaces the shown entries and rebuilds all child views; the list is kept by reference, so
     * changes to it show only after the next setModel.
     */
    public void setModel(final List<Action> model) {
        mActions = model;

        rebuild();
    }

    private void rebuild() {
        this.setOrientation(LinearLayout.VERTICAL);
        // Removes earlier panels so repeated setModel calls do not stack duplicate entries.
        this.removeAllViews();

        for (final Action a : mActions) {
            addEntry(a);
        }
    }

    /**
     * Builds one bevelled panel per entry: title as caption, italic description with the code
     * appended, and an Execute button that runs the entry with a null argument. E.g. code
     * "android" with description "Show android version" shows "Show android version (code:
     * 'android')"; a null code adds nothing.
     */
    private void addEntry(final Action a) {
        final LinearLayout ln = new LinearLayout(getContext());
        ln.setOrientation(LinearLayout.VERTICAL);

        final TextView desc = new TextView(getContext());
        desc.setTypeface(null, Typeface.ITALIC);
        desc.setText(a.description + (a.code != null ? " (code: '" + a.code + "')" : ""));
        ln.addView(desc);

        final Button execButton = new Button(getContext());
        execButton.setText("Execute");
        execButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                a.action.run(null);
            }
        });
        ln.addView(execButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final ViewPanelBevel panel = new ViewPanelBevel(getContext());
        panel.setCaption(a.title);
        panel.addView(ln);
        panel.setBevelColor(COLOR_BORDER);
        panel.setCaptionColor(Color.BLACK);
        // Caption size is 14 dp converted to pixels, matching the other dp-based sizes in this
        // class.
        panel.setCaptionSize(UIProperties.dipToPix(14f));
        addView(panel);
    }

    /**
     * Shows the console in a dialog for the given controller.
     */
    public static Dialog showAsDialog(final UIController controller) {
        // Holder for the dialog, filled after create(); the close callback below reads it when an
        // entry runs, which can only happen once the dialog is shown.
        final HardReference<Dialog> dlg = new HardReference<Dialog>();
        final ViewManagementConsole console = new ViewManagementConsole(controller.getContext());
        // The closeAction given to createModel dismisses this dialog, so entries that switch
        // servers, change the blacklist or run the demo setup close the console themselves.
        console.setModel(createModel(controller, new Runnable() {
            @Override
            public void run() {
                dlg.get().dismiss();
            }
        }));

        final DialogBuilderContent builder = Dlg.buildContent(controller.getContext());
        builder.setTitle(TextRes.from("Management console"));
        // The console is wrapped in a ScrollView so the long entry list can scroll inside the
        // dialog.
        final ScrollView sc = new ScrollView(controller.getContext());
        sc.addView(console);
        builder.setContent(sc, Gravity.FILL);
        builder.setSizeSpec(DialogBuilderContent.SizeSpecDlg.weightWidth(UIProperties.pt(0.7f, 0.8f, 0.9f)));
        builder.addButton(TextRes.from("Ok"), new de.brilaro.android.core.ui.dialogs.OnClickListener() {
            @Override
            public void onClick(final Dialog dialog) {
                dialog.dismiss();
            }
        });

        dlg.set(builder.create());
        // Returns whatever show() returns on the created dialog.
        return dlg.get().show();
    }

    /**
     * Current state of the face detection switch toggled by the facedetect entry; false until
     * toggled in this process.
     */
    public static boolean facedetectorEnabled() {
        return mEnableFD;
    }

    /**
     * Current state of the face crop switch toggled by the facecrop entry.
     */
    public static boolean facecropEnabled() {
        return mEnableFC;
    }

    /**
     * Current state of the photobook settings switch toggled by the pbsettings.on entry.
     */
    public static boolean featureChangePhotobookSettingsEnabled() {
        return mEnableFeatureChangePhotobookSettings;
    }

    /**
     * Current state of the MCF saving switch toggled by the mcf.generate entry.
     */
    public static boolean featureSaveMCFInDownloads() {
        return mEnableSaveMCFInDownloads;
    }

    /**
     * One console entry: optional code, title, description and callback. Both constructors are
     * private, so instances are made only by code inside ViewManagementConsole.
     */
    public static class Action {
        private final String         code, description, title;
        private final ActionRunnable action;

        /**
         * @param code          the cheat code, or {@code null} if this entry has no cheat code
         * @param title         the caption of the entry
         * @param description   the description of the entry
         * @param action        the action to execute
         */
        private Action(final String code, final String title, final String description, final Runnable action) {
            // Adapts a plain Runnable by ignoring the argument string, so both callback styles are
            // stored as ActionRunnable.
            this(code, title, description, new ActionRunnable() {
                @Override
                public void run(final String actionStringWithPossibleArgsOrNull) {
                    action.run();
                }
            });
        }

        private Action(final String code, final String title, final String description, final ActionRunnable action) {
            this.code = code;
            this.action = action;
            this.title = title;
            this.description = description;
        }

        public String getCode() {
            return code;
        }

        public ActionRunnable getAction() {
            return action;
        }

        /**
         * Callback taking an argument string; the console and the cheat-code table both pass null,
         * so entries that parse it must cope with null.
         */
        public interface ActionRunnable {
            void run(String actionStringWithPossibleArgsOrNull);
        }
    }
}
