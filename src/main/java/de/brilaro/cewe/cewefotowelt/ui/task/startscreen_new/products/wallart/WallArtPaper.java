/*
 * Describes the poster paper choices for a chosen wall art material. Each Config constant ties an
 * ArticlePaper to a preview drawable and a title string. getValidValues asks the ArticleProvider
 * for the material's category combined with each paper and drops old posters through UtilWallArt.
 * Each non-empty id list becomes a WallArtPaper, whose lowest price is computed once, on demand,
 * from that list.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

public class WallArtPaper
{
    /**
     * Declaration order sets the order of the getValidValues results, with MATT first and
     * FINE_ART_MATT last.
     */
    enum Config
    {
        MATT(
                ArticlePaper.PDigitalMatt,
                R.drawable.prod_wb_prem_poster_digi_matt_01,
                R.string.pl_product_premium_poster_digital_matte),
        PREMIUM_MATT(
                ArticlePaper.PPremiumMatt,
                R.drawable.prod_wb_prem_poster_matt_01,
                R.string.pl_product_premium_poster_matte),
        PREMIUM_GLOSSY(
                ArticlePaper.PPremiumGlossy,
                R.drawable.prod_wb_prem_poster_glanz_01,
                R.string.pl_product_premium_poster_glossy),
        SILK_RASTER(
                ArticlePaper.PSilkRaster,
                R.drawable.prod_wb_prem_poster_seidenmatt_01,
                R.string.pl_product_premium_poster_silk),
        PREMIUM_PERLMUT(
                ArticlePaper.PPremiumPerlmut,
                R.drawable.prod_wb_prem_poster_perlmutt_01,
                R.string.pl_product_premium_poster_pearl),
        FINE_ART_MATT(
                ArticlePaper.PFineArtMatt,
                R.drawable.prod_wb_prem_poster_fineart_01,
                R.string.pl_product_premium_poster_fine_art);
        private ArticlePaper mArticlePaper;
        private int mImageRes;
        private int mTitleRes;

        Config(ArticlePaper articlePaper, int imageRes, int titleRes)
        {
            mArticlePaper = articlePaper;
            mImageRes = imageRes;
            mTitleRes = titleRes;

        }
    }

    private final ViewContext mViewContext;
    private final Config mConfig;
    private String mPrice;
    private List<Integer> mArticleIds;

    /**
     * Keeps the id list as given; getValidValues passes in the list it has already filtered.
     */
    public WallArtPaper(ViewContext viewContext, Config config, List<Integer> articleIds)
    {
        mViewContext = viewContext;
        mConfig = config;
        mArticleIds = articleIds;
    }


    public ArticlePaper getArticlePaper()
    {
        return mConfig.mArticlePaper;
    }

    public int getImageRes()
    {
        return mConfig.mImageRes;
    }

    public String getTitle()
    {
        return mViewContext.getContext().getString(mConfig.mTitleRes);
    }

    /**
     * Computed from the stored ids on the first call under the object lock. A null result leaves
     * mPrice null, so the next call tries again.
     */
    public synchronized String getPrice()
    {
        if (mPrice == null)
        {
            mPrice = UtilProductInfo.getLowestPrice(mArticleIds, mViewContext.getArticleProvider(), mViewContext.getContext(), false);
        }

        return mPrice;
    }


    public static List<WallArtPaper> getValidValues(ViewContext viewContext, WallArtMaterial selectionStateWallArt)
    {
        final ArrayList<WallArtPaper> list = new ArrayList<>();

        // Papers with no articles left for this category after filtering are skipped, so the
        // returned list may be empty.
        for (Config c : Config.values())
        {
            ArticleProvider articleProvider = viewContext.getArticleProvider();
            List<Integer> articleIds = articleProvider.getArticles(selectionStateWallArt.getArticleCategory(), c.mArticlePaper);
            articleIds = UtilWallArt.filterOldPostersIfNewAreAvailable(articleProvider, articleIds);


            if (!articleIds.isEmpty())
            {
                // Each WallArtPaper gets its own filtered id list, and getPrice later prices
                // exactly these ids.
                list.add(new WallArtPaper(viewContext, c, articleIds));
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

        WallArtPaper that = (WallArtPaper) o;

        // Two papers are equal only when both the Config and the article-id list match, so the
        // same paper with different ids compares unequal.
        return Objects.equals(mConfig, that.mConfig) && Objects.equals(mArticleIds, that.mArticleIds);

    }


}
