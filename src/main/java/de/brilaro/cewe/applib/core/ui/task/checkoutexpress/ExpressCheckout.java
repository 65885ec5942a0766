/*
 * Builds the express-checkout model off the UI thread and hands it to a listener. update() must
 * run on the main thread. It first checks the XTCI login; when logged out it asks the listener to
 * log in. Otherwise it builds a Cart from the live cart, submits createModel to mExecutor, and
 * posts the result or failure through the default handler. createModel derives a CartState and
 * calculates the cart. It then gathers login, payment, address, store, pickup point, last-used,
 * loyalty and customer-card models from the XTCI user and ordering details. mBackgroundTaskRunning
 * keeps the start notification from repeating while a build is pending.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.utils.Destroyables;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address.DialogAddress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartIndicator;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.RecommendationType;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.UtilUpload;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelAddress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelCustomerCard;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLastUsed;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLogin;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLoyaltyProgram;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelPayment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelPickupPoint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelStore;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.generic.UtilCartModel;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.CreditCard;
import de.brilaro.cewe.xtci.model.Group;
import de.brilaro.cewe.xtci.model.PayMethod;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.cewe.xtci.model.UserResponseContent;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SingleTaskExecutor;
import de.brilaro.core.lang.Objects;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.concurrent.Task;

public class ExpressCheckout implements Destroyable {

    /**
     * Passed as the full-check flag to every cart calculation and to UtilCartModel.createModel; as
     * a constant, every call in this class uses false.
     */
    public static final boolean                       XTCI_CALC_REQ_FULLCHECK = false;
    /**
     * Holds the futures of submitted model builds so destroy() can tear them down together with
     * the executor.
     */
    private final       Destroyables                  mDestroyables           = new Destroyables();
    private final       CWModuleManager               mCewe;
    private final       Context                       mContext;
    private final       UIController                  mController;
    /**
     * Runs createModel jobs on threads from a factory named "expressCheckout", wrapped so submit()
     * returns listenable futures.
     */
    private final       ListeningExecutorService      mExecutor;
    /**
     * Derives CartState and cart calculations from the workspace and resource factory captured in
     * the constructor.
     */
    private final       CEWECartManager               mCartManager;
    /**
     * Receives login prompts, results and failures; the completion and failure callbacks skip
     * notification when it is null.
     */
    private             ExpressCheckoutListener       mListener;
    /**
     * Set when update() starts a login prompt or a build, and cleared by the login Runnable or by
     * the build's callback; while set, a further update() does not fire onStartBackgroundTask
     * again.
     */
    private             boolean                       mBackgroundTaskRunning;

    /**
     * @return the size in MegaByte
     */
    public Future<UtilUpload.FileSizeUploadInfo> getMegaBytesToUpload(final Cart cart){
        // Runs on GCD, separate from mExecutor; any exception is logged at info level and becomes
        // an empty FileSizeUploadInfo, so the returned future carries a value instead of that
        // exception.
        return GCD.submit("get Bytes to Upload", new Callable<UtilUpload.FileSizeUploadInfo>() {
            @Override
            public UtilUpload.FileSizeUploadInfo call() throws Exception {
                try {
                    return UtilUpload.getMegaBytesToUpload(mCewe.getModule(CWMWorkspace.class).getWorkspace(), cart);
                }catch (Exception e) {
                    Log.i(getClass().getSimpleName(),e.getMessage());
                    return new UtilUpload.FileSizeUploadInfo();
                }
            }
        });
    }

    /**
     * The context is taken from the controller once and later used by the background build for
     * strings and cart models.
     */
    public ExpressCheckout(UIController controller, CWModuleManager cewe) {
        mCewe = cewe;
        mContext = controller.getContext();
        mController = controller;
        mExecutor =
                MoreExecutors.listeningDecorator(new SingleTaskExecutor(new NamedThreadFactory("expressCheckout", 5)));

        mCartManager = new CEWECartManager(cewe.getModule(AbsCWMWorkspace.class).getWorkspace(), cewe.getModule
                (CWMResources.class).getFactory());

    }

    public void setExpressCheckoutListener(ExpressCheckoutListener l) {
        // Throws IllegalStateException when called off the main thread.
        checkThread();
        mListener = l;
    }

    private void checkThread() {
        // Compares the calling thread with the main looper's thread; any other thread gets an
        // IllegalStateException.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("must get called from the ui-thread");
        }
    }

    /**
     * Refreshes the checkout model; must run on the main thread. Example: logged in and idle, it
     * fires onStartBackgroundTask, submits createModel, and later posts onCheckoutChanged followed
     * by onStopBackgroundTask.
     */
    public void update() {
        checkThread();
        // When logged out no model is built; the flag stays set until the listener runs the
        // supplied Runnable, so later calls in the meantime also end here.
        if (isLoggedOut()) {
            mBackgroundTaskRunning = true;
            if (mListener != null) {
                mListener.onNeedLogin(new Runnable() {
                    @Override
                    public void run() {
                        mBackgroundTaskRunning = false;
                    }
                });
            }
            return;
        }
        // Only the first update of a run announces the start; overlapping calls skip it.
        if (!mBackgroundTaskRunning) {
            main.run(mListener::onStartBackgroundTask);
        }

        mBackgroundTaskRunning = true;
        // The background job receives a Cart constructed from the live cart, not the live instance
        // itself.
        final Cart cartSnapshot = new Cart(mCewe.getModule(CWMCart.class).getCartmanager().getCart());
        // After destroy() the executor is shut down, so this returns early, leaving
        // mBackgroundTaskRunning true and sending no stop notification.
        if (mExecutor.isShutdown()) {
            LoggerFactory.getLogger(getClass()).warn("cannot update, already shutdown");
            return;
        }
        // The future is registered with mDestroyables before the callback is attached, so
        // destroy() reaches it even while it runs.
        mDestroyables.addFuture(mExecutor.submit(() -> createModel(cartSnapshot))).addCallback(new
                PostFutureCallback<ModelExpressCheckout>() {
            @Override
            protected void onCancelled(ModelExpressCheckout result) {
                // A cancelled build goes through the completion path, which with a null result
                // only resets the flag.
                onCompleted(result);
            }

            @Override
            protected void onCompleted(final ModelExpressCheckout result) {
                // Both listener calls are posted in one Runnable, so onCheckoutChanged runs before
                // onStopBackgroundTask; a null result sends neither.
                if (mListener != null && result != null) {
                    HandlerFactory.getInstance().getDefaultHandler().post(() -> {
                        mListener.onCheckoutChanged(result);
                        mListener.onStopBackgroundTask();
                    });
                }
                // Reset right away, before the posted notifications run.
                mBackgroundTaskRunning = false;
            }

            @Override
            protected void onFailed(final Throwable t) {
                // Failure takes the same route: one posted Runnable reports the error, then the
                // stop.
                if (mListener != null) {
                    HandlerFactory.getInstance().getDefaultHandler().post(() -> {
                        mListener.onFailed(t);
                        mListener.onStopBackgroundTask();
                    });
                }
                mBackgroundTaskRunning = false;
            }
        });
    }

    public void onCritFail(Throwable t) {
        // Calls the listener directly on the calling thread, without the handler post used in
        // update's callbacks.
        mListener.onCriticalFail(t);
    }

    /**
     * Package-visible check of the XTCI session; update() calls it before any background work.
     */
    boolean isLoggedOut() {
        return !mCewe.getModule(CWMXTCIService.class).getXTCI().isLoggedIn();
    }

    /**
     * Runs on mExecutor and blocks on the cart manager's futures with get(). Exceptions not
     * handled below, including connection failures, propagate to update's onFailed.
     */
    private ModelExpressCheckout createModel(Cart cart) throws Exception {
        CWMXTCIService xtci = mCewe.getModule(CWMXTCIService.class);
        CWMResources resources = mCewe.getModule(CWMResources.class);
        AbsCWMWorkspace workspace = mCewe.getModule(AbsCWMWorkspace.class);

        CEWECartProperties properties = new CEWECartProperties(cart.getProperties());
        CartState state = mCartManager.createState(cart, xtci.getXTCI()).get();
        // the state's settings hold the defaults (delivery type) that the calculations below need
        mCartManager.updateCart(state, cart);

        // When the state recommends logging in, only the state and cart model are returned; a
        // calculation failure there still yields a model, with a null cart model.
        if (state.getRecommendationTypes().contains(RecommendationType.LOGIN_USER)) {
            try {
                CartOrderpartsCalculations cartCalc = mCartManager.calculate(cart, xtci.getXTCI(),
                        XTCI_CALC_REQ_FULLCHECK).get();
                ModelCart model = UtilCartModel.createModel(mContext, resources.getFactory(), workspace.getWorkspace()
                        , cartCalc, null, XTCI_CALC_REQ_FULLCHECK);
                return new ModelExpressCheckout(state, model, null, null, null, null, null, null, null,
                        null, null, false);
            } catch (Exception e) {
                LoggerFactory.getLogger(getClass()).error("failed to calculate cart while not logged" +
                                " in - expecting a cart configuration problem."
                        , e);
                return new ModelExpressCheckout(state, null, null, null, null, null, null, null, null,
                        null, null, false);
            }
        }


        ModelCart cartModel;
        try {
            CartOrderpartsCalculations cartCalc = mCartManager.calculate(cart, xtci.getXTCI(),
                    XTCI_CALC_REQ_FULLCHECK).get();
            // A failed user lookup is logged and tolerated; the cart model is then built with a
            // null user.
            UserResponse user = null;
            try {
                user = xtci.getXTCI().getUser();
            } catch (XTCIException | XTCIServiceException e) {
                LoggerFactory.getLogger(getClass()).error("Could not get user for photopacks");
            }
            cartModel = UtilCartModel.createModel(mContext, resources.getFactory(), workspace.getWorkspace(), cartCalc,
                    user, XTCI_CALC_REQ_FULLCHECK);
        } catch (Exception e) {
            // Connection failures anywhere in the cause chain are rethrown so update reports them;
            // other errors leave cartModel null while the rest of the model is still built.
            if (Objects.traceContains(e, ConnectException.class)) {
                throw e;
            }

            LoggerFactory.getLogger(getClass()).error("failed to build cart-calculation or its model with full check",
                    e);

            cartModel = null;
        }

        String keyaccountName;
        // A missing key-account entity falls back to an empty name instead of failing the build.
        try {
            keyaccountName = resources.getFactory().getServiceProvider().getKeyaccountName();
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(getClass()).warn("not able to get name", e);
            keyaccountName = "";
        }

        final ModelLogin modelLogin = new ModelLogin(xtci.getXTCI().getLoginName(), keyaccountName);
        ModelPayment modelPayment = null;
        ModelAddress modelBillingAddress = null;
        ModelAddress modelShippingAddress = null;

        // paymentAtStore holds only when PAYMENT_AT_STORE is the single available payment; onSite
        // only when ON_SITE is the single delivery type. Together they cut the billing address
        // down to a name below.
        boolean paymentAtStore = state.getAvailablePayments().size() == 1
                && state.getAvailablePayments().iterator().next().getMethod() == PaymentMethod.PAYMENT_AT_STORE;
        boolean onSite = state.getAvailableDeliveryTypes().size() == 1
                && state.getAvailableDeliveryTypes().iterator().next() == DeliveryType.ON_SITE;

        // Payment choice comes from the snapshot's cart properties.
        final Payment payment = new Payment(properties.getPaymentMethod(), properties.getCreditCardType(),
                properties.getOnlineTransferMethod());

        // Computed before the null check; for a null method it returns "no payment".
        final String xtciTranslation = getXTCIPaymentTranslation(xtci.getXTCI(), payment);
        if (payment.getMethod() != null) {
            // A credit-card payment with a selected card passes true as the third argument; every
            // other method passes paymentAtStore.
            if (payment.getMethod() == PaymentMethod.CREDIT_CARD && payment.getCreditCard() != null) {
                modelPayment = new ModelPayment(payment, resources.getFactory().getArticleProvider()
                        .getPaymentPrice(properties.getPaymentMethod()), true, xtciTranslation);
            } else {
                modelPayment = new ModelPayment(payment, resources.getFactory().getArticleProvider().getPaymentPrice
                        (properties.getPaymentMethod ()), paymentAtStore, xtciTranslation);
            }
        }

        // The user is fetched again here; unlike the earlier lookup, an XTCI error at this point
        // aborts the whole build.
        UserResponseContent content = xtci.getXTCI().getUser().getContent();
        ModelStore store = getStore(state, xtci.getXTCI());
        ModelPickupPoint pickupPoint = getPickupPoint(state, xtci.getXTCI());

        ModelLastUsed lastUsed;
        // The last location id is a string parsed to Long only when present and non-empty; e.g.
        // "42" gives 42, while a null or "" value gives null.
        lastUsed = new ModelLastUsed(content.getLastCreditCard(),
                (content.getLastLocationId() != null && content.getLastLocationId().getValue() != null
                        && !content.getLastLocationId().getValue().isEmpty()) ? Long.valueOf(content
                        .getLastLocationId()
                        .getValue()) : null,
                content.getLastPaymentMethod(), content.getLastShippingAddressId(),
                content.getLastOnlineTransferMethod());

        ModelLoyaltyProgram loyaltyProgram;
        // A null loyalty-partner container is replaced with an empty list.
        loyaltyProgram = new ModelLoyaltyProgram(xtci.getXTCI().getOrderingDetails().getContent()
                .getLoyaltyPartners() != null ? xtci.getXTCI().getOrderingDetails().getContent().getLoyaltyPartners()
                .getLoyaltyPartners() : new ArrayList<>(), content
                .getLoyaltyPartnerData());

        ModelCustomerCard customerCard;
        customerCard = new ModelCustomerCard(xtci.getXTCI().getOrderingDetails().getContent().getCustomerCard(),
                content.getCustomerCard().getValue());

        // Stays false when no ON_SITE shipping group exists in the ordering details.
        boolean orderAtHomeBinding = false;

        // take the order-at-home binding of the on-site shipping group
        for (Group group : AbsApplicationCewe.getXtciService(mContext).getOrderingDetails().getContent()
                .getGroups().getGroups()) {
            // The first group with the ON_SITE id decides; later groups are not checked.
            if (group.getId() == ShippingGroup.ON_SITE.getId()) {
                orderAtHomeBinding = group.isOrderAtHomeBinding();
                break;
            }

        }

        Address billingAddress;
        // With payment at store and on-site delivery, only first and last name are copied into an
        // empty address; otherwise the stored address is used as is.
        if (paymentAtStore && onSite) {
            Address billingAddressFull = properties.getBillingAddress() == null ? null :
                    content.getAddresses().getById(properties.getBillingAddress());

            if (billingAddressFull != null) {
                billingAddress = Address.createEmptyAddress();
                billingAddress.setFirstname(billingAddressFull.getFirstname());
                billingAddress.setLastname(billingAddressFull.getLastname());
            } else {
                billingAddress = null;
            }
        } else {
            billingAddress = properties.getBillingAddress() == null ? null :
                    content.getAddresses().getById(properties.getBillingAddress());
        }

        Address shippingAddress = properties.getShippingAddress() == null ? null : content.getAddresses()
                .getById(properties.getShippingAddress());
        // The flattened text is a Task from DialogAddress; the last flag is true only when a
        // billing address was resolved.
        modelBillingAddress = new ModelAddress(billingAddress, flattenAddress(billingAddress,
                AddressType.BILLING_PRIVATE_MAIL), true, billingAddress != null);

        // Whether shipping is offered depends on the cart indicators and the chosen payment
        // method.
        modelShippingAddress = getShippingAddress(state, shippingAddress);

        ModelExpressCheckout res = new ModelExpressCheckout(state, cartModel, modelLogin, modelBillingAddress,
                modelPayment, modelShippingAddress, store, pickupPoint, lastUsed, loyaltyProgram, customerCard,
                orderAtHomeBinding);

        return res;
    }

    /**
     * No shipment method or standard delivery means no pickup point, with flags false and true.
     * Otherwise a missing id yields flags true and false, and a failed lookup is logged and leaves
     * empty text with the last flag false.
     */
    private ModelPickupPoint getPickupPoint(CartState cartState, XTCIService xtci) {
        if (cartState.getSettings().getShipmentMethod() == null || cartState.getSettings().getShipmentMethod() ==
                ShipmentMethod.STANDARD_DELIVERY) {
            return new ModelPickupPoint(null, "", false, true);
        }

        String pickupPointId = cartState.getSettings().getShipmentMethodPickupPointId();
        if (pickupPointId == null) {
            // Standard delivery already returned above, so this ternary always yields true.
            return new ModelPickupPoint(null, "", cartState.getSettings().
                    getShipmentMethod() == ShipmentMethod.STANDARD_DELIVERY ? false : true, false);
        }


        StoreLocation pickupPoint = null;
        try {
            pickupPoint = xtci.getPickupPoint(pickupPointId, cartState.getSettings().getShipmentMethod().getId());
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error("failed to get storelocation " +
                    pickupPointId, e);
        }
        // flattenStore turns a null pickup point into an empty string.
        return new ModelPickupPoint(null, flattenStore(pickupPoint), true, pickupPoint != null ? true : false);
    }

    /**
     * Matches the payment's method id against the ordering details. For a card payment it returns
     * the matching card's name, otherwise the method's name. When nothing matches, e.g. a card id
     * absent from the card list, it falls back to the enum name. Missing pay-method lists throw
     * RuntimeException.
     */
    private String getXTCIPaymentTranslation(XTCIService xtci, Payment payment) throws
            XTCIException, XTCIServiceException {

        if (payment == null || payment.getMethod() == null) {
            return "no payment";
        }

        if (xtci.getOrderingDetails().getContent().getPayMethods() == null ||
                xtci.getOrderingDetails().getContent().getPayMethods().getPaymethods() == null) {
            throw new RuntimeException("no paymethods in orderingdetails");
        }

        for (PayMethod method : xtci.getOrderingDetails().getContent().getPayMethods().getPaymethods()) {
            if (method.getId() == payment.getMethod().getId()) {
                if (payment.getCreditCard() != null) {
                    for (CreditCard card : xtci.getOrderingDetails().getContent().getCreditCards()
                            .getCreditCards()) {
                        if (payment.getCreditCard().getId() == card.getId()) {
                            return card.getName();
                        }
                    }
                } else {
                    return method.getName();
                }
            }
        }
        return payment.getMethod().name();
    }

    @Override
    public void destroy() {
        // The executor is shut down first so update() stops submitting, then the registered
        // futures are destroyed.
        mExecutor.shutdown();
        mDestroyables.destroy();
    }

    private ModelAddress getShippingAddress(CartState cartState, Address shippingAddress) {
        // Reads the live cart's properties, not the snapshot; with no payment method chosen there,
        // no shipping model is produced.
        PaymentMethod paymentMethod = mCewe.getModule(CWMCart.class).getProperties().getPaymentMethod();
        if (paymentMethod == null) {
            return null;
        }
        // The first blocking indicator wins. A direct article gives a fixed explanation text, a
        // delivery position gives empty text, and both pass false as the third argument.
        for (CartIndicator indicator : cartState.getCartIndicators()) {
            switch (indicator) {
                case SHPADR_NA_DUE_TO_DIRECTARTICLE:
                    return new ModelAddress(shippingAddress, mContext.getString(R.string
                            .sc_constraint_postcard_cannot_have_shipp), false, true);
                case SHPADR_NA_DUE_TO_DELIVERYPOS:
                    return new ModelAddress(shippingAddress, "", false, true);
            }
        }
        return new ModelAddress(shippingAddress, flattenAddress(shippingAddress, AddressType.SHIPPING_PRIVATE_MAIL),
                true, true);
    }

    private ModelStore getStore(CartState cartState, XTCIService xtci) {
        // Only POINT_OF_SALES delivery produces a store; every other type returns empty text with
        // flags false and true.
        if (cartState.getSettings().getDeliveryType() != DeliveryType.POINT_OF_SALES) {
            // definitely NO address
            return new ModelStore(null, "", false, true);
        }

        Long storeId = cartState.getSettings().getPointOfSalesLocationId();
        if (storeId == null) {
            // Inside the POINT_OF_SALES branch this ternary is always true, so a missing id gives
            // flags true and false.
            return new ModelStore(null, "", cartState.getSettings().getDeliveryType() == DeliveryType.POINT_OF_SALES
                    ? true : false, false);
        }

        StoreLocation store = null;
        try {
            // Id 0 skips the lookup, so store stays null and the last flag ends up false, the same
            // as a failed lookup.
            if (storeId != 0) {
                store = xtci.getStore(storeId);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error("failed to get storelocation " +
                    storeId, e);
        }
        return new ModelStore(null, flattenStore(store), true, store != null ? true : false);
    }


    private Task<String> flattenAddress(Address address, AddressType addressType) {
        // Returns a Task, so the address text can be resolved after the model is built.
        return DialogAddress.getFlatAddress(mController, address, addressType);
    }

    /**
     * Produces three lines: name, street, then zip and city joined by a space. E.g. name A, street
     * B, zip 12345, city C gives "A\nB\n12345 C"; null gives "".
     */
    private String flattenStore(StoreLocation address) {
        if (address == null) {
            return "";
        }
        return address.getName().getValue() + '\n' +
                address.getStreet() + '\n' +
                address.getZip() + ' ' + address.getCity();
    }

}
