package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.cart.OrderApplicableForTransferCoupon;

import java.util.List;

/**
 * A recommendation that carries the orders of the calculation it concerns, such as those that a
 * transfer coupon applies to.
 */
public class OrderCalculationRecommendation extends Recommendation {
    private final List<OrderApplicableForTransferCoupon> mOrderCalculationHashes;

    public OrderCalculationRecommendation(RecommendationType recommendationType, List<OrderApplicableForTransferCoupon> orderCalculationHashes) {
        super(recommendationType);
        mOrderCalculationHashes = orderCalculationHashes;
    }

    public List<OrderApplicableForTransferCoupon> getOrderCalculationHashes() {
        return mOrderCalculationHashes;
    }
}
