/*
 * Fills a product info view for one wall art material with texts, delivery time, lowest price, a
 * disclaimer and, for posters only, sub-product entries. setConfig resolves the material from its
 * Config inside a forked task and passes it to setMaterial. setMaterial first registers setConfig
 * again with that config through setReconstructionMethod, then gathers every value and sets it.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewProductInfo_WallArtMaterial extends ViewProductInfo
{
    public ViewProductInfo_WallArtMaterial(Context context)
    {
        super(context);
        // Registers setConfig with no config yet; setMaterial later replaces this with the config
        // of the material it shows.
        this.setReconstructionMethod(this::setConfig, null);
    }

    public void setConfig(ViewContext viewContext, WallArtMaterial.Config config)
    {
        // An InterruptedException from setMaterial is caught and dropped, so an interrupted lookup
        // leaves the view partly filled or empty.
        Forked.fork(() -> {
            try
            {
                // getByConfig returns null when the material is no longer offered; then the view is
                // not filled.
                WallArtMaterial material = WallArtMaterial.getByConfig(viewContext, config);
                if (material != null)
                {
                    setMaterial(viewContext, material);
                }
            } catch (InterruptedException e)
            {
                // dont care;
            }
        });
    }

    public void setMaterial(ViewContext viewContext, WallArtMaterial material) throws InterruptedException
    {

        // Runs before any field is set, so the registered config matches this material even if a
        // later step throws.
        setReconstructionMethod(this::setConfig, material.getConfig());

        ArticleProvider articleProvider = viewContext.getArticleProvider();
        String title = material.getTitle();
        String subTitle = material.getSubtitle();
        String infoText = material.getInfoText();
        String teaserText = material.getInfoTeaser();
        String deliver = UtilProductInfo.getFromToShippingTime(material.getArticleCategory(), articleProvider);
        // When no shipping time is known, the raw null goes to setDeliveryText instead of a
        // formatted string.
        if (deliver != null)
        {
            deliver = viewContext.getContext().getString(R.string.st_tile_delivery_in_days, deliver);
        }
        // Takes the lowest price over every article in the category, read straight from the
        // provider. It skips the UtilWallArt old-poster filter that WallArtMaterial.getPrice
        // applies.
        String price = UtilProductInfo.getLowestPrice(articleProvider.getArticles(material.getArticleCategory()), articleProvider, viewContext.getContext(), false, false);
        List<SubProductInfo> subProducts = null;
        // Only posters list sub-products. For other materials subProducts stays null and the loop
        // below is skipped.
        if (material.getArticleCategory() == ArticleCategory.Poster)
        {
            subProducts = UtilProductInfo.getSortedSubProductInfos(articleProvider,
                    viewContext.getContext(), ArticleCategory.Poster, false, false, true, false, true);
        }

        setTitle(title);
        setSubtitle(subTitle);
        setTeaserText(teaserText);
        setMainText(infoText);
        setDeliveryText(deliver);
        setPrice(price);
        setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, material.getArticleCategory(), PriceListCategories.allCategories()));
        if (subProducts != null)
        {
            for (SubProductInfo subInfo : subProducts)
            {
                addSubProductInfo(subInfo,true);
            }
        }
    }






}
