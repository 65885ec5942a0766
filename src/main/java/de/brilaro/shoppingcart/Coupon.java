package de.brilaro.shoppingcart;

import java.io.Serializable;

/**
 * A coupon redeemed in a calculated cart: its code and the amount it takes off.
 */
public class Coupon implements Serializable {
    private final String mCode;
    private final Cost mValue;

    public Coupon(String code, Cost value) {
        mCode = code;
        mValue = value;
    }

    public String getCode() {
        return mCode;
    }

    public Cost getValue() {
        return mValue;
    }
}
