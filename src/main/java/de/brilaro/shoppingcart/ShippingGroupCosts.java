package de.brilaro.shoppingcart;

import de.brilaro.core.i18n.CurrencyCode;

import java.io.Serializable;
import java.util.List;

/**
 * The aggregated costs (shipping, fees, taxes, total) of one shipping group.
 */
public class ShippingGroupCosts implements Serializable {
    private final List<CostAggregated> mCosts;
    private final CurrencyCode mCurrency;

    public ShippingGroupCosts(List<CostAggregated> costs, CurrencyCode currency) {
        mCosts = costs;
        mCurrency = currency;
    }

    public List<CostAggregated> getCosts() {
        return mCosts;
    }

    /**
     * The group's cost of that type, or null if it has none.
     */
    public CostAggregated getCost(CostType type) {
        for (CostAggregated cost : mCosts) {
            if (cost.getType() == type) {
                return cost;
            }
        }
        return null;
    }

    public CurrencyCode getCurrency() {
        return mCurrency;
    }
}
