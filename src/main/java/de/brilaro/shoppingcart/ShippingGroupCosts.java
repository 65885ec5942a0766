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

    public CurrencyCode getCurrency() {
        return mCurrency;
    }
}
