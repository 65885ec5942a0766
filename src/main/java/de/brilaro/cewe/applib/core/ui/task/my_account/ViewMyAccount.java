/*
 * Hosts the account screen: once the view is both visible and attached to a window it builds its
 * layout once, then asks the login flow for a user before showing anything. After login an
 * overview list is added, and a tap on an entry opens the matching detail page. Phones swap
 * between overview and detail, while tablets keep the overview and show a greeting or detail page
 * beside it. mCurrentState tracks which of these the user is on and drives back handling, so every
 * forward and backward step goes through the switch methods.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.AppState;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.LoginController;
import de.brilaro.cewe.applib.core.ui.task.orderhistory.ActivityOrderHistory;
import de.brilaro.cewe.applib.core.ui.views.IActionBarCallback;
import de.brilaro.cewe.applib.core.ui.views.IBackButtonDispatchable;
import de.brilaro.cewe.applib.core.ui.views.ViewContainerFragmentLike;
import de.brilaro.cewe.applib.core.ui.views.ViewPercentContentHor;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.core.collections.Arrays;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.slf4j.LoggerFactory;

/**
 * Shows overview of the user account.
 */
public class ViewMyAccount extends FrameLayout implements IBackButtonDispatchable {

    /**
     * Shared UI controller, looked up in the constructor; supplies the service module and the
     * context used to close the keyboard.
     */
    protected UIController mController;
    /**
     * Last result of the visibility poll; dispatchDraw draws children only while this is true.
     */
    protected boolean mVisible = false;
    protected boolean mAttachedToWindow = false;

    private ViewContainerFragmentLike mMainLayout;
    private View.OnClickListener mBackButtonListener;
    private IActionBarCallback mActionBarCallback;
    /**
     * Set once, just before init is queued, so init runs at most once; enableActionBar also checks
     * it so the action bar is not set up before init.
     */
    private boolean mConstructed = false;
    /**
     * CATEGORIES means the overview is the current page on a phone; DETAILS means a detail or
     * greeting page is shown, which on tablets holds from login on.
     */
    private CurrentState mCurrentState;
    private XTCIService mXtciService;

    /**
     * Scratch rectangle for getGlobalVisibleRect; only the boolean result is used, so its contents
     * do not matter.
     */
    protected Rect mTrashRect = new Rect();


    private enum CurrentState {
        CATEGORIES,
        DETAILS,
    }

    enum DetailPage {
        ORDER_HISTORY(R.string.order_history_title),
        BILLING(R.string.my_account_overview_change_billing_address),
        PASSWORD(R.string.my_account_overview_change_password),
        EMAIL(R.string.my_account_overview_change_email),
        NEWSLETTER(R.string.my_account_overview_newsletter_and_notifications),
        FILIAL(R.string.my_account_overview_change_last_shop),
        DELETE_PAYMENT_DATA(R.string.my_account_delete_payment_data_title),
        DELETE(R.string.my_account_overview_delete_account),
        LOGOUT(R.string.my_account_overview_logout);

        int stringRes;

        DetailPage(int stringRes) {
            this.stringRes = stringRes;
        }

        /**
         * Treats the id as the enum ordinal, so 2 gives PASSWORD, while -1 or 9 (past LOGOUT, the
         * ninth constant) give null.
         */
        static DetailPage fromId(int id) {
            if (id >= 0 && id < DetailPage.values().length) {
                return DetailPage.values()[id];
            }
            return null;
        }

        /**
         * Builds the entries the overview may list, in declaration order. The SSO check and the
         * shop check are evaluated once before filtering, so the filter lambda itself does not
         * block. DELETE is dropped for SSO partners, NEWSLETTER when the resource flag disables
         * newsletter checkboxes, and FILIAL unless a point-of-sale delivery type exists; every
         * other page is kept.
         */
        static List<DetailPage> getValidValues(Context context) throws InterruptedException {
            final boolean isSSOPartner = UtilMyAccount.isSSOPartner(context);
            final boolean isSelectFilialValid = isSelectFilialValid(context);
            List<DetailPage> detailPages = Arrays.toList(values());
            return CollectionsKt.filter(detailPages, detailPage -> {
                switch (detailPage) {
                    case DELETE:
                        return !isSSOPartner;
                    case NEWSLETTER:
                        return !context.getResources().getBoolean(R.bool.disable_newsletter_checkboxes);
                    case FILIAL:
                        return isSelectFilialValid;
                    default:
                        return true;
                }
            });
        }

