package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail.ViewPriceListDetails;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.List;

/**
 * The default view creator which is used in all projects to create general views in the pricelist
 */
public class ViewCreatorPricelist implements IViewCreator {
    // Context of the view we are currently in
    private Context mContext;

    // StringResourceCreator used to receive strings from
    private AbsViewPriceList.IStringProviderPriceList mStringProvider;

    // ArticleProvider to get articles from
    private ArticleProvider mArticleProvider;

    // PriceListSpecifics we must use to create project specific views for the pricelist
    private IPriceListSpecifics mPriceListSpecifics;

    public ViewCreatorPricelist(Context pContext, AbsViewPriceList.IStringProviderPriceList pStringProviderPricelist,
                                ArticleProvider pArticleProvider, IPriceListSpecifics pPriceListSpecifics) {
        mContext = pContext;
        mStringProvider = pStringProviderPricelist;
        mArticleProvider = pArticleProvider;
        mPriceListSpecifics = pPriceListSpecifics;
    }

    /**
     * Items are mapped by position into pCategories, so the list must not change while the view
     * shows it.
     */
    ListView createCategoryView(List<PriceListCategories> pCategories, OnCategoryClickedListener pCategoryClickedListener) {
        ListView listView = new ListView(mContext);
        final List<PriceListCategories> categories = pCategories;
        listView.setOnItemClickListener((adapterView, view, pos, l) -> {
            // The listener may be null; clicks are then ignored.
            if (pCategoryClickedListener != null) {
                pCategoryClickedListener.onCategoryClicked(categories.get(pos));
            }
        });

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public String getItem(int i) {
                return mStringProvider.getStringForProductCEWE(categories.get(i));
            }

            @Override
            public long getItemId(int i) {
                // Every enum constant of one class has the same class hash, so all rows share one
                // id.
                return categories.get(i).getClass().hashCode();
            }

            @Override
            public View getView(final int pPosition, View pView, ViewGroup pViewGroup) {
                // A new entry is built on each call, so the recycled pView is never reused.
                ViewPriceListEntry viewPriceListEntry = createGenericListEntry();
                viewPriceListEntry.setTitle(getItem(pPosition));
                return viewPriceListEntry;
            }
        });
        // Single choice mode lets ViewPriceListEntry, which is Checkable, show the selected row.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        return listView;
    }

    private View getFooterView() {

        return PriceDisclaimer.createPricedisclaimerFootnoteView(mContext, null,
                PriceDisclaimer.DisclaimerType.NORMAL_NO_UNDERLINE);
    }

    /**
     * A combination of List And Footer View:
     */
    public View createFooterViewForList(ListView listView) {

        RelativeLayout layout = new RelativeLayout(mContext);
        // Bottom padding with clipping off leaves about 50dp free below the last row, so the
        // bottom-aligned footer does not hide it while rows still scroll under it.
        listView.setClipToPadding(false);
        listView.setPadding(0, 0, 0, UIProperties.dipToPix(50.0F));

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        layout.addView(listView, lp1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(getFooterView(), lp2);

        return layout;
    }

    /**
     * Generates a ListView entry which has all generic parts.
     */
    public ViewPriceListEntry createGenericListEntry() {
        ViewPriceListEntry viewPriceListEntry = new ViewPriceListEntry(mContext);
        // Padding is twice the global margin on every side.
        int margin = UIProperties.GetMargin() * 2;
        viewPriceListEntry.setPadding(margin, margin, margin, margin);
        return viewPriceListEntry;
    }

    /**
     * Reset the given priceListState
     */
    private void resetPriceListState(PriceListState priceListState) {
        // Reset the article selection
        priceListState.setArticleCategoryToShowInPriceList(new ArticleCategory[]{null});
        priceListState.setArticleNrToShowInPriceList(-1);

        // Also reset any productSpecificState to null!
        priceListState.setProductSpecificState(null);
    }

    /**
     * Create a view where the user should select a format in this category or a type or format in this category.
     * To determine the category or the pricelist for which the switch must show results see priceListState
     * {@link PriceListState#getPriceListCategory()}
     *
     * @param pPriceListState the priceListState we are currently in, giving the PriceListCategory for the result of
     *                        the click
     * @return The view where the user can select the format or type, or null if no view was created.
     */
    @Override
    public View createFormatOrTypeView(final PriceListState pPriceListState, final View.OnClickListener pOnClickListener) {

        // Reset the states.
        resetPriceListState(pPriceListState);

        // Without a category-specific creator, or when it returns null, no view is made and the
        // caller has to handle null.
        if (mPriceListSpecifics.isViewCreatorAvailable(pPriceListState.getPriceListCategory())) {
            // Use a category specific view for this category to choose format or type
            View view = mPriceListSpecifics.getViewCreatorForCategory(
                    pPriceListState.getPriceListCategory(), mContext,
                    mStringProvider, mArticleProvider, this).createFormatOrTypeView(pPriceListState, pOnClickListener);
            if (view != null) {
                return view;
            }
        }

        return null;
    }

    /**
     * Create a view where the user should select a paper in this category.
     * To determine the category or the pricelist for which the switch must show results see priceListState
     * {@link PriceListState#getPriceListCategory()}
     *
     * @param pPriceListState the priceListState we are currently in, giving the PriceListCategory for the result of
     *                        the click
     * @return The view where the user can select the paper, or null if no view was created.
     */
    @Override
    public View createPaperView(final PriceListState pPriceListState, final View.OnClickListener pOnClickListener) {
        // Unlike the format view, this does not reset the state, so selections made earlier carry
        // into the paper step.
        if (mPriceListSpecifics.isViewCreatorAvailable(pPriceListState.getPriceListCategory())) {
            // Use a category specific view for this category to choose paper

            View view = mPriceListSpecifics.getViewCreatorForCategory(
                    pPriceListState.getPriceListCategory(), mContext,
                    mStringProvider, mArticleProvider, this).createPaperView(pPriceListState, pOnClickListener);
            if (view != null) {
                return view;
            }
        }

        return null;
    }

    /**
     * Create a view where the user should select cover or size for this category.
     * To determine the category or the pricelist for which the switch must show results see priceListState
     * {@link PriceListState#getPriceListCategory()}
     *
     * @param pPriceListState the priceListState we are currently in, giving the PriceListCategory for the result of
     *                        the click
     * @return The view where the user can select cover or size, or null if no view was created.
     */
    @Override
    public View createCoverOrSizeView(final PriceListState pPriceListState, final View.OnClickListener pOnClickListener) {

        if (mPriceListSpecifics.isViewCreatorAvailable(pPriceListState.getPriceListCategory())) {
            // Use a category specific view for this category to choose cover or size

            View view = mPriceListSpecifics.getViewCreatorForCategory(
                    pPriceListState.getPriceListCategory(), mContext,
                    mStringProvider, mArticleProvider, this).createCoverOrSizeView(pPriceListState, pOnClickListener);
            if (view != null) {
                return view;
            }
        }

        return null;
    }

    /**
     * Create a view where the final price list should be shown for this category.
     * To determine the category or the pricelist for which the switch must show results see priceListState
     * {@link PriceListState#getPriceListCategory()}
     *
     * @param pPriceListState the priceListState we are currently in, giving the PriceListCategory for the result of
     *                        the click
     * @return The category specific price list view, or the generic price list view if there is none.
     */
    @Override
    public View createPriceListView(final PriceListState pPriceListState, final View.OnClickListener pOnClickListener) {

        // The generic details view is used when no specific creator exists or it returns null.
        if (mPriceListSpecifics.isViewCreatorAvailable(pPriceListState.getPriceListCategory())) {
            // Use a category specific price list view for this category

            View specificPricelistView = mPriceListSpecifics.getViewCreatorForCategory(
                    pPriceListState.getPriceListCategory(), mContext,
                    mStringProvider, mArticleProvider, this).createPriceListView(pPriceListState, pOnClickListener);

            if (specificPricelistView != null) {
                // No generic price list view is needed
                return specificPricelistView;
            }
        }

        // Use the generic common view creator to create a generic pricelist
        ViewPriceListDetails viewPriceListDetails = new ViewPriceListDetails(mContext,
                pPriceListState.getArticleNrToShowInPriceList(),
                pPriceListState.getArticleCategoryToShowInPriceList(), true, mStringProvider, new
                PriceListFootnoteManager(mContext));
        // initLazy must run before the view is returned so its content is built.
        viewPriceListDetails.initLazy();

        return viewPriceListDetails;
    }

    /**
     * Returns the title according to a given priceListState Paramater.
     * The title is valid in the view returned by a createXyz method called with the same priceListState.
     */
    @Override
    public String getTitleForState(PriceListState pPriceListState) {
        // CATEGORIES and FORMAT_OR_TYPE titles never depend on the specific creator; only later
        // states ask it first.
        if (pPriceListState.getCurrentState() == PriceListState.CurrentState.CATEGORIES) {
            return mStringProvider.getStringResource(R.string.nav_prices);
        }

        if (pPriceListState.getCurrentState() == PriceListState.CurrentState.FORMAT_OR_TYPE) {
            return mStringProvider.getStringForProductCEWE(pPriceListState.getPriceListCategory());
        }

        if (mPriceListSpecifics.isViewCreatorAvailable(pPriceListState.getPriceListCategory())) {
            // Use a category specific title for this category

            String title = mPriceListSpecifics.getViewCreatorForCategory(
                    pPriceListState.getPriceListCategory(), mContext,
                    mStringProvider, mArticleProvider, this).getTitleForState(pPriceListState);

            if (title != null) {
                return title;
            }
        }

        // For PRICELIST the product name is the fallback; PAPER and COVER_OR_SIZE without a
        // specific title give null.
        if (pPriceListState.getCurrentState() == PriceListState.CurrentState.PRICELIST) {
            return mStringProvider.getStringForProductCEWE(pPriceListState.getPriceListCategory());
        }

        return null;
    }

    interface OnCategoryClickedListener {
        void onCategoryClicked(PriceListCategories pickedCategory);
    }

}
