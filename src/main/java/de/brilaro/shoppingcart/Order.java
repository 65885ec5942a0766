package de.brilaro.shoppingcart;

import java.io.Serializable;

/**
 * One entry of the {@link Cart}: a project (its content id) ordered {@code count} times. An order
 * does not change; a new count is a new order with the same id.
 */
public class Order implements Serializable {
    private final int mId;
    private final String mContentId;
    private final int mCount;

    public Order(int id, String contentId, int count) {
        mId = id;
        mContentId = contentId;
        mCount = count;
    }

    public int getId() {
        return mId;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        return "Order " + mId + ": " + mCount + " x " + mContentId;
    }
}