        /**
         * A missing entity counts as "no shop selection", so the FILIAL entry is hidden rather
         * than failing the list.
         */
        static boolean isSelectFilialValid(Context context) throws InterruptedException {
            try {
                return AbsApplicationCewe.getCeweResources(context).getArticleProvider().getDeliveryTypes()
                        .contains(DeliveryType.POINT_OF_SALES);
            } catch (EntityNotFoundException e) {
                return false;
            }
        }
    }


    public ViewMyAccount(Context context) {
        this(context, null);
    }

    public ViewMyAccount(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMyAccount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mController = UIController.getInstance(context);
        // Starts the visibility poll from the constructor; init is run later from that poll, never
        // directly from here.
        checkVisibilityAndStartLoading();
    }


    public void setBackButtonListener(OnClickListener backButtonListener) {
        mBackButtonListener = backButtonListener;
    }


    /**
     * Runs once on the main thread after the poll sees the view visible and attached. No page
     * content is added here; the overview appears only after the login callback reports a
     * logged-in user.
     */
    public void init() {

        Tracking.logState((state) -> {
            state.put(AppState.Field.CategoryLevel2, AppState.FieldValue.getTEST(AppState.Field.CategoryLevel2, "myAccount"));
        });

        mCurrentState = CurrentState.CATEGORIES;
        setBackgroundColor(Color.WHITE);

        mXtciService = mController.getCEWE().getModule(CWMXTCIService.class).getXTCI();
        mMainLayout = new ViewContainerFragmentLike(getContext());
        mMainLayout.setScrollContainer(true);
        addView(mMainLayout);

        setupActionBar(R.string.nav_account);
        createLoginDialog(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mVisible) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
    }

    /**
     * Polls every 50 ms on the main thread. Each time visibility flips it invalidates, so
     * dispatchDraw starts or stops drawing. When the view is visible, not yet built and attached,
     * init is queued and no further poll is scheduled from that call; in every other case,
     * including after construction, the next poll is scheduled.
     */
    protected synchronized void checkVisibilityAndStartLoading() {
        boolean nowVisible = getGlobalVisibleRect(mTrashRect);

        if (nowVisible != mVisible) {
            invalidate();
        }
        mVisible = nowVisible;

        if (mVisible && !mConstructed) {
            if (mAttachedToWindow) {
                mConstructed = true;
                main.runLater(this::init);

            }
        } else {
            main.runDelayed(50, this::checkVisibilityAndStartLoading);
        }
    }


    public void setActionBarCallback(IActionBarCallback actionBarCallback) {
        mActionBarCallback = actionBarCallback;
    }


    public void enableActionBar() {
        if (mConstructed) {
            setupActionBar(R.string.nav_account);
        }
    }

    private void setupActionBar(int stringResId) {
        if (null != mActionBarCallback) {
            mActionBarCallback.setActionBar(getContext().getString(stringResId));
        }
    }

