/*
 * Shows the delivery chooser (a ViewControllerDelivery) above a wait overlay, and fills the
 * chooser with one priced cart model for each delivery type the cart allows. The constructor
 * builds the views and calls update(). update() copies the cart and builds a ModelShoppingCart on
 * a background executor. Back on the handler thread, it either runs update() again or hands the
 * result to refreshDeliveryView, which builds the per-type models and passes them through
 * updateDelivery to the chooser. Delivery changes and errors reach the caller through the
 * IViewDelivery listener.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.generic;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.DeliveryUpdatedConsumer;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelShoppingCart;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.ModelHelper;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SingleTaskExecutor;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

/**
 * Zeigt eine Auswahlliste mit Lieferorten/-Typen an
 */
public class ViewDelivery extends LinearLayout implements DeliveryUpdatedConsumer {
    private UIController mController;
    /**
     * Optional callback; each use checks it for null, so delivery changes and errors are dropped
     * while it is unset.
     */
    private IViewDelivery mListener;
    private ViewControllerDelivery mViewDelivery;
    private ServicePermissions mServicePermissions;
    /**
     * Shared by update() and refreshDeliveryView for all background model building; once it
     * reports shutdown, both methods return without starting work.
     */
    private ListeningExecutorService mExecutor;
    private CEWECartManager mCartManager;
    private CWWorkspace mWorkspace;
    private CWResources mResources;
    protected FrameLayout mWaitStuff;
    protected View mWaitFadeLayer;
    protected ViewPleaseWait mViewPleaseWait;

    public ViewDelivery(final UIController controller, ServicePermissions<? extends AbsActivityCewe> servicePermissions) {
        super(controller.getContext());
        mController = controller;
        mServicePermissions = servicePermissions;

        setOrientation(LinearLayout.VERTICAL);
        int padding = UIProperties.GetPadding();

        mCartManager = new CEWECartManager(controller.getCEWE().getModule(AbsCWMWorkspace.class).getWorkspace(), controller.getCEWE().getModule(CWMResources.class).getFactory());
        mWorkspace = controller.getCEWE().getModule(AbsCWMWorkspace.class).getWorkspace();
        mResources = controller.getCEWE().getModule(CWMResources.class).getFactory();
        // Wraps a SingleTaskExecutor so submit returns ListenableFutures that the callbacks in
        // update() and refreshDeliveryView attach to.
        mExecutor = MoreExecutors.listeningDecorator(new SingleTaskExecutor(new NamedThreadFactory("shoppingCart", 5)));

        mViewDelivery = new ViewControllerDelivery(controller, mServicePermissions);
        // Forwards the chooser's selection unchanged to mListener.
        mViewDelivery.setListener(new ViewControllerDelivery.IViewControllerDelivery() {
            @Override
            public void onChangeDelivery(DeliveryType deliveryType, ShipmentMethod shipmentMethod) {
                if (mListener != null)
                    mListener.onChangeDelivery(deliveryType, shipmentMethod);
            }
        });
        mViewDelivery.setPadding(padding, padding, padding, padding);


        // Overlay that turns any non-zero height spec that is not EXACTLY into EXACTLY with the
        // same size. For example, AT_MOST 800px becomes EXACTLY 800px, so the fade layer and
        // spinner fill the height offered instead of shrinking to their content.
        mWaitStuff = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (heightMeasureSpec != 0 && View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        mWaitFadeLayer = new View(getContext());
        mViewPleaseWait = new ViewPleaseWait(getContext());

        // Semi-transparent black, drawn behind the spinner on smartphones.
        mWaitFadeLayer.setBackgroundColor(0x66000000);
        Display display = mController.getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        // Chooser width is the smaller of screen width / 1.25 and 470dip. For example, a
        // 1080px-wide screen gives 864px, which is used whenever 470dip converts to more than
        // that.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) Math.min((width) / 1.25f, UIProperties.dipToPix(470f)), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;
        addView(mViewDelivery, lp1);

        // On smartphones both overlay children fill the frame. On other screens they use the same
        // capped width as the chooser, and the fade layer is not added at all.
        FrameLayout.LayoutParams layoutParams = UIProperties.IsScreenSmarphone() ? (new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)) : (new FrameLayout.LayoutParams((int) Math.min((width / 1.25f), UIProperties.dipToPix(470f)), FrameLayout.LayoutParams.WRAP_CONTENT));

        if (UIProperties.IsScreenSmarphone())
            mWaitStuff.addView(mWaitFadeLayer, layoutParams);

        // Built again so the spinner gets its own params object instead of the one already given
        // to the fade layer.
        layoutParams = UIProperties.IsScreenSmarphone() ? (new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)) : (new FrameLayout.LayoutParams((int) Math.min((width / 1.25f), UIProperties.dipToPix(470f)), FrameLayout.LayoutParams.WRAP_CONTENT));
        mWaitStuff.addView(mViewPleaseWait, layoutParams);

