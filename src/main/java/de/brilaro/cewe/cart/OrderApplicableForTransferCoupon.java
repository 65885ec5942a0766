/*
 * Serializable pair of an order hash and a transfer price; CEWECartProperties stores a list of
 * these under the ordersApplicableForTransferCoupon key.
 */
package de.brilaro.cewe.cart;

import java.io.Serializable;

public class OrderApplicableForTransferCoupon implements Serializable {
    private int orderHash;
    private int transferPrice;

    public OrderApplicableForTransferCoupon(int orderHash, int transferPrice) {
        this.orderHash = orderHash;
        this.transferPrice = transferPrice;
    }

    public int getOrderHash() {
        return orderHash;
    }

    public int getTransferPrice() {
        return transferPrice;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrderApplicableForTransferCoupon)) {
            return false;
        }

        OrderApplicableForTransferCoupon cmp = (OrderApplicableForTransferCoupon) obj;

        if (cmp.getOrderHash() != orderHash) {
            return false;
        }

        if (cmp.getTransferPrice() != transferPrice) {
            return false;
        }
        return true;
    }
}
