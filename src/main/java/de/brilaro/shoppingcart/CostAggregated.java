package de.brilaro.shoppingcart;

import de.brilaro.core.i18n.Money;

/**
 * A cost of one {@link CostType}, summed over the positions it covers.
 */
public class CostAggregated implements Cost {
    private final Cost mCost;
    private final CostType mType;

    public CostAggregated(Cost cost, CostType type) {
        mCost = cost;
        mType = type;
    }

    public CostType getType() {
        return mType;
    }

    @Override
    public Money getNet() {
        return mCost.getNet();
    }

    @Override
    public Money getGross() {
        return mCost.getGross();
    }
}
