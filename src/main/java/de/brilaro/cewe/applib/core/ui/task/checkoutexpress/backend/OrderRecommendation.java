package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

/**
 * A recommendation about one order of the cart (such as removing it), naming the order's id.
 */
public class OrderRecommendation extends Recommendation {
    private final long mOrderId;

    public OrderRecommendation(RecommendationType recommendationType, long orderId) {
        super(recommendationType);
        mOrderId = orderId;
    }

    public long getOrderId() {
        return mOrderId;
    }
}
