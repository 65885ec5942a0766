/*
 * Pairs an OrderPart with its computed Cost and two flags. The content id and quantity getters
 * read through to the wrapped part, so a null part makes them throw.
 */
package de.brilaro.shoppingcart;

import java.io.Serializable;

/**
 * An {@link OrderPart} with its calculated cost.
 */
public class OrderPartCalculation implements Serializable {
    private final OrderPart mPart;
    private final Cost mCost;
    private final boolean mHasParts;
    private final boolean mAllowedToBeMultiplied;

    public OrderPartCalculation(OrderPart part, Cost cost) {
        // The short form sets hasParts to false and allowedToBeMultiplied to true.
        this(part, cost, false, true);
    }

    public OrderPartCalculation(OrderPart part, Cost cost, boolean hasParts, boolean allowedToBeMultiplied) {
        mPart = part;
        mCost = cost;
        mHasParts = hasParts;
        mAllowedToBeMultiplied = allowedToBeMultiplied;
    }

    public OrderPart getPart() {
        return mPart;
    }

    public String getContentId() {
        return mPart.getContentId();
    }

    public int getQuantity() {
        return mPart.getQuantity();
    }

    public Cost getCost() {
        return mCost;
    }

    public boolean hasParts() {
        return mHasParts;
    }

    public boolean isAllowedToBeMultiplied() {
        return mAllowedToBeMultiplied;
    }
}
