/*
 * Builds checkout recommendations from three sources: the order service's coupon check, the
 * projects behind the cart's orders, and the cart properties compared with the offered payments,
 * shipping destinations, delivery types and shipment methods. getCouponRecommendation returns at
 * most one recommendation, while getOrderRecommendations and determineRecommendations add theirs
 * to a set the caller passes in. None of the methods keeps state; each works only on its
 * arguments.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.util.Set;

import std.Result;

/**
 * The checkout's recommendations: what the user still has to choose or change before the cart can
 * be ordered.
 */
public class UtilRecommendations {

    /**
     * The recommendation to remove the first coupon of the cart that the order service refuses,
     * or null if it accepts them all.
     */
    public static Recommendation getCouponRecommendation(CEWECartProperties properties, XTCIService xtci) throws XTCIServiceException {
        // Without coupon data there is nothing to check.
        if (properties.getCouponData() == null) {
            return null;
        }
        // Coupons are checked one by one in the cart's order, and the first one refused with a
        // known error code wins; an XTCIException whose code maps to no removal is passed over and
        // the next coupon is checked, while other exceptions leave the method.
        for (CouponData coupon : properties.getCouponData()) {
            try {
                xtci.checkCoupon(coupon.getCampaign().getCode());
            } catch (XTCIException e) {
                CouponRecommendation recommendation = UtilCalculation.getCouponRecommendationFromException(e);
                if (recommendation != null) {
                    // the refused coupon is the one checked, where the error does not name it
                    return recommendation.getCouponCode() != null ? recommendation : new CouponRecommendation(
                            recommendation.getRecommendationType(), coupon.getCampaign().getCode(), recommendation.getMaxAllowedDiscountCoupons());
                }
            }
        }
        return null;
    }

    /**
     * Recommends removing each order whose project cannot be loaded or holds an article that the
     * resources do not offer.
     */
    public static void getOrderRecommendations(CWWorkspace workspace, CWResources resources, Cart cart, Set<Recommendation> recommendations) {
        ArticleProvider articles = resources.getArticleProvider();
        for (Order order : cart.getOrders()) {
            // Each order's project is loaded by its content id; a load that is not ok makes the
            // order unorderable without looking at its articles.
            Result<? extends CWProject<?>, ?> project = workspace.load(order.getContentId());
            boolean orderable = project.isOk();
            if (orderable) {
                // A single article id that the resources know neither as an article nor as an
                // add-on is enough; the loop goes on, but the result cannot turn back to true.
                for (int articleId : project.get().getArticleIds()) {
                    if (!articles.hasArticle(articleId) && !articles.hasAddon(articleId)) {
                        orderable = false;
                    }
                }
            }
            if (!orderable) {
                // Each unorderable order gets its own recommendation carrying the order id.
                recommendations.add(new OrderRecommendation(RecommendationType.REMOVE_ARTICLE, order.getId()));
            }
        }
    }

    /**
     * Adds what the cart's settings still lack or hold wrongly for the available payments,
     * shipping destinations, delivery types and shipment methods.
     */
    public static void determineRecommendations(XTCIService xtci, CEWECartProperties properties, Set<Payment> payments, Set<ShippingDestination> shippingDestinations,
                                                Set<DeliveryType> deliveryTypes, Set<Recommendation> recommendations, Set<ShipmentMethod> shipmentMethods) {
        // A set delivery type is flagged only when some delivery types are offered and it is not
        // among them; an empty set or a null type adds nothing here.
        DeliveryType deliveryType = properties.getDeliveryType();
        if (deliveryType != null && !deliveryTypes.isEmpty() && !deliveryTypes.contains(deliveryType)) {
            recommendations.add(new Recommendation(RecommendationType.SET_DELIVERY));
        }
        // A point of sales location must be present exactly when the delivery is POINT_OF_SALES:
        // if it is missing, the user is asked to set it, and if it is present with any other
        // delivery, including null, to remove it.
        if (deliveryType == DeliveryType.POINT_OF_SALES && properties.getPointOfSalesLocationId() == null) {
            recommendations.add(new Recommendation(RecommendationType.SET_POINT_OF_SALES_LOCATION));
        } else if (deliveryType != DeliveryType.POINT_OF_SALES && properties.getPointOfSalesLocationId() != null) {
            recommendations.add(new Recommendation(RecommendationType.REMOVE_POINT_OF_SALES_LOCATION));
        }
        // A shipping address is flagged only for a logged-in user who is offered no shipping
        // destinations.
        if (properties.getShippingAddress() != null && shippingDestinations.isEmpty() && xtci.isLoggedIn()) {
            recommendations.add(new Recommendation(RecommendationType.REMOVE_SHIPPING_ADDRESS));
        }
        // The cart's shipment method id is passed as an int and compared with the offered methods'
        // ids as decimal text, so 12 matches "12" but not "012".
        if (properties.getShipmentMethod() != null && !containsShipmentMethod(shipmentMethods, properties.getShipmentMethod().getId())) {
            recommendations.add(new Recommendation(RecommendationType.REMOVE_SHIPPING_METHOD));
        }
        // The billing and payment checks below run only for a logged-in user; the checks above run
        // for everyone.
        if (!xtci.isLoggedIn()) {
            return;
        }
        if (properties.getBillingAddress() == null) {
            recommendations.add(new Recommendation(RecommendationType.SET_BILLING_ADDRESS));
        }
        PaymentMethod method = properties.getPaymentMethod();
        // A missing method, or one that no offered payment uses, asks for a payment to be set;
        // with an empty payment set this always happens.
        if (method == null || !containsPaymentMethod(payments, method)) {
            recommendations.add(new Recommendation(RecommendationType.SET_PAYMENT));
        }
        // The credit card type and the online transfer method follow the same rule as the point of
        // sales location; for example, a null method with a card type set gives both SET_PAYMENT
        // and REMOVE_CREDIT_CARD.
        if (method == PaymentMethod.CREDIT_CARD && properties.getCreditCardType() == null) {
            recommendations.add(new Recommendation(RecommendationType.SET_CREDIT_CARD));
        } else if (method != PaymentMethod.CREDIT_CARD && properties.getCreditCardType() != null) {
            recommendations.add(new Recommendation(RecommendationType.REMOVE_CREDIT_CARD));
        }
        if (method == PaymentMethod.ONLINE_TRANSFER && properties.getOnlineTransferMethod() == null) {
            recommendations.add(new Recommendation(RecommendationType.SET_ONLINE_TRANSFER_METHOD));
        } else if (method != PaymentMethod.ONLINE_TRANSFER && properties.getOnlineTransferMethod() != null) {
            recommendations.add(new Recommendation(RecommendationType.REMOVE_ONLINE_TRANSFER_METHOD));
        }
    }

    /**
     * Searches the offered methods one by one; an empty set gives false.
     */
    private static boolean containsShipmentMethod(Set<ShipmentMethod> methods, int id) {
        for (ShipmentMethod method : methods) {
            if (Integer.toString(id).equals(method.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on the payment method alone; the credit card and transfer parts of each Payment are
     * not compared.
     */
    private static boolean containsPaymentMethod(Set<Payment> payments, PaymentMethod method) {
        for (Payment payment : payments) {
            if (payment.getMethod() == method) {
                return true;
            }
        }
        return false;
    }
}
