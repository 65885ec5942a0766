/*
 * Runs the express checkout screen. The constructor clears calculation caches and the saved
 * start-screen selection, builds an ExpressCheckout engine and its parent view, wires the view and
 * engine listeners, and then triggers the first update. Engine callbacks toggle the waiting view
 * around background tasks, push each changed model into the view and track it, show a
 * retry-or-leave dialog on failure, and open the login flow on request. The buy path can warn
 * about mobile data before orderNow loads each order's project and launches order preparation. The
 * hint flag survives recreation through the saved Bundle, and release destroys the engine.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.AppsFlyerEvent;
import de.brilaro.cewe.applib.core.analytics.events.state.checkout.CartConfirmationState;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseABTesting;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.AppState;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.OrderAction;
import de.brilaro.cewe.applib.core.analytics.util.UtilAnalytics;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.UtilUpload;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.LoginController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderPreparationActivity;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.slf4j.LoggerFactory;

import std.Result;

public class UIS_CheckoutExpress<UICtrl extends UIController<?>, Act extends AbsActivityCewe<? extends AbsApplicationCewe>>
        extends AbsUISCheckoutExpress<UICtrl, Act> {

    private ExpressCheckout           mExpressCheckout;
    private ViewExpressCheckoutParent mViewExpressCheckoutParent;
    /**
     * Saved again by onSaveInstanceState, and also passed to ViewExpressCheckoutParent, where it
     * arrives as its scrollToVoucherEntry argument.
     */
    private boolean                   mShowUnverifiedDataHints;

    public UIS_CheckoutExpress(final UICtrl controller, boolean showUnverifiedDataHints) throws SwitchingException {
        super(controller);
        Tracking.logState(state -> {
            state.put(AppState.Field.CategoryLevel1, AppState.FieldValue.getTEST(AppState.Field.CategoryLevel1, "checkout"));
        });
        // make sure that all parts (and the cart) are recalculated before entering Express Checkout
        controller.getCEWE().getModule(CWMXTCIService.class).getXTCI().clearCalculationRelevantCaches();
        // make sure, that the startscreen is not rescued
        UtilStartscreenNew.clearSavedStartScreenSelectionState(getContext());

        // Registers the cart confirmation view id with a no-op callback; the callback that
        // actually tracks is registered in onCheckoutChanged, once a calculated cart exists.
        UtilAnalytics.onShowViewWithId(getContext(), R.id.view_checkout_cart_confirmation, () -> {
            // empty
        });

        // set actionbar
        restoreActionBar();

        CWModuleManager cewe = getCEWE();

        // The engine has to exist before the view is built, because ViewExpressCheckoutParent
        // takes it as a constructor argument.
        mExpressCheckout = new ExpressCheckout(controller, cewe);

        mShowUnverifiedDataHints = showUnverifiedDataHints;
        mViewExpressCheckoutParent = new ViewExpressCheckoutParent(controller, mExpressCheckout, showUnverifiedDataHints);
        mViewExpressCheckoutParent.getViewExpressCheckout().setOnBuyNowClickListener(new ViewExpressCheckout.BuyListener() {
            @Override
            public void onBuyNow(final CartOrderpartsCalculations calculatedCart) {
                // On mobile data the upload size is computed in the background first; on any other
                // connection the order goes straight to orderNow.
                if(UtilsAndroid.isConnectedMobile(mContext)) {
                    DefaultFutureManager.getInstance(mContext)
                            .prepare(mExpressCheckout.getMegaBytesToUpload(calculatedCart.getOriginalCart()))
                            .setMessageObject(getRString(R.string.checkout_calculate_upload))
                            .attach()
                            .addCallback(new PostFutureCallback<UtilUpload.FileSizeUploadInfo>() {
                        @Override
                        protected void onCompleted(UtilUpload.FileSizeUploadInfo result) {
                            // A null result or a totalSize of 10 or less orders at once. For
                            // example, 12.5 shows the hint dialog, while 8 proceeds without
                            // asking.
                            if (result != null && result.totalSize > 10f){
                                String errorMessage = getRString(R.string.error_only_mobile);
                                // The dialog cannot be cancelled, so it closes only through its
                                // two buttons: confirming dismisses it and orders, while
                                // cancelling calls enableBtnBuy and places no order.
                                final Dialog dlg = Dlg.buildMessage(UIS_CheckoutExpress.this.getContext())
                                        .setTitle(R.string.message_title_hint)
                                        .setMessage(errorMessage)
                                        .addButton(R.string.dialog_result_btn, new OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog) {
                                                dialog.dismiss();
                                                orderNow(calculatedCart);
                                            }
                                        })
                                        .addButtonCancel(new OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog) {
                                                mViewExpressCheckoutParent.enableBtnBuy();
                                                dialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false)
                                        .create();
                                dlg.show();
                            } else {
                                orderNow(calculatedCart);
                            }
                        }
                    });
                } else {
                    orderNow(calculatedCart);
                }

                // These events fire as soon as the button is pressed, whether or not the order
                // goes through, because the size check above completes asynchronously.
                FirebaseAnalytics.getInstance(mContext).logEvent("on_buy", null);
                Tracking.logAction(new TrackingAction("buy_button_pressed", ActionType.LOG_ONLY));
            }
        });
        mViewExpressCheckoutParent.getViewExpressCheckout().setListener(new ViewExpressCheckout.ViewExpressCheckoutListener() {
            @Override
            public void onActionBarNeedsReset() {
                restoreActionBar();
            }

            @Override
            public void onUpdate() {
                mExpressCheckout.update();
            }

            @Override
            public void onCancelLogin() {
                dispatchBackButtonClick();
            }

            @Override
            public void reenterExpressCheckout() {
                // replace this state by a fresh instance of itself
                setGoingForward(new OnSwitchState() {
                    @Override
                    public AbsUserInterfaceState switchState() throws SwitchingException {
                        // The replacement instance always passes true, so the re-entered screen
                        // shows the unverified data hints.
                        return new UIS_CheckoutExpress<UICtrl, Act>(getController(),true);
                    }
                });
            }
        });
        mExpressCheckout.setExpressCheckoutListener(new ExpressCheckoutListener() {
            // Cleared when each background task starts and set by onFailed; onStopBackgroundTask
            // checks it so a failed task does not run the normal wait-hiding path after the error
            // dialog.
            private Throwable mLastFailure;
            @Override
            public void onCriticalFail(Throwable t) {
                Log.e(getClass(), t);
                // Critical failures are only logged before leaving the screen; no dialog is shown.
                goBackToPriorUIState();
            }

            @Override
            public void onStartBackgroundTask() {
                mLastFailure = null;
                mViewExpressCheckoutParent.showWait();
            }

            @Override
            public void onCheckoutChanged(ModelExpressCheckout checkoutModel) {
                // The view receives the model before the null checks below, so a missing cart or
                // calculation skips tracking but still updates the display.
                mViewExpressCheckoutParent.getViewExpressCheckout().setModel(checkoutModel);

                final ModelCart modelCart = checkoutModel.getModelCart();
                if (modelCart == null) {
                    return;
                }
                final CartOrderpartsCalculations calculatedCart = modelCart.getCalculatedCart();
                if (calculatedCart == null) {
                    return;
                }

                // Registered again on every model change, so the tracking uses the latest
                // calculated cart.
                UtilAnalytics.onShowViewWithId(getContext(), R.id.view_checkout_cart_confirmation, () -> {
                    // track the cart confirmation only if no recommendations are involved
                    if (checkoutModel.getCartState().getRecommendationTypes().isEmpty()) {
                        LoggerFactory.getLogger(getClass()).debug("CartConfirmationState-Tracking: updated");
                        Tracking.trackState(CartConfirmationState.of(calculatedCart));
                        Tracking.trackAppsFlyerEvent(AppsFlyerEvent.Checkout.of(calculatedCart));
                    }
                });
            }

            @Override
            public void onStopBackgroundTask() {
                if (mLastFailure == null) {
                    // The wait is hidden only when no failure occurred and the view also agrees
                    // through canHideWait.
                    if (mViewExpressCheckoutParent.getViewExpressCheckout().canHideWait()) {
                        mViewExpressCheckoutParent.hideWait();
                    }
                }
            }

            @Override
            public void onFailed(Throwable t)
            {
                mLastFailure = t;
                mViewExpressCheckoutParent.hideWait();
                LoggerFactory.getLogger(getClass()).error("failed in expresscheckout", t);
                // The first runnable retries by running update again; the second leaves the
                // screen.
                DefaultFutureManager.showExceptionDialog(UIS_CheckoutExpress.this.mContext, t, new Runnable() {
                    @Override
                    public void run() {
                        mExpressCheckout.update();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        goBackToPriorUIState();
                    }
                }, null);
            }

            @Override
            public void onNeedLogin(final Runnable onFinish)
            {
                // Canceled goes back. LoggedIn and RegisteredAndLoggedIn run onFinish, then update
                // on the main thread. LoggedOut runs onFinish, then goes back. Any other state
                // does nothing, and the callback returns Unit.INSTANCE because it is a Kotlin
                // function type.
                LoginController.launchOrAttachListener(UIS_CheckoutExpress.this.getContext(), state -> {
                    switch (state) {
                        case Canceled:
                            dispatchBackButtonClick();
                            break;
                        case LoggedIn:
                        case RegisteredAndLoggedIn:
                            if (onFinish != null) {
                                onFinish.run();
                            }
                            main.runNow(() -> mExpressCheckout.update());
                            break;
                        case LoggedOut:
                            if (onFinish != null) {
                                onFinish.run();
                            }
                            dispatchBackButtonClick();
                            break;
                    }
                    return Unit.INSTANCE;
                });
                Tracking.logAction(new TrackingAction(OrderAction.LOGIN_STARTED.name(), ActionType.LOG_ONLY));
            }
        });
        setContentView(mViewExpressCheckoutParent);

        Tracking.logAction(new TrackingAction(OrderAction.STARTED.name(), ActionType.LOG_ONLY));
        // Runs last, so any callbacks it triggers find the listeners attached and the content view
        // set.
        mExpressCheckout.update();  // initial update
    }


    public UIS_CheckoutExpress(UICtrl controller, Bundle state) throws SwitchingException {
        // Reads the flag written by onSaveInstanceState; if the key is absent, Bundle.getBoolean
        // yields false.
        this (controller, state.getBoolean("showUnverifiedDataHints"));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // The key must match the one read by the Bundle constructor, or restored screens lose the
        // flag.
        bundle.putBoolean("showUnverifiedDataHints", mShowUnverifiedDataHints);
        return bundle;
    }

    /**
     * Clears the action bar configuration before setting the up action with the checkout title. It
     * is called from the constructor and again whenever the view asks for a reset.
     */
    private void restoreActionBar() {
        Log.w(getClass(), "Setting ActionBarCustomViewTitle from UIS_CheckoutExpress! (Title: " + getRString(R.string.nav_checkout) + ")");
        getActionbarConfigurator().clear().apply();
        getActionbarConfigurator().setHierarchyUpAction(R.string.nav_checkout, new StandardActionbarConfigurator.OnMenuItemClicked() {
            @Override
            public void onMenuItemClicked(MenuItem menuItem) {
                goBackUpAction();
            }
        });
    }


    /**
     * Loads the project for each order's content id, skipping any whose load is not ok. The
     * AtomicBoolean is a mutable holder the lambda can set; it records whether any loaded project
     * has the model kind "cwbook", which triggers the MINI_BOOK success event.
     */
    private void orderNow(final CartOrderpartsCalculations calculatedCart) {
        final AtomicBoolean ab = new AtomicBoolean(false);
        final List<CWProject> projects = new ArrayList<>();
        for (Order order : calculatedCart.getOriginalCart().getOrders()) {
            final String contentId = order.getContentId();
            mController.getWorkspace().load(contentId).ifOk(project -> {
                projects.add(project);
                if ("cwbook".equals(project.getProjectModelKind())){
                    ab.set(true);
                }
                return Result.none();
            });
        }

        final AbsActivityCewe act = (AbsActivityCewe) mController.getActivity();
        if (ab.get()) {
            UtilFirebaseABTesting.sendSuccessEvent(getContext(), UtilFirebaseABTesting.ABTest.MINI_BOOK);
        }
        // Order preparation launches with the calculated cart whether or not any project loaded.
        OrderPreparationActivity.launch(getContext(), calculatedCart, null);
    }

    @Override
    protected void onAppear() {
        super.onAppear();
    }

    @Override
    protected void release() {
        // The engine is destroyed before the superclass releases the state.
        mExpressCheckout.destroy();
        super.release();
    }

    @Override
    public void activityOnPause() {
        super.activityOnPause();
        // Guarded against a null view before forwarding the pause.
        if (mViewExpressCheckoutParent != null) {
            mViewExpressCheckoutParent.onPause();
        }
    }

    @Override
    public String getName() {
        return "ExpressCheckout";
    }

    /**
     * Returns false without running callbackOnSuccess.
     */
    @Override
    protected boolean releasePriorStateChange(Runnable callbackOnSuccess) {
        // nothing to release
        return false;
    }
}
