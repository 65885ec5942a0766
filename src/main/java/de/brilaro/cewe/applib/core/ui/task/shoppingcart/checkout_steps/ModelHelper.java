/*
 * Builds the shopping-cart model and applies server recommendations to the cart settings.
 * createModel removes orders whose projects no longer exist in the workspace, clears coupons and
 * picks a default delivery type. It then blocks on the cart manager, first for the cart state and
 * then for a price calculation. The recommendation helpers read recommendation types from that
 * state, switch the delivery type or drop a coupon with a message dialog, and return true when
 * they changed something. Removing a matching order commits the cart immediately.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps;

import android.os.Looper;

import androidx.core.util.Pair;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CouponRecommendation;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Recommendation;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.RecommendationType;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelShoppingCart;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import std.Result;

/**
 * Stateless helpers; every method is static.
 */
public class ModelHelper {

    /**
     * Blocks the calling thread on two futures, state first and then calculation. A failing state
     * computation propagates as ExecutionException. A failing calculation is logged and yields a
     * model whose calculation is null.
     */
    public static ModelShoppingCart createModel(Cart cart, UIController uiController, CEWECartManager cartManager, CWWorkspace workspace) throws EntityNotFoundException, ExecutionException, InterruptedException {

        // deleted projects are removed before calculating
        CWMXTCIService xtci = uiController.getCEWE().getModule(CWMXTCIService.class);
        // Orders are pruned through the controller's cart module, so removal and commit hit the
        // cart held by the CWMCart manager.
        checkDeletedProjects(cart, workspace, uiController);
        CEWECartProperties CEWEProps = new CEWECartProperties(cart.getProperties());
        // on every cart model creation coupons get removed
        CEWEProps.setCouponData(null);

        // Default delivery type when none is set: POINT_OF_SALES wins over MAIL_ORDER, otherwise
        // the first offered type is used. For example, [MAIL_ORDER, POINT_OF_SALES] yields
        // POINT_OF_SALES. An empty list makes get(0) throw IndexOutOfBoundsException.
        if (CEWEProps.getDeliveryType() == null) {
            List<DeliveryType> deliveryTypes = uiController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider().getDeliveryTypes();

            if (deliveryTypes.contains(DeliveryType.POINT_OF_SALES)) {
                CEWEProps.setDeliveryType(DeliveryType.POINT_OF_SALES);
            } else if (deliveryTypes.contains(DeliveryType.MAIL_ORDER)) {
                CEWEProps.setDeliveryType(DeliveryType.MAIL_ORDER);
            } else {
                CEWEProps.setDeliveryType(deliveryTypes.get(0));
            }
        }

        Future<CartState> stateFuture = cartManager.createState(cart, xtci.getXTCI());

        CartState state;
        try {
            state = stateFuture.get();
        } catch (InterruptedException e1) {
            // cancel(true) stops the pending state computation, interrupting its worker if it is
            // running, before the interrupt is rethrown.
            stateFuture.cancel(true);
            throw e1;
        }

        CartOrderpartsCalculations calculation;
        try {
            Future<CartOrderpartsCalculations> calculationFuture = cartManager.calculate(cart, xtci.getXTCI(), false);
            calculation = calculationFuture.get();
        } catch (ExecutionException e) {
            LoggerFactory.getLogger(ModelHelper.class).error("failed to calculate cart while not logged in - expecting a cart configuration problem.", e);
            return new ModelShoppingCart(state, null);
        }

        return new ModelShoppingCart(state, calculation);
    }


    /**
     * Collects outdated orders first and removes them afterwards, so cart.getOrders() is not
     * modified while it is being iterated. Each removal commits the cart on its own.
     */
    private static void checkDeletedProjects(Cart cart, CWWorkspace workspace, UIController controller) {
        List<Order> outdateProjects = new ArrayList<>();
        List<Order> orders = cart.getOrders();
        for (Order order : orders) {
            // get() blocks until the workspace answers whether the order's project still exists.
            if (!workspace.has(order.getContentId()).get()) {
                // the local project has been removed
                outdateProjects.add(order);
            }
        }

        for (Order order : outdateProjects) {
            removeOrder(order, controller);
        }

    }

    public static Order removeOrder(Order orderToRemove, UIController controller) {
        return removeOrder(orderToRemove, controller.getCEWE().getModule(CWMCart.class).getCartmanager().getCart());
    }

    /**
     * Removes the first order with the same id, commits the cart and returns that order, or
     * returns null when nothing matches. Returning right after remove keeps the loop from
     * advancing over the modified list. A failed commit is only logged, and the in-memory removal
     * stays.
     */
    public static Order removeOrder(Order orderToRemove, Cart cart) {

        Order order = null;

        // A null order is rejected before the cart is touched.
        if (orderToRemove == null) throw new IllegalArgumentException("null order not allowed");

        for (Order o : cart.getOrders()) {
            if (o.getId() == orderToRemove.getId()) {

                cart.getOrders().remove(o);
                order = o;

                try {
                    // in order to persist this cart change immediately the cart is committed.
                    cart.commit();
                } catch (IOException e) {
                    Log.d(ModelHelper.class, e.getMessage());
                }

                return order;
            }
        }

        return order;
    }

