/*
 * Maps poster paper types to display strings and preview drawables, and picks the one article that
 * stands for each paper in a category. getStringForPaper and getImageResourceForPaper are plain
 * switches over ArticlePaper. getMapPapers reads the ArticleProvider and takes one of two paths,
 * chosen by UtilWallArt.hasNewPosterArticles; only the first path filters out old posters.
 * getItems contributes no items.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.IViewPaperResourceProvider;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.Item;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.NotYetImplementedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPaperResourceProviderPoster implements IViewPaperResourceProvider
{
    @Override
    public int getStringForPaper(ArticlePaper paper)
    {
        // Papers without a poster-specific text fall back to the generic default string instead of
        // failing. A null paper makes the enum switch throw a NullPointerException.
        switch (paper)
        {
            case PPremiumGlossy:
                return R.string.pl_product_premium_poster_glossy;
            case PPremiumPerlmut:
                return R.string.pl_product_premium_poster_pearl;
            case PPremiumMatt:
                return R.string.pl_product_premium_poster_matte;
            case PFineArtMatt:
                return R.string.pl_product_premium_poster_fine_art;
            case PSilkRaster:
                return R.string.pl_product_premium_poster_silk;
            case PDigitalMatt:
                return R.string.pl_product_premium_poster_digital_matte;
            default:
                return R.string.as_paper_default;
        }

    }


    @Override
    public int getImageResourceForPaper(ArticlePaper paper)
    {
        // Unlike the string lookup, there is no fallback image here: any paper outside the six
        // listed cases reaches the throw below.
        switch (paper)
        {
            case PPremiumGlossy:
                return R.drawable.prod_wb_prem_poster_glanz_01;
            case PPremiumPerlmut:
                return R.drawable.prod_wb_prem_poster_perlmutt_01;
            case PPremiumMatt:
                return R.drawable.prod_wb_prem_poster_matt_01;
            case PFineArtMatt:
                return R.drawable.prod_wb_prem_poster_fineart_01;
            case PSilkRaster:
                return R.drawable.prod_wb_prem_poster_seidenmatt_01;
            case PDigitalMatt:
                return R.drawable.prod_wb_prem_poster_digi_matt_01;
        }
        throw new NotYetImplementedException();
    }


    @Override
    public Map<ArticlePaper, Integer> getMapPapers(ArticleProvider articleProvider,
                                                   InfoAssistent configuration) throws EntityNotFoundException
    {

        // When new poster articles exist, each paper's article list is filtered and reduced to one
        // id here. Otherwise the provider's own cheapest-per-paper map is returned as it is.
        if (UtilWallArt.hasNewPosterArticles(articleProvider))
        {
            final Map<ArticlePaper, List<Integer>> articleIds;
            articleIds = articleProvider.getPapers(configuration.getCategory());
            HashMap<ArticlePaper, Integer> map = new HashMap<>();
            for (Map.Entry<ArticlePaper, List<Integer>> entry : articleIds.entrySet())
            {
                List<Integer> articleId = entry.getValue();
                articleId = UtilWallArt.filterOldPostersIfNewAreAvailable(articleProvider, articleId);

                // A paper whose articles were all filtered out is left out of the map rather than
                // mapped to nothing.
                if (articleId.size() == 0)
                {
                    continue;
                }
                if (articleId.size() == 1)
                {
                    map.put(entry.getKey(), articleId.get(0));
                } else
                {
                    // Keeps the article id with the lowest base price, and the strict less-than
                    // keeps the first of equal prices. Example: ids [11, 12] priced 9.99 and 7.99
                    // yield 12.
                    double cheapest = Double.MAX_VALUE;
                    int cheapIndex = 0;
                    for (Integer m : articleId)
                    {
                        double cost = articleProvider.getArticleBasePrice(m).doubleValue();
                        if (cost < cheapest)
                        {
                            cheapest = cost;
                            cheapIndex = m;
                        }
                    }
                    map.put(entry.getKey(), cheapIndex);
                }
            }
            // Both branches reject an empty result, so callers get either a non-empty map or a
            // RuntimeException naming the category.
            if (map.size() == 0)
            {
                throw new RuntimeException("There are no Papers for " + configuration.getCategory());
            }
            return map;
        } else
        {
            final Map<ArticlePaper, Integer> articleIds;
            articleIds = articleProvider.getCheapestPapers(configuration.getCategory());
            if (articleIds.size() == 0)
            {
                throw new RuntimeException("There are no Papers for " + configuration.getCategory());
            }
            return articleIds;
        }
    }

    @Override
    public List<Item> getItems(Context controller) throws Exception
    {
        // Returns a new empty list on every call, so poster papers add no extra items.
        return new ArrayList<>();
    }
}
