package de.brilaro.shoppingcart;

import java.io.Serializable;

/**
 * One article of an order: the article id as content id and its quantity.
 */
public class OrderPart implements Serializable {
    private final int mId;
    private final String mContentId;
    private final int mQuantity;

    public OrderPart(int id, String contentId, int quantity) {
        mId = id;
        mContentId = contentId;
        mQuantity = quantity;
    }

    public int getId() {
        return mId;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getQuantity() {
        return mQuantity;
    }
}
