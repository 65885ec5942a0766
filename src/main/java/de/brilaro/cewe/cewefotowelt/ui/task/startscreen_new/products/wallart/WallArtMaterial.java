/*
 * Describes the wall art materials the start screen can offer and works out which of them the
 * current ArticleProvider can sell. Each Config constant binds an ArticleCategory to an image and
 * five string resources. A WallArtMaterial pairs one Config with a ViewContext and caches its
 * article ids and lowest price on first use. getValidValues orders all Configs through a shared
 * ProductSorter and keeps those that still have articles after UtilWallArt removes old posters;
 * getByConfig searches that list.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ProductSorter;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

public class WallArtMaterial
{
    /**
     * Constructor arguments come in this order: category, image, action bar title, tile title,
     * subtitle, teaser, info text. The action bar title comes before the tile title.
     */
    enum Config
    {
        PREMIUM_POSTER(ArticleCategory.Poster,
                R.drawable.prod_wb_prem_poster_all_01,
                R.string.pl_product_premium_poster,
                R.string.st_tile_title_poster,
                R.string.st_tile_subtitle_poster,
                R.string.st_tile_premium_poster_teaser,
                R.string.empty),
        /**
         * Uses the same string for both the action bar title and the tile title.
         */
        PHOTOSCREEN(ArticleCategory.Photoscreen,
                R.drawable.prod_wb_leinwand_01,
                R.string.st_tile_title_photoscreens_linen,
                R.string.st_tile_title_photoscreens_linen,
                R.string.st_tile_subtitle_photoscreens_linen,
                R.string.st_tile_premium_photoscreen_teaser,
                R.string.st_tile_premium_photoscreen_infotext),
        HARD_FOAM(ArticleCategory.MaterialHardFoam,
                R.drawable.prod_wb_hartschaum_01,
                R.string.pl_product_hard_foam_print,
                R.string.st_tile_title_photoscreens_foam_board,
                R.string.st_tile_subtitle_photoscreens_foam_board,
                R.string.st_tile_teaser_photoscreens_foam_board,
                R.string.st_tile_infotext_photoscreens_foam_board),
        ALU(ArticleCategory.MaterialAluDibond,
                R.drawable.prod_wb_aludibond_01,
                R.string.pl_product_alu_dibond_print,
                R.string.st_tile_title_photoscreens_alu_dibond,
                R.string.st_tile_subtitle_photoscreens_alu_dibond,
                R.string.st_tile_teaser_photoscreens_alu_dibond,
                R.string.st_tile_infotext_photoscreens_alu_dibond),
        ACRYL(ArticleCategory.MaterialAcrylGlass,
                R.drawable.prod_wb_acrylglas_01,
                R.string.pl_product_acryl_glass_print,
                R.string.st_tile_title_photoscreens_acryl,
                R.string.st_tile_subtitle_photoscreens_acryl,
                R.string.st_tile_teaser_photoscreens_acryl,
                R.string.st_tile_infotext_photoscreens_acryl);

        private final ArticleCategory mArticleCategory;
        private final int mImageId;
        private final int mTitleRes, mSubtitleRes, mInfoTeaserRes, mInfoTextRes;
        private final int mActionbarTitleRes;

        Config(ArticleCategory articleCategory,
               int imageId,
               int actionbarTitleRes,
               int titleRes,
               int subtitleRes,
               int infoTeaserRes,
               int infotextRes)
        {
            mArticleCategory = articleCategory;
            mImageId = imageId;
            mActionbarTitleRes = actionbarTitleRes;
            mTitleRes = titleRes;
            mSubtitleRes = subtitleRes;
            mInfoTeaserRes = infoTeaserRes;
            mInfoTextRes = infotextRes;
        }
    }

    private final ViewContext mViewContext;
    private final Config mConfig;
    private String mPrice;
    private List<Integer> mArticleIds;
    /**
     * Static, so every getValidValues call shares one sorter.
     */
    private static ProductSorter<Config> sProductSorter = new ProductSorter<>();

    WallArtMaterial(ViewContext viewContext, Config config)
    {
        mViewContext = viewContext;
        mConfig = config;
    }

    public ArticleCategory getArticleCategory()
    {
        return mConfig.mArticleCategory;
    }

    /**
     * Computed once per instance under the object lock. getPrice builds on this list, so both
     * methods see the same filtered ids.
     */
    public synchronized List<Integer> getArticleIds()
    {
        if (mArticleIds == null)
        {
            mArticleIds = UtilWallArt.filterOldPostersIfNewAreAvailable(mViewContext.getArticleProvider(), mViewContext.getArticleProvider().getArticles(mConfig.mArticleCategory));
        }
        return mArticleIds;
    }

    public int getImageRes()
    {
        return mConfig.mImageId;
    }

    public String getActionbarTitle()
    {
        return mViewContext.getContext().getString(mConfig.mActionbarTitleRes);
    }

    public String getTitle()
    {
        return mViewContext.getContext().getString(mConfig.mTitleRes);
    }

    public String getSubtitle()
    {
        return mViewContext.getContext().getString(mConfig.mSubtitleRes);
    }

    public String getInfoTeaser()
    {
        return mViewContext.getContext().getString(mConfig.mInfoTeaserRes);
    }

    public String getInfoText()
    {
        return mViewContext.getContext().getString(mConfig.mInfoTextRes);
    }

    /**
     * Synchronized like getArticleIds; the nested call is fine because Java monitors are
     * reentrant. If getLowestPrice returns null, mPrice stays null and the next call computes it
     * again.
     */
    public synchronized String getPrice()
    {
        if (mPrice == null)
        {
            mPrice = UtilProductInfo.getLowestPrice(getArticleIds(), mViewContext.getArticleProvider(), mViewContext.getContext(), false);
        }

        return mPrice;
    }

    public static List<WallArtMaterial> getValidValues(ViewContext viewContext)
    {
        final ArrayList<WallArtMaterial> list = new ArrayList<>();
        final ArticleProvider articleProvider = viewContext.getArticleProvider();

        // The result keeps the order ProductSorter returns for the two order arrays and all Config
        // constants.
        for (Config c : sProductSorter
                .getSortedProducts(viewContext,
                        R.array.startscreen_wallart_order_summer,
                        R.array.startscreen_wallart_order_winter,
                        Config.values()))
        {
            // Uses the same filtering as getArticleIds, so a listed material always has a
            // non-empty id list.
            List<Integer> articleIds = articleProvider.getArticles(c.mArticleCategory);
            articleIds = UtilWallArt.filterOldPostersIfNewAreAvailable(articleProvider, articleIds);
            if (!articleIds.isEmpty())
            {
                // Each call builds fresh instances, so cached ids and prices are not shared
                // between lists from separate calls.
                list.add(new WallArtMaterial(viewContext, c));
            }

        }

        return list;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        WallArtMaterial material = (WallArtMaterial) o;

        // Equality uses only the Config and ignores the ViewContext and caches, so materials from
        // separate getValidValues calls compare equal.
        return Objects.equals(mConfig, material.mConfig);
    }


    public Config getConfig()
    {
        return mConfig;
    }

    /**
     * Rebuilds the whole valid list on every call and matches on Config identity. It returns null
     * when that Config has no articles left for this provider.
     */
    public static WallArtMaterial getByConfig(ViewContext viewContext, Config config)
    {
        for (WallArtMaterial m : getValidValues(viewContext))
        {
            if (m.getConfig() == config)
            {
                return m;
            }
        }
        return null;
    }

}