        addView(mWaitStuff, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Starts loading at once, so the view first appears in its waiting state and the
        // constructor must run on the thread ModelHelper.checkThread accepts.
        update();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The chooser is removed and re-added so its width is recomputed from the new display size
        // with the same formula as the constructor. addView without an index puts it last among
        // the children.
        removeView(mViewDelivery);
        Display display = mController.getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        LayoutLinear.LayoutParams lp1 = new LayoutLinear.LayoutParams((int) Math.min((width) / 1.25f , UIProperties.dipToPix(470f)), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;
        addView(mViewDelivery, lp1);


    }

    public void showWait() {
        // bringToFront moves the overlay to the end of the child list. Hiding the chooser with
        // GONE lets the overlay take its space.
        mWaitStuff.bringToFront();
        mWaitStuff.setVisibility(VISIBLE);
        mViewDelivery.setVisibility(GONE);
    }

    public void hideWait() {
        mWaitStuff.setVisibility(GONE);
        mViewDelivery.setVisibility(VISIBLE);
    }

    /**
     * Rebuilds the whole delivery state from the current cart. It shows the wait overlay until the
     * result is displayed or an error dialog appears.
     */
    public void update() {
        ModelHelper.checkThread();
        // Works on a copy so the background task sees a fixed snapshot, not the live cart that the
        // UI may change meanwhile.
        final Cart copy = new Cart(mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart());

        // Returns before showWait, so a shut-down view never gets stuck showing the spinner.
        if (mExecutor.isShutdown()) {
            LoggerFactory.getLogger(getClass()).warn("cannot update, already shutdown");
            return;
        }
        showWait();
        final ListenableFuture<ModelShoppingCart> future = mExecutor.submit(new Callable<ModelShoppingCart>() {
            @Override
            public ModelShoppingCart call() throws Exception {
                return ModelHelper.createModel(copy, mController, mCartManager, mWorkspace);
            }
        });


        final PostFutureCallback<ModelShoppingCart> futureCallback = new PostFutureCallback<ModelShoppingCart>() {
            @Override
            protected void onCancelled(ModelShoppingCart result) {
                super.onCancelled(result);
            }

            @Override
            protected void onCompleted(final ModelShoppingCart result) {
                    // Posted to the default handler because the model checks and view changes must
                    // run on that thread. If correctModelWithRecommendations reports a change,
                    // update() runs again with a fresh cart copy. Only an unchanged model goes on
                    // to refreshDeliveryView.
                    HandlerFactory.getInstance().getDefaultHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (ModelHelper.correctModelWithRecommendations(result, mController)) {
                                update();
                            } else {
                                refreshDeliveryView(result);
                            }
                        }
                    });

            }

