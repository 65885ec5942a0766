/*
 * Builds and runs the app's start screen. Each constructor clears the active cart and the
 * temporary carts and orders on a background thread. It then calls init, either directly or after
 * a waiting dialog has built the category service. init places a white FrameLayout holding either
 * a restored product view or the default full view. Later content changes go through switchView,
 * which fades the old child out and removes it once the animation ends. onAppear may run a store
 * version check, opens a requested page, and then signals mStartscreenReady, so deeplink view
 * switches queued on it wait until the screen has appeared.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilJKVC;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.state.ProductsState;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.AppCheckpointAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.UpdateAction;
import de.brilaro.cewe.applib.core.analytics.util.UtilAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.DfmOrderManager;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.Analytics.AdjustStartscreenCategory;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.service.ServiceStartScreenCategories;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IViewStartConfigurator;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.UIS_PhotobookPIP;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;
import de.brilaro.cewe.cewefotowelt.ui.task.store_version_check.StoreVersionCheck;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.core.benchmark.StopWatch;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;

public class UIS_MainStart extends AbsUIS<UIController, ActivityCeweFotowelt> implements ViewContext.Provider {

    /**
     * Assigned in init rather than in a constructor, so getInstance gives null until an instance
     * has finished init. The weak reference does not keep a screen that has been left alive.
     */
    private static WeakReference<UIS_MainStart> sInstance = new WeakReference<>(null);

    /**
     * Key in the transient store that records whether an update check is still due; onAppear reads
     * it and each finished check attempt writes false.
     */
    private final String CHECK_FOR_UPDATES = "CHECK_FOR_UPDATES";
    private final boolean UPDATE_CHECK_ACTIVE = true;
    private ViewContext mViewContext;
    private FrameLayout mView;
    View mCurrentContent;
    /**
     * Page requested through the PageType constructor; onAppear opens it with goToPage.
     */
    private PageType mGoToPageType;
    /**
     * Callbacks queued with then run through main::runLater once onAppear signals it at its end.
     */
    private TriggerCondition mStartscreenReady = new TriggerCondition(main::runLater);

    /**
     * Time of the last back press that showed the leave-app toast. Starting at 0 makes the
     * difference huge, so the first press always shows the toast.
     */
    private long mTimeFirstBackButtonClick = 0;
    TreeMap<ArticleCategory, Boolean> mIVideoSupported = new TreeMap<>();


    public UIS_MainStart(UIController cont, String reason, ServiceStartScreenCategories serviceStartScreenCategories, int savedScrollPos, View... collapsing)
            throws SwitchingException {
        super(cont, reason, collapsing);

        // Cart and order cleanup runs forked and is not awaited, so it may still be running while
        // init builds the views.
        Forked.fork(() -> {
            final CWMCart cart = getCEWE().getModule(CWMCart.class);
            cart.switchToCart(null);//go back to startscreen (former cart=null)
            cart.deleteTemporaryCarts();
            DfmOrderManager.removeDisposableOrders(getContext()); // delete disposable orders
        }
        );

        // Without a service, the service is built inside a waiting dialog and init runs later on
        // the main thread. The constructor can then return with mView and mViewContext still null,
        // which is why onLayout, onMeasure and the PageType constructor check them.
        if (serviceStartScreenCategories == null) {
            WaitingDialog.forRunnable(getContext(), false, null, () -> {
                final ServiceStartScreenCategories tmp = new ServiceStartScreenCategories(mController);
                main.run(() -> {
                    init(tmp, savedScrollPos);
                });
            });
        } else {
            init(serviceStartScreenCategories, savedScrollPos);
        }




        // These analytics are logged on every construction, whichever init path was taken.
        FirebaseAnalytics.getInstance(mContext).logEvent("on_startpage", null);
        Tracking.logAction( new TrackingAction("start_page_loaded", ActionType.LOG_ONLY) );
        UtilAnalytics.onShowViewWithId(getContext(), R.id.view_start_screen_products, () -> {
            Tracking.trackState(ProductsState.INSTANCE);
        });



    }

    public UIS_MainStart(UIController machine, Bundle restoreState)
            throws SwitchingException {
        // Building the service here makes init run inside the constructor. The scroll offset saved
        // by onSaveInstanceState defaults to 0 when absent.
        this(machine, "mainStart restoring", new ServiceStartScreenCategories(machine), restoreState.getInt("scrollpos", 0));
    }

    public UIS_MainStart(UIController cont, String reason, ServiceStartScreenCategories serviceStartScreenCategories, View... collapsing)
            throws SwitchingException {
        this(cont, reason, serviceStartScreenCategories, 0, collapsing);
    }

    public UIS_MainStart(UIController machine) throws SwitchingException {
        // Passing a null service selects the waiting-dialog path.
        this(machine, UIS_MainStart.class.getName(), null);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle b = super.onSaveInstanceState();
        // Saves the vertical offset of the scrollview inside the current content under
        // "scrollpos", the key the Bundle constructor reads. If there is no content or no
        // scrollview, nothing is stored.
        if (mCurrentContent != null) {
            View v = mCurrentContent.findViewById(R.id.scrollview);
            if (v != null) {
                b.putInt("scrollpos", v.getScrollY());
            }
        }


        return b;
    }

    void init(ServiceStartScreenCategories serviceStartScreenCategories, int scrollPos) {

        // The static instance is published here, so only screens whose init has run become
        // reachable through getInstance.
        sInstance = new WeakReference<>(this);
        mView = new FrameLayout(getContext());
        mView.setId(R.id.maicEvaluationErrorFrame);
        mView.setBackgroundColor(Color.WHITE);
        addView(mView);

        CWMResources moduleResources = getCEWE().getModule(CWMResources.class);
        CWResourcesFactory resFactory = moduleResources.getFactory();

        mViewContext = new ViewContext(resFactory, serviceStartScreenCategories, this);

        // A stored selection recreates that product's view at scrollPos. Otherwise the default
        // view is used, and the saved scroll offset is ignored.
        IViewStartConfigurator selection = UtilSelectionState.loadSelectionState(mContext);
        if (selection != null) {
            mCurrentContent = selection.createFullView(mViewContext, scrollPos);
        } else {
            mCurrentContent = new ViewFull_MainStart(mViewContext);
        }


        mView.addView(mCurrentContent);



        // Runs on each init, after the content is attached, so a product-info dialog that was open
        // reopens over the start screen.
        ViewProductInfo.reopenDialog(getContext());

        sendStartscreenVisitedAnalyticsEvent();

        // Checks for a pending deeplink on each init. Since that call clears the stored flag,
        // later calls find nothing to do unless the flag is set again.
        switchToProductFromAdjustDeeplink();
    }

    public ViewContext getViewContext() {
        return mViewContext;
    }

    /**
     * Delegates with scroll offset 0. If the service was given, init has already run
     * synchronously; if not, init runs later and performs the deeplink check itself.
     */
    public UIS_MainStart(UIController machine, String reason, PageType page, ServiceStartScreenCategories serviceStartScreenCategories) throws SwitchingException {
        this(machine, reason, serviceStartScreenCategories);
        mGoToPageType = page;
        sendStartscreenVisitedAnalyticsEvent();

        // A null mViewContext means init is still pending.
        if (mViewContext != null) {
            switchToProductFromAdjustDeeplink();
        }
    }


    @Override
    protected void onAppear() {
        super.onAppear();

        StopWatch sw1 = new StopWatch().start();

        LoggerFactory.getLogger(UIS_MainStart.class).debug("###1 UIS_Start onAppear {} ms", sw1.stop().getAsMilliseconds());


        boolean boolUsedTestVersionCheck = mController.getCEWE().getModule(CWMCustomization.class).
                getConfiguration().isUseTestVersionCheck();

        // Index 0 holds the primary address and index 1 the fallback; which pair is used depends
        // on the test-version-check setting in the customization configuration.
        String[] versionCheckUrlArray = new String[2];

        if (boolUsedTestVersionCheck) {
            versionCheckUrlArray[0] = "https://downloads.example/mobile/mps/AndroidDB/mps3.x/res/api/test_version_check.json";
            versionCheckUrlArray[1] = "https://fallback.example/mps/test_version_check.json";
        } else {

            //regular check
            versionCheckUrlArray[0] = "https://downloads.example/mobile/mps/AndroidDB/mps3.x/res/api/app_version_check.json";
            versionCheckUrlArray[1] = "https://fallback.example/mps/app_version_check.json";

        }


        boolean isVersionCheckNeeded;
        try {
            // Blocks on the future. A failed load, or a null value whose unboxing throws
            // NullPointerException, falls back to true so that a check still runs.
            isVersionCheckNeeded = (boolean) UtilJKVC.getInstance().loadDataTransient(CHECK_FOR_UPDATES, this).get();
        } catch (InterruptedException | ExecutionException | NullPointerException e) {
            isVersionCheckNeeded = true;//set to true so a version check starts in the fail case
            LoggerFactory.getLogger(getClass()).error("Need check for update");
        }
        if (isVersionCheckNeeded) {
            try {

                checkForNewVersion(0, versionCheckUrlArray);

            } catch (Exception e) {
                LoggerFactory.getLogger(UIS_MainStart.class).error("Update check completely failed!", e);
            }
        }



        // Opened after the version check has been started, with itemInView false.
        if(mGoToPageType != null)
            goToPage(mGoToPageType, false);



        // Signalled last, so deeplink switches queued on it run after any requested page switch
        // has been posted.
        mStartscreenReady.signal();
    }

    private void checkForNewVersion(int position, String[] versionCheckArr) {
        LoggerFactory.getLogger(UIS_MainStart.class).info("Trying to get json from: " + versionCheckArr[position]);

        // The result is handled on the main thread. A true result from a successful check shows
        // the update dialog. A successful false result shows nothing and moves on to saving the
        // flag.
        StoreVersionCheck.checkForNewVersion(getActivity(), versionCheckArr[position]).logErr().whenDone(Exec.inMain(), result -> {
            if (result.isOk() && result.get()) {
                Tracking.logAction( new TrackingAction(UpdateAction.UPDATE_POPUP.name(), ActionType.LOG_ONLY) );
                Dlg.buildMessage(getContext())
                        .setMessage(TextRes.from(R.string.updater_msg))
                        .addButton(R.string.updater_btn_to_store, new OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                Tracking.logAction( new TrackingAction(UpdateAction.UPDATE_STORE.name(), ActionType.LOG_ONLY) );
                                Compat.openAppStore(getContext());
                            }
                        })
                        .addButtonClose(Dialog::dismiss)
                        .create()
                        .show();
            } else if (result.hasErr()) {
                result.logErr();
                //check failed, go to next position in array
                if (position + 1 < versionCheckArr.length) {
                    checkForNewVersion(position + 1, versionCheckArr);
                }
            }
            try {
                // Runs after every attempt, including failed ones, so the transient store reports
                // no pending check on the next onAppear.
                UtilJKVC.getInstance().saveDataTransient(CHECK_FOR_UPDATES, this, false).get();
            } catch (InterruptedException | ExecutionException e) {
                LoggerFactory.getLogger(getClass()).error("Error saving update-flag", e);
            }
            return Result.none();
        });
    }

    public static Bitmap makeViewSnapshot(View v, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Scales the canvas so the view's measured size fills the bitmap. For example, a view
        // measured at 1080×1920 drawn into 270×480 is scaled by 0.25 on both axes. The view must
        // already be measured.
        c.scale(1f * w / v.getMeasuredWidth(), 1f * h / v.getMeasuredHeight());
        v.draw(c);
        return b;
    }

    @Override
    protected boolean releasePriorStateChange(Runnable onReleaseFinished) {
        // Always returns false and never runs onReleaseFinished.
        return false;
    }

    @Override
    public void switchView(View view) {
        // Posting to the main looper lets callers on any thread use this method.
        new Handler(Looper.getMainLooper()).post(() -> {

            final View oldRef = mCurrentContent;
            final FrameLayout parent = mView;

            // mCurrentContent changes at once, so back handling and saved state refer to the new
            // view before the fade has finished.
            mCurrentContent = view;
            parent.addView(view);
            if (oldRef != null) {

                // The old view is placed on top and disabled, so it covers the new view while
                // fading and ignores input.
                oldRef.setEnabled(false);
                oldRef.bringToFront();

                main.run(() -> {
                    UtilAnimation.animateDisappearance(oldRef).addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // When the fade ends, the new view is raised and the old one is
                            // detached from the frame. A cancelled animation skips this, which
                            // leaves the old view in place.
                            view.bringToFront();

                            main.run(() -> {
                                mView.removeView(oldRef);
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                });
            }
        });
    }

    @Override
    public void onLayout(boolean hasChanged, int l, int t, int r, int b) {
        if (mView != null) {
            int w = mController.getWidth();
            int h = mController.getHeight();
            // Fills the controller's full width and height, keeping only the given top; l, r and b
            // are not used.
            mView.layout(0, t, w, h);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mView != null) {
            mView.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public boolean dispatchBackButtonClick() {
        // Content that implements BackbuttonListener gets the first chance to consume the press.
        if (mCurrentContent != null) {
            if (mCurrentContent instanceof BackbuttonListener) {
                BackbuttonListener bbl = (BackbuttonListener) mCurrentContent;
                if (bbl.onClickBackButton()) {
                    return true;
                }
            }
        }

        // A second press within 3500 ms returns false, so the back action proceeds. For example,
        // presses at 10000 and 12000 differ by 2000 and let the back action through. A press at
        // 14000 instead differs by 4000, which shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - mTimeFirstBackButtonClick) < 3500) {
            return false;
        }

        mTimeFirstBackButtonClick = System.currentTimeMillis();
        android.widget.Toast.makeText(getContext(), getContext().getResources().getString(R.string.note_press_again_to_leave_app), Toast.LENGTH_SHORT).show();
        return true;
    }

    public void goToPage(PageType page, boolean itemInView) {
        // Every Product whose page type matches posts a switch. If several matched, they would all
        // be added, and the last one would become the current content.
        for (Product product : Product.values()) {
            if (product.getPageType() == page) {
                ISelectionState state = product.createSelectionState(mViewContext);
                switchView(state.createFullView(mViewContext, 0));
            }
        }
    }

    public void switchToProductFromAdjustDeeplink() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        // Both preference entries are read before being cleared. This means the deeplink is
        // consumed once, even when the category name is unknown or maps to no product.
        boolean checkForAdjustDeeplink = sharedPrefs.getBoolean("CHECK_ADJUST_STARTSCREEN_KATEGORY_KEY", false);
        String adjustCategoryString = sharedPrefs.getString("ADJUST_STARTSCREEN_CATEGORY_KEY", null);

        if(checkForAdjustDeeplink) {
            sharedPrefs.edit().putString("ADJUST_STARTSCREEN_CATEGORY_KEY", null).apply();
            sharedPrefs.edit().putBoolean("CHECK_ADJUST_STARTSCREEN_KATEGORY_KEY", false).apply();

            AdjustStartscreenCategory category = AdjustStartscreenCategory.fromName(adjustCategoryString);

            if (category != null){

                Product product = category.toStartScreenProduct();

                if (product != null) {
                    // Non-photobook products build their selection state now but switch only after
                    // mStartscreenReady fires. The photobook instead moves forward right away to a
                    // separate UI state.
                    if (product != Product.PHOTOBOOK) {

                        ISelectionState state = product.createSelectionState(mViewContext);
                        mStartscreenReady.then(() -> {
                            switchView(state.createFullView(mViewContext, 0));
                        });

                    } else {
                            UIStates.setGoing(UIStates.UIDirection.Forward, de.brilaro.cewe.applib.core.ui.UIController.getInstance(mViewContext.getContext()), () -> new UIS_PhotobookPIP(de.brilaro.cewe.applib.core.ui.UIController.getInstance(mViewContext.getContext())));
                    }
                }
            }
        }
    }

    private void sendStartscreenVisitedAnalyticsEvent() {
        // Runs forked. A marker file in the app's files directory records that the checkpoint
        // event was sent, so it is sent only while that file is missing.
        Forked.forkRunIgnoreInterrupt(() -> {
            File file = new File(getContext().getFilesDir(), "startscreen.visited.event");
            if (!file.exists()) {
                // The event is sent before the marker is created, so if file creation fails, a
                // later visit sends it again.
                UtilAnalytics.sendActionIfNeeded(AppCheckpointAction.VISITED_STARTSCREEN_PAGE);
                getLogger().info("sended Event VISITED_STARTSCREEN_PAGE");

                try {
                    boolean ok = file.createNewFile();
                    if (ok) {
                        // openFileOutput writes to the same files directory, so this adds one zero
                        // byte to the file just created.
                        FileOutputStream fos = getContext().openFileOutput("startscreen.visited.event", Context.MODE_PRIVATE);
                        fos.write(0);
                        fos.close();
                    } else {
                        getLogger().info("could not create file startscreen.visited.event");
                    }
                } catch (Exception e) {
                    getLogger().error("Error while writing startscreenVisitedFile ", e);
                }

            } else {
                getLogger().info("already send Event VISITED_STARTSCREEN_PAGE");
            }
        });

    }

    public static UIS_MainStart getInstance() {
        // Returns null before any init has run, or once the last initialised screen has been
        // garbage-collected.
        return sInstance.get();
    }
}