    /**
     * Applies at most one correction per call, checked in priority order: switch to mail order,
     * then to point of sale, then coupon removal. It returns true as soon as one applies. Delivery
     * changes go to the CWMCart module's properties.
     */
    public static boolean correctModelWithRecommendations(ModelShoppingCart model, UIController controller) {
        if (model != null) {
            LoggerFactory.getLogger(ModelHelper.class).debug("cartState is {}", model.getCartState());
        }

        recommendations(model);
        if (recommends(RecommendationType.SET_DELIVERY_TO_MAIL, model)) {
            CWMCart mod = controller.getCEWE().getModule(CWMCart.class);
            mod.getProperties().setDeliveryType(DeliveryType.MAIL_ORDER);
            return true;
        }

        if (recommends(RecommendationType.SET_DELIVERY_TO_POS, model)) {
            CWMCart mod = controller.getCEWE().getModule(CWMCart.class);
            mod.getProperties().setDeliveryType(DeliveryType.POINT_OF_SALES);
            return true;
        }

        recommends(RecommendationType.SET_POINT_OF_SALES_LOCATION, model);

        if (handleCouponRecommendation(null, model, controller)) {
            return true;
        }

        return false;
    }

    /**
     * When any recommendation type starts with REMOVE_COUPON, shows a message for the reason,
     * removes the coupon, runs onDone if given and returns true. Otherwise it changes nothing and
     * returns false.
     */
    public static boolean handleCouponRecommendation(Runnable onDone, ModelShoppingCart modelShoppingCart, UIController uiController) {
        CEWECartProperties mod = uiController.getCEWE().getModule(CWMCart.class).getProperties();

        String couponToRemove = null;
        Integer maxAllowedDiscountCoupons = null;

        // Takes the coupon code and max count from the first recommendation whose type starts with
        // REMOVE_COUPON, ignoring case, and casts it to CouponRecommendation.
        for (Recommendation recommendation : modelShoppingCart.getCartState().getRecommendations()) {
            if (recommendation.getRecommendationType().name().toLowerCase().startsWith("REMOVE_COUPON".toLowerCase())) {
                CouponRecommendation couponRecommendation = (CouponRecommendation) recommendation;
                couponToRemove = couponRecommendation.getCouponCode();
                maxAllowedDiscountCoupons = couponRecommendation.getMaxAllowedDiscountCoupons();
                break;
            }
        }

        if (recommendsStartsWith("REMOVE_COUPON", modelShoppingCart)) {

            TextRes message = null;

            // Reasons are tested in this fixed order, so when several are present the first one in
            // the chain picks the message. A REMOVE_COUPON type missing from the chain leaves
            // message null.
            if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_CUSTOMERS_WITH_CARD, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_66);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_CLIENT, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_67);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_AVAILABLE, modelShoppingCart)) {
                // The not-available message names the selected partner and country when they can
                // be resolved, and falls back to a generic text otherwise.
                Result<Pair<String, String>, Exception> res = UtilPartnerSelection.getPartnerNameAndCountry(uiController.getContext());
                if (res.isOk()) {
                    String msg = uiController.getResources().getString(R.string.libcewe_error_xtci_70_new, res.get().first, res.get().second);
                    message = TextRes.from(msg);
                } else {
                    message = TextRes.from(R.string.libcewe_error_xtci_70);
                }
            }
            else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NEEDS_MINIMUM_QUANTITY, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_71);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_EXPIRED, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_72);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NEEDS_MINIMUM_VALUE, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_73);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_ARTICLES, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_74);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_NEW_CUSTOMERS, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_73);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_DELIVERY_TYPE, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_77);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_EXISTING_CUSTOMERS, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_78);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_CASHED, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_79);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_COUPONS_CANNOT_BE_COMBINED, modelShoppingCart)) {

                // Plural message filled with the allowed coupon count, defaulting to 1 when the
                // recommendation gives none. For example, a maximum of 2 selects the plural form
                // for 2 and inserts 2.
                int res = 1;
                if (maxAllowedDiscountCoupons != null) {
                    res = maxAllowedDiscountCoupons;
                }
                String msg = uiController.getResources().getQuantityString(R.plurals.libcewe_error_xtci_65, res, res);
                message = TextRes.from(msg);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_ENTERED, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_79);
            } else if (recommends(RecommendationType.REMOVE_COUPON_BECAUSE_THESE_COUPONS_CANNOT_BE_COMBINED, modelShoppingCart)) {
                message = TextRes.from(R.string.libcewe_error_xtci_63);
            }

            DialogBuilderFactory.showMessageDialog(uiController.getContext(), null, message).show();

            // With no coupon code in the recommendation, all coupons are cleared. Otherwise only
            // the first coupon whose campaign code matches is removed, and the break stops
            // iterating the list right after it is modified.
            if (couponToRemove == null) {
                mod.setCouponData(null);
            } else if (mod.getCouponData() != null) {
                for (CouponData couponData : mod.getCouponData()) {
                    if (couponData.getCampaign().getCode().equals(couponToRemove)) {
                        ArrayList<CouponData> couponDatas = mod.getCouponData();
                        couponDatas.remove(couponData);
                        mod.setCouponData(couponDatas);
                        break;
                    }
                }
            }

            if (onDone != null) {
                onDone.run();
            }
            return true;
        }

        return false;
    }

    /**
     * Throws IllegalStateException unless the caller runs on the thread of the main looper,
     * compared by identity.
     */
    public static void checkThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("must get called from the ui-thread");
        }
    }

    /**
     * Exact membership test on the cart state's recommendation types.
     */
    private static boolean recommends(RecommendationType r, ModelShoppingCart model) {
        return model.getCartState().getRecommendationTypes().contains(r);
    }

    /**
     * Case-insensitive prefix match over the enum names; for example, REMOVE_COUPON matches
     * REMOVE_COUPON_BECAUSE_ALREADY_EXPIRED.
     */
    private static boolean recommendsStartsWith(String prefix, ModelShoppingCart model) {
        for (RecommendationType type : model.getCartState().getRecommendationTypes()) {
            if (type.name().toLowerCase().startsWith(prefix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Number of recommendation types in the cart state.
     */
    private static int recommendations(ModelShoppingCart model) {
        return model.getCartState().getRecommendationTypes().size();
    }


}
