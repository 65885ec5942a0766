/*
 * Wraps a cart Order with the list of its OrderPart entries. Content id and count read through to
 * the order, and the list is kept as passed, not copied.
 */
package de.brilaro.shoppingcart;

import java.util.List;

/**
 * A cart {@link Order} with the articles it consists of.
 */
public class OrderWithParts {
    private final Order mOrder;
    private final List<OrderPart> mParts;

    public OrderWithParts(Order order, List<OrderPart> parts) {
        mOrder = order;
        mParts = parts;
    }

    public Order getOrder() {
        return mOrder;
    }

    public String getContentId() {
        return mOrder.getContentId();
    }

    public int getCount() {
        return mOrder.getCount();
    }

    public List<OrderPart> getParts() {
        return mParts;
    }
}
