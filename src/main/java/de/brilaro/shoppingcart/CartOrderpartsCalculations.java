package de.brilaro.shoppingcart;

import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.i18n.Money;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The calculated cart: the orders with the prices of their articles, the cart's aggregated costs
 * (total, product sum, shipping, coupon refund), and per shipping group its costs, shipping text
 * and redeemed coupons.
 */
public class CartOrderpartsCalculations implements Serializable {
    private final List<OrderWithPartsCalculation> mOrders;
    private final TypedMap mProperties;
    private final List<CostAggregated> mCosts;
    private final Cart mOriginalCart;
    private final Map<String, String> mShippingTexts;
    private final Map<String, String> mProjectShippingGroups;
    private final Map<String, ShippingGroupCosts> mShippingGroupCosts;
    private final Map<Integer, List<Coupon>> mCouponsOfShippingGroups;
    private final int mTotalAmount;
    private final Map<String, String> mProjectDocuments;
    private boolean mRiskyCart;

    public CartOrderpartsCalculations(List<OrderWithPartsCalculation> orders, TypedMap properties, List<CostAggregated> costs,
                                      Cart originalCart, Map<String, String> shippingTexts, Map<String, String> projectShippingGroups,
                                      Map<String, ShippingGroupCosts> shippingGroupCosts, Map<Integer, List<Coupon>> couponsOfShippingGroups,
                                      int totalAmount, Map<String, String> projectDocuments) {
        mOrders = orders;
        mProperties = properties;
        mCosts = costs;
        mOriginalCart = originalCart;
        mShippingTexts = shippingTexts;
        mProjectShippingGroups = projectShippingGroups;
        mShippingGroupCosts = shippingGroupCosts;
        mCouponsOfShippingGroups = couponsOfShippingGroups;
        mTotalAmount = totalAmount;
        mProjectDocuments = projectDocuments;
    }

    public List<OrderWithPartsCalculation> getOrders() {
        return mOrders;
    }

    public TypedMap getProperties() {
        return mProperties;
    }

    public Cart getOriginalCart() {
        return mOriginalCart;
    }

    /**
     * The cart's aggregated cost of that type, or null if the calculation has none.
     */
    public CostAggregated getCost(CostType type) {
        for (CostAggregated cost : mCosts) {
            if (cost.getType() == type) {
                return cost;
            }
        }
        return null;
    }

    /**
     * The shipping group that the project with that content id is shipped in.
     */
    public String getShippingGroupOfContent(String contentId) {
        String document = mProjectDocuments == null ? null : mProjectDocuments.get(contentId);
        return mProjectShippingGroups.get(document != null ? document : contentId);
    }

    /**
     * The shipping time text of each shipping group (by group id).
     */
    public Map<String, String> getShippingTimes() {
        return mShippingTexts;
    }

    public String getShippingText(String shippingGroup) {
        return mShippingTexts.get(shippingGroup);
    }

    public ShippingGroupCosts getShippingGroupCosts(String shippingGroup) {
        return mShippingGroupCosts.get(shippingGroup);
    }

    public int getTotalAmount() {
        return mTotalAmount;
    }

    /**
     * The codes of all coupons redeemed, once per shipping group that redeems it.
     */
    public List<String> getAllCouponCodes() {
        List<String> codes = new ArrayList<>();
        for (List<Coupon> coupons : mCouponsOfShippingGroups.values()) {
            for (Coupon coupon : coupons) {
                codes.add(coupon.getCode());
            }
        }
        return codes;
    }

    /**
     * The coupons redeemed in the shipping group with that id, or null if it redeems none.
     */
    public List<Coupon> getCouponCodesForOrderGroupId(int groupId) {
        return mCouponsOfShippingGroups.get(groupId);
    }

    /**
     * The gross amount that the coupon with that code takes off, over all shipping groups; null
     * if no group redeems it.
     */
    public Money getAggregatedGrossForCouponCode(String code) {
        Money sum = null;
        for (List<Coupon> coupons : mCouponsOfShippingGroups.values()) {
            for (Coupon coupon : coupons) {
                if (coupon.getCode().equals(code)) {
                    Money gross = coupon.getValue().getGross();
                    sum = sum == null ? gross : sum.add(gross);
                }
            }
        }
        return sum;
    }

    public boolean isRiskyCart() {
        return mRiskyCart;
    }

    public void setRiskyCart(boolean riskyCart) {
        mRiskyCart = riskyCart;
    }
}
