package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import de.brilaro.cewe.resources.ArticleCategory;

/**
 * This class holds the current state of the pricelist.
 */
public class PriceListState {

    // The state we are currently in
    private CurrentState mCurrentState = CurrentState.CATEGORIES;

    // The category for which the current view was created
    private PriceListCategories mPriceListCategory;

    // Holds the product specific view state
    private IProductSpecificState mProductSpecificState;

    // If we are showing the pricelist for one specific article we set this, otherwise -1
    private int mArticleNrToShowInPriceList = -1;
    // OR
    // If we do not know the specific article we want to show, but the category, we set this value.
    private ArticleCategory[] mArticleCategoryToShowInPriceList;

    /**
     * Returns the CurrentState we are currently in.
     */
    public CurrentState getCurrentState() {
        // Starts as CATEGORIES for a new state.
        return mCurrentState;
    }

    /**
     * Set the CurrentState we are currently in.
     */
    public void setCurrentState(CurrentState pCurrentState) {
        mCurrentState = pCurrentState;
    }

    /**
     * Returns the category for which we created a state (cover/size, or paper, or format_or_type) OR null
     */
    public PriceListCategories getPriceListCategory() {
        return mPriceListCategory;
    }

    /**
     * Set the category for which we created a state (cover/size, or paper, or format_or_type)
     */
    public void setPriceListCategory(PriceListCategories pPriceListCategory) {
        mPriceListCategory = pPriceListCategory;
    }

    /**
     * Return the current IProductSpecificState set. This state can be any state the viewcreator of a
     * product (product category) needs to distinguish between different views.
     */
    public IProductSpecificState getProductSpecificState() {
        return mProductSpecificState;
    }

    /**
     * If a specific article for the current price list has been set, return its article number otherwise -1
     */
    public int getArticleNrToShowInPriceList() {
        return mArticleNrToShowInPriceList;
    }

    /**
     * If a specific article for the current price list has been set, set the article number, otherwise set to -1.
     *
     * @param pArticleNrToShowInPriceList article number to set
     */
    public void setArticleNrToShowInPriceList(int pArticleNrToShowInPriceList) {
        // Set to -1 when the list is not for a single article; readers treat -1 as "no article".
        mArticleNrToShowInPriceList = pArticleNrToShowInPriceList;
    }

    /**
     * Return the ArticleCategories which should be shown in the current price list.
     */
    public ArticleCategory[] getArticleCategoryToShowInPriceList() {
        return mArticleCategoryToShowInPriceList;
    }

    /**
     * Pass the ArticleCategories for which a price should be shown in the current price list.
     * If you want to specify an article number use the
     * {@link #setArticleNrToShowInPriceList(int)} method.
     */
    public void setArticleCategoryToShowInPriceList(ArticleCategory... pArticleCategory) {
        // The varargs array is stored as passed in, so the caller's array is the one this state
        // holds.
        mArticleCategoryToShowInPriceList = pArticleCategory;
    }

    /**
     * Set the product specific state of the current view.
     * If no state is set for a view than null should be passed.
     */
    public void setProductSpecificState(IProductSpecificState pProductSpecificState) {
        // Passing null clears any product specific state, as the view creator does on reset.
        mProductSpecificState = pProductSpecificState;
    }

    /**
     * Marker interface for state a category specific view creator keeps in the {@link PriceListState}.
     */
    public interface IProductSpecificState {
    }

    /**
     * In this enumeration all states of the view are listed.
     */
    public static enum CurrentState {
        /**
         * User is currently looking at all product categories
         */
        CATEGORIES,

        /**
         * User is looking at a category, but has not chosen any specific product of this category yet.
         * Used for example when the user can choose between different formats or types.
         */
        FORMAT_OR_TYPE,

        /**
         * User is currently looking at Paper Options
         */
        PAPER,

        /**
         * User is already looking at the actual product category and selects cover or size for this
         */
        COVER_OR_SIZE,

        /**
         * User is in PriceListDetail View
         */
        PRICELIST
    }
}
