/*
 * Product-info panel for one case category. Title, subtitle, text, lowest price and, when known,
 * shipping time and disclaimer are filled on a worker thread. The category is kept in the saved
 * instance state, so the panel is refilled after a restore.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;

public class ViewProductInfo_CaseCategory extends ViewProductInfo {

    private static final String STATE_CATEGORY = "category";

    private CaseStateCategory mCategory;
    private ViewThreads mViewThreads = new ViewThreads(this);

    public ViewProductInfo_CaseCategory(Context context) {
        super(context);
    }

    public ViewProductInfo_CaseCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewProductInfo_CaseCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Bundle onSaveInstanceState() {
        // Wraps the superclass state in a Bundle with the category added; onRestoreInstanceState
        // relies on this Bundle form when it casts.
        return new UtilBundle.BundleBuilder(super.onSaveInstanceState())
                .putParcelable(STATE_CATEGORY, mCategory)
                .getBundle();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        Bundle b = (Bundle) state;
        // Reapplies the restored category; a null category is stored and nothing is filled.
        CaseStateCategory category = b.getParcelable(STATE_CATEGORY);
        setCaseCategory(category);
    }

    public void setCaseCategory(final CaseStateCategory category) {
        mCategory = category;
        // A null category clears mCategory and leaves the current texts as they are.
        if (category == null) {
            return;
        }
        mViewThreads.switchThreadIgnoreInterrupt(() -> {
            String title = getContext().getString(category.getTitle());
            String subtitle = getContext().getString(category.getSubtitle());
            String mainText = getContext().getString(category.getInfoText());
            String price = category.getLowestPrice(getContext());

            setTitle(title);
            setSubtitle(subtitle);
            setMainText(mainText);
            setPrice(price);

            ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();

            try {
                // The delivery text and disclaimer are set only when a shipping range exists; if
                // the article is not found, the stack trace is printed and the texts set above
                // remain.
                String shippingTime = UtilProductInfo.getFromToShippingTime(articleProvider.getArticleById(category.getArticleId()), articleProvider);
                if(shippingTime != null) {
                    setDeliveryText(getContext().getString(R.string.st_tile_delivery_in_days, shippingTime));
                    setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.MobileCase, PriceListCategories.allCategories()));
                }
            } catch (EntityNotFoundException e) {
                e.printStackTrace();
            }


        });
    }
}