            @Override
            protected void onFailed(final Throwable t) {
                // On failure the error is logged and an exception dialog is shown. Its first
                // action retries update(), and its second reports onError to the listener.
                HandlerFactory.getInstance().getDefaultHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LoggerFactory.getLogger(getClass()).error("failed in uis_chooseDelivery", t);

                        DefaultFutureManager.showExceptionDialog(getContext(), t, new Runnable() {
                            @Override
                            public void run() {
                                update();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null)
                                    mListener.onError();
                            }
                        }, null);
                    }
                });
            }

        };

        future.addCallback(futureCallback);
    }

    public void setListener(IViewDelivery listener) {
        this.mListener = listener;
    }

    public interface IViewDelivery {
        void onChangeDelivery(DeliveryType deliveryType, ShipmentMethod shipmentMethod);

        void onError();
    }

    /**
     * Runs on the executor and blocks on cart-manager futures. For each delivery type the cart
     * state allows, it prices the cart, asks for that type's shipment methods, and stores the
     * result. Keys are kept in DeliveryType's natural order, and the returned map is empty when no
     * type is available or none is supported.
     */
    public Map<DeliveryType, ModelCart> createAllAvailableModels(ModelShoppingCart modelShoppingCart) throws Exception {
        Map<DeliveryType, ModelCart> allModelCarts = new TreeMap<>();

        CWMXTCIService xtciModule = mController.getCEWE().getModule(CWMXTCIService.class);
        Set<DeliveryType> allAvailableDeliveryTypes = modelShoppingCart.getCartState().getAvailableDeliveryTypes();
        // One working copy is reused for every type. Its properties are rewritten at the start of
        // each pass before createModelOnline and createState read that copy.
        Cart cartWorkingCopy = new Cart(mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart());
        CEWECartProperties shoppingCartOneProps = new CEWECartProperties(cartWorkingCopy.getProperties());

        for (DeliveryType devType : allAvailableDeliveryTypes) {
            try {
                shoppingCartOneProps.setDeliveryType(devType);
                // Clears the pickup point, method, phone and user id so each type is priced
                // without the shipment choices left from the previous pass.
                shoppingCartOneProps.setShipmentMethodPickupPointId(null);
                shoppingCartOneProps.setShipmentMethod(null);
                shoppingCartOneProps.setShipmentMethodMobilePhone(null);
                shoppingCartOneProps.setShipmentMethodUserId(null);
                ModelCart model = createModelOnline(devType, cartWorkingCopy);
                // Requests the state only after pricing succeeded, so a type whose pricing throws
                // adds neither a model nor shipment methods.
                CartState cartState = mCartManager.createState(cartWorkingCopy, xtciModule.getXTCI()).get();
                model.setAllowedShippingMethods(cartState.getAvailableShipmentMethods());
                allModelCarts.put(devType, model);
            } catch (Exception e) {
                // normal behaviour would be to throw here, but it is possible that an article is not available for a specific delivery type.
                // In this here case an exception is thrown
                if (Objects.traceContainsMessage(e, "does not exist for online partner") || (XTCIException.isException(e, 96))) {
                    Log.w(getClass(), "Delivery type: " + devType + " not supported by article", e);
                } else {
                    throw e;
                }
            }
        }

        CEWECartProperties shoppingCartCalcProps = new CEWECartProperties(modelShoppingCart.getCalcCart().getProperties());
        // Posted to the controller because this method runs off the UI thread. The non-cancelable
        // dialog's OK button only closes it.
        if (allAvailableDeliveryTypes.size() == 0) {
            mController.post(new Runnable() {
                @Override
                public void run() {
                    Dlg.buildMessage(mController.getContext()).setMessage(TextRes.from(de.brilaro.cewe.applib.core.R.string.dlg_no_delivery_types)).addButtonOk(new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                        }
                    }).setCancelable(false).create().show();
                }
            });
        } else if (!allAvailableDeliveryTypes.contains(shoppingCartCalcProps.getDeliveryType()) && allAvailableDeliveryTypes.iterator().hasNext()) {
            // If the calculated cart's delivery type is no longer offered, it is replaced with the
            // first type in the set's iteration order.
            shoppingCartCalcProps.setDeliveryType(allAvailableDeliveryTypes.iterator().next());
        }
        return allModelCarts;
    }

    /**
     * Sets the delivery type on the working copy, calculates its order parts synchronously and
     * converts them into a ModelCart.
     */
    private ModelCart createModelOnline(DeliveryType devType, Cart cartWorkingCopy) throws Exception {
        XTCIService xtciService = mController.getCEWE().getModule(CWMXTCIService.class).getXTCI();
        CEWECartProperties ceweCartProperties = new CEWECartProperties(cartWorkingCopy.getProperties());
        ceweCartProperties.setDeliveryType(devType);
        CartOrderpartsCalculations cartOrderparts = mCartManager.calculate(cartWorkingCopy, xtciService).get();
        UserResponse userResponse = null;
        try {
            // A failed user lookup is only logged, and the model is then built with a null user.
            userResponse = xtciService.getUser();
        } catch (XTCIException | XTCIServiceException e) {
            LoggerFactory.getLogger(getClass()).error("Could not get user for photopacks");
        }

        return UtilCartModel.createModel(getContext(), mResources, mWorkspace, cartOrderparts, userResponse, false);
    }

    /**
     * Called on the handler thread after update() has a final model. The listener is told about an
     * empty order list, but the per-type models are still built afterwards.
     */
    private void refreshDeliveryView(final ModelShoppingCart modelShoppingCart) {
        if (modelShoppingCart.getCartState().getOrders().size() == 0) {
            final IViewDelivery mListener = this.mListener;
            if (mListener != null)
                mListener.onError();
        }

        if (mExecutor.isShutdown())
            return;
        showWait();

        SilentFutureManager futureManager = new SilentFutureManager();
        // createAllAvailableModels throws checked exceptions, so all failures surface through this
        // future's interceptor and tasks.
        futureManager.prepare(mExecutor.submit(new Callable<Map<DeliveryType, ModelCart>>() {
            @Override
            public Map<DeliveryType, ModelCart> call() throws Exception {
                return createAllAvailableModels(modelShoppingCart);
            }
        }))
                .setThrowableInterceptor(new FutureManager.FailedFutureInterceptor() {
                    @Override
                    public boolean intercept(ListenableFuture<?> future, Throwable throwable) {
                        // A failure caused by UnknownHostException does not notify the listener
                        // here; any other failure reports onError.
                        if (!Objects.traceContains(throwable, UnknownHostException.class)
                                && mListener != null)
                            mListener.onError();
                        return false;
                    }
                })
                .setFutureFailedCancelTask(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null)
                            mListener.onError();
                    }
                })
                .setFutureFailedTryAgainTask(new Runnable() {
                    @Override
                    public void run() {
                        // Retry goes back to update(), which rebuilds from a fresh cart copy
                        // rather than repeating only this step.
                        mController.post(new Runnable() {
                            @Override
                            public void run() {
                                update();
                            }
                        });
                    }
                })
                .attach()
                .addCallback(new PostFutureCallback<Map<DeliveryType, ModelCart>>() {
                    @Override
                    public void onFinished() {
                        // Runs for success and failure alike, so the spinner is removed and the
                        // chooser shown either way.
                        hideWait();
                    }

                    @Override
                    protected void onCompleted(Map<DeliveryType, ModelCart> result) {
                        updateDelivery(result);
                    }

                    @Override
                    protected void onFailed(Throwable t) {
                        Log.w(getClass(), "failed to display " + "shoppingcart", t);
                    }
                });

    }

    @Override
    public void updateDelivery(Map<DeliveryType, ModelCart> allModelCarts) {
        mViewDelivery.update(allModelCarts);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
