package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recommends removing a coupon that the order service refused: the reason is the recommendation
 * type, with the coupon's code and, where coupons cannot be combined, how many discount coupons
 * are allowed.
 */
public class CouponRecommendation extends Recommendation {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private final String mCouponCode;
    private final Integer mMaxAllowedDiscountCoupons;

    public CouponRecommendation(RecommendationType recommendationType, String couponCode, Integer maxAllowedDiscountCoupons) {
        super(recommendationType);
        mCouponCode = couponCode;
        mMaxAllowedDiscountCoupons = maxAllowedDiscountCoupons;
    }

    public String getCouponCode() {
        return mCouponCode;
    }

    public Integer getMaxAllowedDiscountCoupons() {
        return mMaxAllowedDiscountCoupons;
    }

    /**
     * The number of discount coupons allowed together, as the order service's error text names it
     * (the first number in the text before its error code); null if it names none.
     */
    public static Integer getMaxAllowedDiscountCoupons(String message) {
        if (message == null) {
            return null;
        }
        int end = message.indexOf("ErrorCode:");
        Matcher m = NUMBER.matcher(end < 0 ? message : message.substring(0, end));
        return m.find() ? Integer.valueOf(m.group()) : null;
    }
}
