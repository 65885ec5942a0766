/*
 * Wraps the cart calculation of XTCICartManager so that the caller gets a plain exception instead
 * of an ExecutionException, and maps the order service's coupon error codes to recommendation
 * types. createCartWithCalculation optionally checks the cart's coupons first and then waits on
 * the calculation's future. When the failure's cause chain holds a coupon XTCIException, that
 * exception is thrown itself, so getCouponRecommendationFromException can turn it into a
 * CouponRecommendation. removeCouponBecause is where error codes are mapped to removal types.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.cart.XTCICartManager;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Calculates a cart at the order service and turns a refused coupon into the recommendation to
 * remove it.
 */
public class UtilCalculation {

    /**
     * Calculates the cart's prices at the order service. With fullCheck, every coupon of the cart
     * is checked at the order service first. A refused coupon ends the calculation with the order
     * service's exception (see {@link #getCouponRecommendationFromException}); any other failure
     * with the cart manager's conversion exception.
     *
     * @param recommendations where the caller collects recommendations; the calculation adds none
     */
    public static CartOrderpartsCalculations createCartWithCalculation(CWResources resources, CWWorkspace workspace, Cart cart, XTCIService xtci,
                                                                       boolean fullCheck, Set<Recommendation> recommendations) throws Exception {
        // With fullCheck each coupon code is passed to checkCoupon in turn before calculating; an
        // exception from a check leaves the method, and later coupons go unchecked.
        if (fullCheck) {
            CEWECartProperties properties = new CEWECartProperties(cart.getProperties());
            if (properties.getCouponData() != null) {
                for (CouponData coupon : properties.getCouponData()) {
                    xtci.checkCoupon(coupon.getCampaign().getCode());
                }
            }
        }
        try {
            // get() blocks until the calculation is done; a new cart manager is built for each
            // call.
            return new XTCICartManager(cart, workspace, resources, xtci).getCartCalculation().get();
        } catch (ExecutionException e) {
            // The direct cause is taken, falling back to the ExecutionException itself when it has
            // none.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // Searches the whole cause chain, so a coupon error wrapped in other exceptions is
            // still thrown as the XTCIException itself.
            for (Throwable t = cause; t != null; t = t.getCause()) {
                if (t instanceof XTCIException && XTCIException.isCouponException(t)) {
                    throw (XTCIException) t;
                }
            }
            // Otherwise the direct cause is rethrown if it is an Exception; an Error or other
            // Throwable cause leaves the ExecutionException to be thrown.
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    /**
     * The recommendation to remove the coupon that the exception refuses, or null if it refuses
     * none.
     */
    public static CouponRecommendation getCouponRecommendationFromException(Throwable t) {
        // Walks from t down its cause chain and returns at the first XTCIException whose error
        // code maps to a removal type; XTCIExceptions with other codes are passed over.
        for (; t != null; t = t.getCause()) {
            if (t instanceof XTCIException) {
                XTCIException e = (XTCIException) t;
                RecommendationType type = removeCouponBecause(e.getErrorcode());
                if (type != null) {
                    // Only the cannot-be-combined type reads a limit from the message, for example
                    // a message "Only 2 discount coupons allowed ErrorCode: 65" gives 2; every
                    // other type gets null.
                    Integer max = type == RecommendationType.REMOVE_COUPON_BECAUSE_COUPONS_CANNOT_BE_COMBINED
                            ? CouponRecommendation.getMaxAllowedDiscountCoupons(e.getMessage()) : null;
                    return new CouponRecommendation(type, e.getCouponCode(), max);
                }
            }
            // Stops on an exception that is its own cause, which would otherwise loop forever.
            if (t.getCause() == t) {
                break;
            }
        }
        return null;
    }

    /**
     * Maps each known coupon error code to a removal type; XTCI_76 and XTCI_79 share
     * ALREADY_CASHED, and any other code gives null, meaning no coupon removal.
     */
    private static RecommendationType removeCouponBecause(int errorcode) {
        switch (errorcode) {
            case XTCIException.XTCI_63_COUPONS_MUSNT_BE_COMBINED:
                return RecommendationType.REMOVE_COUPON_BECAUSE_THESE_COUPONS_CANNOT_BE_COMBINED;
            case XTCIException.XTCI_64_COUPON_ALREADY_ENTERED:
                return RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_ENTERED;
            case XTCIException.XTCI_65_COUPONS_CANNOT_BE_COMBINED:
                return RecommendationType.REMOVE_COUPON_BECAUSE_COUPONS_CANNOT_BE_COMBINED;
            case XTCIException.XTCI_66_COUPON_ONLY_VALID_FOR_CUSTOMERS_WITH_CARD:
                return RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_CUSTOMERS_WITH_CARD;
            case XTCIException.XTCI_67_COUPON_NOT_VALID_FOR_CURRENT_CLIENT:
                return RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_CLIENT;
            case XTCIException.XTCI_70_COUPON_NOT_AVAILABLE:
                return RecommendationType.REMOVE_COUPON_BECAUSE_NOT_AVAILABLE;
            case XTCIException.XTCI_71_COUPON_NEEDS_MINIMUM_QUANITY:
                return RecommendationType.REMOVE_COUPON_BECAUSE_NEEDS_MINIMUM_QUANTITY;
            case XTCIException.XTCI_72_COUPON_ALREADY_EXPIRED:
                return RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_EXPIRED;
            case XTCIException.XTCI_73_COUPON_NEEDS_MINIMUM_VALUE:
                return RecommendationType.REMOVE_COUPON_BECAUSE_NEEDS_MINIMUM_VALUE;
            case XTCIException.XTCI_74_COUPON_NOT_VALID_FOR_CURRENT_ARTICLES:
                return RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_ARTICLES;
            case XTCIException.XTCI_75_COUPON_ONLY_VALID_FOR_NEW_CUSTOMERS:
                return RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_NEW_CUSTOMERS;
            case XTCIException.XTCI_77_COUPON_NOT_VALID_FOR_CURRENT_DELIVERY_TYPE:
                return RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_DELIVERY_TYPE;
            case XTCIException.XTCI_78_COUPON_ONLY_VALID_FOR_EXISTING_CUSTOMERS:
                return RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_EXISTING_CUSTOMERS;
            case XTCIException.XTCI_76_COUPON_ALREADY_SENT:
            case XTCIException.XTCI_79_COUPON_ALREADY_CASHED:
                return RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_CASHED;
            default:
                return null;
        }
    }
}
