package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import de.brilaro.core.i18n.CurrencyCode;
import de.brilaro.core.i18n.Money;

/**
 * A photo pack of the user (prepaid units of an article) as the cart shows it: how many units it
 * had before ordering, how many the cart uses and in which shipping group.
 */
public class ModelPhotopack {
    private final CurrencyCode mCurrency;
    private int mArtId;
    private String mArtName;
    private int mAmountBeforeOrdering;
    private int mUsedUnitsOfPhotopack;
    private String mShippingGroup;

    public ModelPhotopack(CurrencyCode currency) {
        mCurrency = currency;
    }

    public int getArtId() {
        return mArtId;
    }

    public void setArtId(int artId) {
        mArtId = artId;
    }

    public String getArtName() {
        return mArtName;
    }

    public void setArtName(String artName) {
        mArtName = artName;
    }

    public int getAmountBeforeOrdering() {
        return mAmountBeforeOrdering;
    }

    public void setAmountBeforeOrdering(int amountBeforeOrdering) {
        mAmountBeforeOrdering = amountBeforeOrdering;
    }

    public int getUsedUnitsOfPhotopack() {
        return mUsedUnitsOfPhotopack;
    }

    public void setUsedUnitsOfPhotopack(int usedUnitsOfPhotopack) {
        mUsedUnitsOfPhotopack = usedUnitsOfPhotopack;
    }

    public String getShippingGroup() {
        return mShippingGroup;
    }

    public void setShippingGroup(String shippingGroup) {
        mShippingGroup = shippingGroup;
    }

    /**
     * What the used units save, in the pack's currency. The cart model gives the pack no price of
     * its units, so nothing saved is known: zero.
     */
    public Money getSavedMoney() {
        return Money.moneyOf(mCurrency, 0);
    }
}
