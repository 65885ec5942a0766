/*
 * Fills a product info view with the title, subtitle, info text and price of one PostcardFormat,
 * plus the postcard shipping time. Each constructor registers setPostcardFormat as the
 * reconstruction method with no format. setPostcardFormat registers it again with the chosen
 * format, so the registration always holds the format last shown.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.postcard;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.enums.DeliveryType;

public class ViewProductInfo_PostcardFormat extends ViewProductInfo
{
    public ViewProductInfo_PostcardFormat(Context context)
    {
        super(context);
        // Registered with a null format until setPostcardFormat supplies one.
        setReconstructionMethod(this::setPostcardFormat, null);
    }

    public ViewProductInfo_PostcardFormat(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setReconstructionMethod(this::setPostcardFormat, null);
    }

    public ViewProductInfo_PostcardFormat(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setReconstructionMethod(this::setPostcardFormat, null);
    }

    /**
     * Reads every string through this view's own Context. The view context is used only for the
     * price's ArticleProvider.
     */
    public void setPostcardFormat(ViewContext viewContext, PostcardFormat format) throws InterruptedException
    {
        ArticleProvider ap = viewContext.getArticleProvider();

        // Registered again before the content is set, so the stored format matches what is shown
        // below.
        setReconstructionMethod(this::setPostcardFormat, format);
        setTitle(format.getTitle(getContext()));
        setSubtitle(format.getSubtitle(getContext()));
        setMainText(format.getInfoText(getContext()));
        setPrice(format.getPrice(getContext(), ap));
        // The shipping time comes from the article provider of the CWMResources module, not from
        // the view context's provider used for the price.
        ArticleProvider dispatch = UIController.getInstance(getContext()).getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
        String fromToShippingTime = UtilProductInfo.getFromToShippingTime(ArticleCategory.Postcards, dispatch, DeliveryType.MAIL_ORDER);

        // Without a shipping time range, this call sets neither the delivery text nor the
        // disclaimer config.
        if(fromToShippingTime != null)
        {
            setDeliveryText(getContext().getString(R.string.st_tile_delivery_in_days, fromToShippingTime));
            setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.Postcards, PriceListCategories.allCategories()));
        }
    }
}