    /**
     * Canceled or LoggedOut backs out through dispatchBackButtonClick, which on a phone detail
     * page first returns to the overview. A completed login or registration shows the first page.
     * Logout passes false to reopen the login dialog without showing the login form first.
     */
    private void createLoginDialog(boolean showLoginFirst) {
        LoginController.launchOrAttachListener(getContext(), showLoginFirst, (loginState) -> {
            switch (loginState) {
                case Canceled:
                case LoggedOut:
                    dispatchBackButtonClick();
                    break;
                case LoggedIn:
                case RegisteredAndLoggedIn:
                    switchToFirstView();
                    break;
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * On tablets the state jumps straight to DETAILS, so the greeting sits beside the overview and
     * back leaves the screen instead of returning to the overview.
     */
    private void switchToFirstView() {
        mMainLayout.addMainView(createMainPage());
        setupActionBar(R.string.nav_account);
        if (mMainLayout.isTabletView()) {
            mCurrentState = CurrentState.DETAILS;
            switchToGreeting(UIStates.UIDirection.Forward);
        }
    }

    private void switchToGreeting(UIStates.UIDirection direction) {
        View greetingView = createGreetingView();
        setupActionBar(R.string.nav_account);
        mMainLayout.addSubView(greetingView, direction);
    }

    /**
     * The greeting's callback leaves the whole screen. Its content takes 60% of the width in
     * landscape and is wrapped in a filling scroll view, the same wrapping used for detail pages.
     */
    private View createGreetingView() {
        ViewMyAccountGreeting greetingView = new ViewMyAccountGreeting(mController, mXtciService, () -> {
            goBack();
        });
        ViewPercentContentHor.ContentParams contentParams = new ViewPercentContentHor.ContentParams();
        contentParams.widthPercentLandscape = 0.6f;
        ViewPercentContentHor percentContentHor = new ViewPercentContentHor(getContext(), greetingView, contentParams);

        ScrollView scrollView = new FixedScrollView(getContext());
        scrollView.setFillViewport(true);
        scrollView.addView(percentContentHor);
        return scrollView;
    }

    /**
     * Each page gets a back callback and, where it has one, a success callback. Email, password,
     * billing, newsletter and shop selection return to the greeting on success. Logout calls
     * onLogoutSuccess. The delete page gets null first and goBack second.
     */
    private View createDetailView(DetailPage pageAtPosition) {
        View detailView = null;
        switch (pageAtPosition) {
            case EMAIL:
                detailView = new ViewMyAccountChangeEmail(getContext(), mXtciService, () -> goBack(), () -> showGreeting());
                break;
            case PASSWORD:
                detailView = new ViewMyAccountChangePassword(getContext(), mXtciService, () -> goBack(), () -> showGreeting());
                break;
            case BILLING:
                detailView = new ViewMyAccountChangeBilling(getContext(), mXtciService, () -> goBack(), () -> showGreeting());
                break;
            case NEWSLETTER:
                detailView = new ViewMyAccountChangeNewsletter(getContext(), mXtciService, () -> goBack(), () -> showGreeting());
                break;
            case LOGOUT:
                detailView = new ViewMyAccountLogout(getContext(), mXtciService, () -> goBack(), () -> onLogoutSuccess());
                break;
            case DELETE:
                detailView = new ViewMyAccountDeleteAccount(getContext(), mXtciService, null, () -> goBack());
                break;
            case FILIAL:
                detailView = new ViewMyAccountSelectFilial(getContext(), mXtciService, () -> goBack(), () -> showGreeting(), () -> showGreeting());
                break;
            case DELETE_PAYMENT_DATA:
                detailView = new ViewMyAccountDeletePaymentData(getContext());
                break;
        }
        // Same wrapping as the greeting: 60% landscape width inside a scroll view that fills the
        // viewport.
        if (null != detailView) {
            ViewPercentContentHor.ContentParams contentParams = new ViewPercentContentHor.ContentParams();
            contentParams.widthPercentLandscape = 0.6f;
            ViewPercentContentHor percentContentHor = new ViewPercentContentHor(getContext(), detailView, contentParams);
            ScrollView scrollView = new FixedScrollView(getContext());
            scrollView.setFillViewport(true);
            scrollView.addView(percentContentHor);
            return scrollView;
        }
        TextView textView = new TextView(getContext());
        textView.setText("TODO");
        textView.setGravity(Gravity.CENTER);
        textView.setTextAppearance(getContext(), R.style.TextAppearance_Large);
        return textView;
    }

    /**
     * Leaves the account screen through the host's back listener; if none was set, nothing
     * happens.
     */
    private void goBack() {
        if (null != mBackButtonListener) {
            mBackButtonListener.onClick(ViewMyAccount.this);
        }
    }

    /**
     * On a phone this first returns to the overview; then the login dialog is reopened so the
     * screen again waits for a user.
     */
    protected void onLogoutSuccess() {
        switchToPreviousSubView();
        createLoginDialog(false);
    }

    /**
     * Order history opens its own activity and does not touch mCurrentState; every other entry
     * opens an in-screen detail page.
     */
    private void onClick(long itemId) {
        DetailPage pageAtPosition = DetailPage.fromId((int) itemId);
        if (null == pageAtPosition) {
            LoggerFactory.getLogger(ViewMyAccount.class).warn("Unable to get DetailPage for id " + itemId);
            return;
        }

        switch (pageAtPosition) {
            case ORDER_HISTORY:
                Intent startIntent = ActivityOrderHistory.getStartIntent(getContext());
                getContext().startActivity(startIntent);
                break;
            default:
                switchToNextSubView(itemId);
        }
    }

    private boolean switchToNextSubView(long itemId) {
        UIStates.UIDirection direction = UIStates.UIDirection.Forward;

        switch (mCurrentState) {
            // Deliberate fall-through: the first tap moves CATEGORIES to DETAILS and then builds
            // the page in the DETAILS branch.
            case CATEGORIES:
                mCurrentState = CurrentState.DETAILS;
            case DETAILS:
                DetailPage pageAtPosition = DetailPage.fromId((int) itemId);
                if (pageAtPosition != null) {
                    View detailView = createDetailView(pageAtPosition);
                    if (detailView != null) {
                        // The action bar title follows the page, for example PASSWORD shows its
                        // change-password string.
                        setupActionBar(pageAtPosition.stringRes);
                        mMainLayout.addSubView(detailView, direction);
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * After a successful change, tablets show a fresh greeting beside the overview, while phones
     * return to the overview.
     */
    private void showGreeting() {
        if (mMainLayout.isTabletView()) {
            switchToGreeting(UIStates.UIDirection.Forward);
        } else {
            switchToPreviousSubView();
        }
    }

    /**
     * The keyboard is closed before any view change. Only a phone in DETAILS goes back, by adding
     * a newly built overview with a backward animation and resetting the state. Returns false
     * otherwise, which makes dispatchBackButtonClick leave the screen.
     */
    private boolean switchToPreviousSubView() {
        closeKeyboard();

        UIStates.UIDirection direction = UIStates.UIDirection.Backward;
        switch (mCurrentState) {
            case DETAILS:
                // Don't switch back for Tablet view with detail/greeting view
                if (mMainLayout.isTabletView())
                    break;

                mCurrentState = CurrentState.CATEGORIES;
                setupActionBar(R.string.nav_account);
                mMainLayout.addSubView(createMainPage(), direction);
                return true;
        }
        return false;
    }

    /**
     * Same conditions as switchToPreviousSubView but without side effects; the two must stay in
     * step, or the up action would be offered when back does nothing.
     */
    private boolean isSwitchToPreviousSubViewAvailable() {
        switch (mCurrentState) {
            case DETAILS:
                // Don't switch back for Tablet view with detail/greeting view
                if (mMainLayout.isTabletView())
                    break;

                return true;
        }
        return false;
    }


    private void closeKeyboard() {
        UtilsAndroid.closeKeyboard(mController.getContext(), getWindowToken());
    }


    private View createMainPage() {
        ViewMyAccountOverview overview = new ViewMyAccountOverview(getContext(), mXtciService, (parent, view, position, id) -> onClick(id), !mMainLayout.isTabletView());
        return overview;
    }

    /**
     * Always reports the back press as handled: either one step back inside the screen or a
     * hand-off to the host's back listener.
     */
    @Override
    public boolean dispatchBackButtonClick() {
        if (!switchToPreviousSubView()) {
            goBack();
        }
        return true;
    }

    /**
     * Returns an up action only when there is an in-screen step back; null lets the host handle up
     * itself.
     */
    @Override
    public Runnable getHierarchyUpAction() {
        if (isSwitchToPreviousSubViewAvailable()) {
            return () -> switchToPreviousSubView();
        }
        return null;
    }

    /**
     * The button starts disabled and is re-evaluated only after a watched field changes. Each
     * watcher checks all fields, so the button is enabled only when none is empty. With two fields
     * holding "a" and "", it stays disabled until the second gets text.
     */
    static void addSaveButtonEnableListener(ButtonWithLoadingIndicator saveButton, TextInputWithHint... editTextsForListeners) {
        saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
        for (TextInputWithHint editText : editTextsForListeners) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean enabled = true;
                    for (TextInputWithHint editText : editTextsForListeners) {
                        if (editText.getText().isEmpty()) {
                            enabled = false;
                        }
                    }
                    if (enabled) {
                        saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                    } else {
                        saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
                    }
                }
            });
        }
    }

}
