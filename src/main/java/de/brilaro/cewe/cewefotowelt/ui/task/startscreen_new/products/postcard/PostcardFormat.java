/*
 * Lists the postcard formats the start screen can offer. Each format ties together an article id,
 * a tile image, title, subtitle and info-text string resources, and a template id. getValidValues
 * asks one shared ProductSorter to order every constant using the summer and winter order arrays.
 * It then drops each format whose article the view context's ArticleProvider cannot find. The text
 * getters resolve their resources through the given Context, and getPrice passes the article id on
 * to UtilProductInfo.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.postcard;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ProductSorter;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;

public enum PostcardFormat
{
    /**
     * Both formats use the same info text resource. Only the article id, image, title, subtitle
     * and template id differ.
     */
    CLASSIC(8838, R.drawable.prod_post_karte_klassik_01, R.string.st_tile_title_postcard, R.string.st_tile_subtitle_postcard_size, R.string.startscreen_postcard_infoText, "Frei_Klassik"),
    XL     (7026, R.drawable.prod_post_karte_xl_01, R.string.st_tile_title_postcard_xl, R.string.st_tile_subtitle_postcard_xl_size, R.string.startscreen_postcard_infoText, "Frei_XL");

    /**
     * One sorter instance serves every call to getValidValues.
     */
    private static ProductSorter<PostcardFormat> sProductSorter = new ProductSorter<>();

    private int mArticleId;
    private int mImageId;
    private int mTitleRes;
    private int mSubtitleRes;
    private String mTemplateId;
    private int mInfoTextRes;

    /**
     * The arguments come in the order article id, image, title, subtitle, info text, template id.
     * Info text comes before the template id here, although the fields list it last.
     */
    PostcardFormat(int articleId, int imageId, int titleRes, int subtitleRes, int infoTextRes, String templateId)
    {
        mArticleId = articleId;
        mImageId = imageId;
        mTitleRes = titleRes;
        mSubtitleRes = subtitleRes;
        mTemplateId = templateId;
        mInfoTextRes = infoTextRes;
    }

    public int getImageRes()
    {
        return mImageId;
    }

    public String getTitle(Context viewContext)
    {
        return viewContext.getResources().getString(mTitleRes);
    }

    public String getSubtitle(Context viewContext)
    {
        return viewContext.getResources().getString(mSubtitleRes);
    }

    public String getInfoText(Context viewContext)
    {
        return viewContext.getResources().getString(mInfoTextRes);
    }

    public String getPrice(Context viewContext, ArticleProvider ap)
    {
        return UtilProductInfo.getPrice(mArticleId, true, viewContext, ap, true);
    }

    /**
     * A format is valid only when its article id resolves to a non-null article. An
     * EntityNotFoundException also yields false, after its stack trace is printed.
     */
    public boolean isValid(ViewContext viewContext)
    {
        try
        {
            return viewContext.getArticleProvider().getArticleById(mArticleId) != null;
        }
        catch (EntityNotFoundException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public static List<PostcardFormat> getValidValues(ViewContext viewContext)
    {
        ArrayList<PostcardFormat> validFormats = new ArrayList<>();

        // Sorting happens before filtering, so the result keeps the sorter's order with missing
        // articles removed. The list is empty when no article resolves.
        List<PostcardFormat> formats = sProductSorter.getSortedProducts(
                viewContext,
                R.array.startscreen_postcard_order_summer,
                R.array.startscreen_postcard_order_winter,
                values());

        for(PostcardFormat f : formats)
        {
            if(f.isValid(viewContext))
            {
                validFormats.add(f);
            }
        }

        return validFormats;
    }

    public int getArticleId()
    {
        return mArticleId;
    }

    /**
     * ViewTile_PostcardFormat uses this id to load the project template when it opens the editor
     * directly.
     */
    public String getTemplateId()
    {
        return mTemplateId;
    }
}
