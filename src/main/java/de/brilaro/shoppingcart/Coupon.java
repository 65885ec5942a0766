package de.brilaro.shoppingcart;

/**
 * A coupon redeemed in a calculated cart: its code and the amount it takes off.
 */
public class Coupon {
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
