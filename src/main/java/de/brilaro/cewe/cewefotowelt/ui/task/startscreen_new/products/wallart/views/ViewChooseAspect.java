/*
 * Shows a white panel listing the aspect choices (rectangular, quadratic, panorama) available for
 * the chosen material and paper, each priced by its cheapest article. The constructor first runs
 * setup to fill mChoices, then installs the list adapter and the choice listener, and then
 * preselects the aspect already stored in the WallDecoSelection. Picking a row writes the aspect
 * into that shared selection and then passes the category to the optional mOnChoice callback. The
 * static helpers classify size categories by their centimetre dimensions, format prices and filter
 * article ids by paper; the size chooser reuses them.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewItemAndList;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.UtilWallArt;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.WallDecoSelection;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.math.Vec2i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.Procedure;

public class ViewChooseAspect extends FrameLayout {

    /**
     * Filled once by setup and sorted by ascending cheapest base price; getCount, getItem and the
     * preselection read it, so it must be set before the adapter is installed.
     */
    protected AspectChoice[] mChoices;
    protected ViewItemAndList<AspectChoice> mList;
    /**
     * Kept so the right footer can ask for the current material when it is built.
     */
    protected WallDecoSelection mUserChoices;
    /**
     * Optional; when set, it is called after the chosen aspect has been written into the
     * WallDecoSelection.
     */
    protected Procedure<ArticleCategory> mOnChoice;

    public AspectChoice[] getChoices() {
        return mChoices;
    }

    /**
     * One list row: the aspect category, the label string resource, the formatted price text (null
     * if the price lookup failed) and the article whose first base price drives the sort.
     */
    public static class AspectChoice{
        ArticleCategory category;
        int textResource;
        CharSequence priceText;
        Article cheapestArticle;

        public AspectChoice(ArticleCategory cat, int textResource, CharSequence priceText, Article cheapestArticle) {
            category = cat;
            this.textResource = textResource;
            this.priceText = priceText;
            this.cheapestArticle = cheapestArticle;
        }
    }

    public ViewChooseAspect(final Context context, ArticleProvider articleProvider, final WallDecoSelection userChoices) {
        super(context);
        mList = new ViewItemAndList<>(context);
        addView(mList);
        mUserChoices = userChoices;
        setBackgroundColor(Color.WHITE);

        // Must run before setAdapter, because the adapter's getCount dereferences mChoices.
        setup(context, articleProvider, userChoices);

        mList.setAdapter(new ViewItemAndList.Adapter<AspectChoice>() {
            @Override
            public int getCount() {
                return mChoices.length;
            }

            @Override
            public AspectChoice getItem(int i) {
                return mChoices[i];
            }

            @Override
            public View getRightHeader() {
                return null;
            }

            @Override
            public View getRightFooter() {
                return PriceDisclaimer.createPricedisclaimerFootnoteView(context, mUserChoices.getMaterial());
            }

            @Override
            public View getLeftViewForNothing(View oldView) {
                ViewSizeVisualization leftItem = new ViewSizeVisualization(context);
                leftItem.setProductSize(0.9f,
                        0.6f,
                        context.getResources().getString(R.string.pl_product_photoscreen_dialog_format_title));
                leftItem.setBackgroundColor(context.getResources().getColor(R.color.size_visualization_bg));
                return leftItem;
            }

            @Override
            public View getLeftViewFor(View oldView, int index) {
                AspectChoice choice = getItem(index);
                ViewSizeVisualization leftItem = (ViewSizeVisualization) oldView;
                if (leftItem == null) {
                    leftItem = new ViewSizeVisualization(context);
                    leftItem.setBackgroundColor(context.getResources().getColor(R.color.size_visualization_bg));
                }

                // Fixed relative proportions per aspect: square 0.6 x 0.6, rectangle 0.9 x 0.6,
                // panorama 0.8 x 0.2. mChoices holds only these three categories, so one case
                // always applies.
                switch (choice.category) {
                    case PhotoscreenQuadratic:
                        leftItem.setProductSize(0.6f,
                                0.6f,
                                context.getResources().getString(choice.textResource));
                        break;
                    case PhotoscreenRectangular:
                        leftItem.setProductSize(0.9f,
                                0.6f,
                                context.getResources().getString(choice.textResource));
                        break;
                    case PhotoscreenPanorama:
                        leftItem.setProductSize(0.8f,
                                0.2f,
                                context.getResources().getString(choice.textResource));
                        break;
                }
                return leftItem;
            }

            @Override
            public View getRightViewFor(View oldView, final int index) {
                final Context itemContext = context;
                // Row reuse goes through Common; the init lambda looks the choice up by index on
                // each bind, so a recycled row shows the current entry's label and price.
                return Common.createListItemWithSeparator(itemContext, oldView, () -> {
                    ViewItemAndPrice item = new ViewItemAndPrice(itemContext);
                    item.setPadding(UIProperties.GetMargin() + UIProperties.GetPadding(),
                                    UIProperties.GetPadding(),
                                    UIProperties.GetMargin() + UIProperties.GetPadding(),
                                    UIProperties.GetPadding());
                    item.setBackgroundResource(R.drawable.list_item_background);
                    return item;

                }, (item) -> {
                    AspectChoice choice = getItem(index);
                    item.setContent(choice.textResource,
                            choice.priceText);
                });
            }


        });

        mList.setOnChoice(new ViewItemAndList.OnChoice<AspectChoice>() {
            @Override
            public void onChoice(AspectChoice aspectChoice) {
                // The selection, or null when cleared, is stored in the shared WallDecoSelection
                // before the callback runs, so the callback already sees the updated aspect.
                if (aspectChoice != null) {
                    userChoices.setAspect(aspectChoice.category);
                } else {
                    userChoices.setAspect(null);
                }

                if (mOnChoice != null) {
                    if (aspectChoice != null) {
                        mOnChoice.apply(aspectChoice.category);
                    } else {
                        mOnChoice.apply(null);
                    }
                }
            }
        });
        // Preselects the stored aspect if it is among the choices; otherwise no row is selected
        // and the stored aspect is left unchanged.
        if (userChoices.getAspect() != null) {
            for (AspectChoice choice : mChoices) {
                if (choice.category == userChoices.getAspect()) {
                    mList.setSelectedItem(choice);
                    break;
                }
            }
        }
    }

    /**
     * Narrows the material's articles by paper, then by UtilWallArt's old-versus-new poster
     * filter, and keeps the cheapest article per derived aspect. It then builds at most three
     * choices and sorts them by price. EntityNotFoundException is rethrown unchecked.
     */
    protected void setup(Context context, ArticleProvider articleProvider, WallDecoSelection userChoices) {
        try {
            List<Integer> frontPosters = articleProvider.getArticles(userChoices.getMaterial());
            frontPosters = filterArticlesByAvailablePaper(articleProvider, frontPosters, userChoices.getPaper());
            Map<ArticleCategory, Article> lowestPriceForCategory = new TreeMap<>();
            for (Integer articleId : UtilWallArt.filterOldPostersIfNewAreAvailable(articleProvider, frontPosters)) {
                ArticleCategory aspect = null;
                // There is no break, so when an article has several size-determining categories,
                // the last one decides its aspect.
                for (ArticleCategory cat : articleProvider.getArticleCategories(articleId)) {
                    ArticleCategory category = categorizeSizeCategory(cat);
                    if (category == null) {
                        continue;
                    }
                    aspect = category;
                }
                if (aspect != null) {
                    Article currentArticle = articleProvider.getArticleById(articleId);
                    Article cheapestArticleForCategory = lowestPriceForCategory.get(aspect);

                    // Compares the first entry of each base price list; the strict comparison
                    // keeps the earlier article on a tie, e.g. an existing 1999 stays when the
                    // current one also costs 1999.
                    if (cheapestArticleForCategory == null ||
                            cheapestArticleForCategory.getBasePrices().getPrices().get(0).getPrice() >
                                    currentArticle.getBasePrices().getPrices().get(0).getPrice()) {
                        lowestPriceForCategory.put(aspect, currentArticle);
                    }
                } else {
                    // Any filtered article without a size-determining category aborts construction
                    // of the whole view.
                    throw new RuntimeException("Cannot derive aspect");
                }
            }
            ArrayList<AspectChoice> choiceList = new ArrayList<>(64);

            // Only aspects that have at least one article become choices; the fixed order here
            // matters only for equal prices, since the sort below decides the order.
            ArticleCategory candidate = ArticleCategory.PhotoscreenRectangular;
            if (lowestPriceForCategory.get(candidate) != null) {
                choiceList.add(new AspectChoice(candidate,
                        R.string.pl_product_photoscreens_rect,
                        getLowestPrice(context, articleProvider,
                                lowestPriceForCategory.get(candidate)), lowestPriceForCategory.get(candidate)));
            }
            candidate = ArticleCategory.PhotoscreenQuadratic;
            if (lowestPriceForCategory.get(candidate) != null) {
                choiceList.add(new AspectChoice(candidate,
                        R.string.pl_product_photoscreens_quadratic,
                        getLowestPrice(context, articleProvider,
                                lowestPriceForCategory.get(candidate)), lowestPriceForCategory.get(candidate)));
            }
            candidate = ArticleCategory.PhotoscreenPanorama;
            if (lowestPriceForCategory.get(candidate) != null) {
                choiceList.add(new AspectChoice(candidate,
                        R.string.pl_product_photoscreens_panorama,
                        getLowestPrice(context, articleProvider,
                                lowestPriceForCategory.get(candidate)), lowestPriceForCategory.get(candidate)));
            }
            // Ascending by the cheapest article's first base price, e.g. rectangular at 2999 and
            // quadratic at 1999 put quadratic first. Collections.sort is stable, so equal prices
            // keep the rectangular, quadratic, panorama order.
            Collections.sort(choiceList, new Comparator<AspectChoice>() {
                @Override
                public int compare(AspectChoice l1, AspectChoice l2) {
                    return new Integer(l1.cheapestArticle.getBasePrices().getPrices().get(0).getPrice()).compareTo(l2.cheapestArticle.getBasePrices().getPrices().get(0).getPrice());
                }
            });
            mChoices = choiceList.toArray(new AspectChoice[choiceList.size()]);
        } catch (EntityNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public void setOnChoice(Procedure<ArticleCategory> onChoice) {
        mOnChoice = onChoice;
    }

    /**
     * Null when no row is selected; otherwise the selected row's aspect category.
     */
    public ArticleCategory getSelection() {
        AspectChoice choice = mList.getSelectedItem();
        if (choice == null) {
            return null;
        }
        return choice.category;
    }

    /**
     * Equal sides are quadratic; a width-to-height ratio of at most one third is panorama;
     * anything else is rectangular. For example, 30 x 90 gives 0.333 and counts as panorama, while
     * 60 x 40 gives 1.5 and counts as rectangular.
     */
    public static ArticleCategory categorizeDimensions(Vec2i vec2i) {
        int w = vec2i.x;
        int h = vec2i.y;
        if (w == h) {
            return ArticleCategory.PhotoscreenQuadratic;
        }
        if (w * 1f / h <= 1f / 3f) {
            return ArticleCategory.PhotoscreenPanorama;
        }
        return ArticleCategory.PhotoscreenRectangular;
    }

    /**
     * Returns null for categories that do not fix a product size, which lets callers skip them;
     * otherwise it classifies the category's size in centimetres.
     */
    public static ArticleCategory categorizeSizeCategory(ArticleCategory possibleProduct) {
        if (!ArticleCategory.categoryDeterminesSize(possibleProduct)) {
            return null;
        }
        Vec2i vec2i = ArticleCategory.getProductSizeInCM(possibleProduct);
        return categorizeDimensions(vec2i);
    }

    /**
     * Formats the base price of the given article with a level-one asterisk; a missing entity or a
     * NullPointerException during lookup is logged, and null is returned.
     */
    public static String getLowestPrice(Context context, ArticleProvider provider, Article article) {
        String str = null;
        try {
            str = Formatter.formatMoneyOf(context,
                    provider.getArticleBasePrice(article.getId()),
                    Asterisks.LEVEL_ONE);
        } catch (EntityNotFoundException e1) {
            LoggerFactory.getLogger(ViewChooseAspect.class).warn("failed to retrieve price for {}", article.getId());
        } catch (NullPointerException e2) {
            LoggerFactory.getLogger(ViewChooseAspect.class).warn("failed to retrieve price for {}", article.getId());
        }
        return str;
    }

    /**
     * Scans every article under topCategory and considers the base price of each article that has
     * a category of aspect asp. It returns the lowest price formatted, or null when nothing
     * matches or a lookup fails. Unlike setup, it applies no paper or old-poster filtering.
     */
    public static String getLowestPriceForCategory(Context context, ArticleProvider provider, ArticleCategory topCategory,
                                                   ArticleCategory asp) {
        try {
            Money lowest = null;
            for (Integer articleId : provider.getArticles(topCategory)) {
                for (ArticleCategory cat : provider.getArticleCategories(articleId)) {
                    if (asp == ViewChooseAspect.categorizeSizeCategory(cat)) {
                        Money curr = provider.getArticleBasePrice(articleId);
                        if (curr != null) {
                            // Null prices are skipped, and the strict comparison keeps the
                            // first-found minimum when values are equal.
                            if (lowest == null || curr.getValue() < lowest.getValue()) {
                                lowest = curr;
                            }
                        }
                    }
                }
            }
            if (lowest != null) {
                return Formatter.formatMoneyOf(context,
                        lowest, Asterisks.LEVEL_ONE);
            }
        } catch (EntityNotFoundException e1) {
            LoggerFactory.getLogger(ViewChooseAspect.class).warn("failed to retrieve price for {}", asp);
        } catch (NullPointerException e2) {
            LoggerFactory.getLogger(ViewChooseAspect.class).warn("failed to retrieve price for {}", asp);
        }
        return null;
    }

    /**
     * With a null paper the input list itself is returned unfiltered. Otherwise a new list keeps,
     * in their original order, only the ids whose paper equals the wanted one. A missing entity
     * aborts with an unchecked exception.
     */
    public static List<Integer> filterArticlesByAvailablePaper(ArticleProvider provider, List<Integer> originalArticleIds,
                                                               ArticlePaper paperWanted) {

        if (paperWanted == null) {
            return originalArticleIds;
        }
        ArrayList<Integer> list = new ArrayList<>(originalArticleIds.size());
        try {
            for (Integer articleId : originalArticleIds) {
                ArticlePaper artpaper = provider.getPaper(articleId);
                // Calling equals on the wanted paper means an article whose paper is null never
                // matches.
                if (paperWanted.equals(artpaper)) {
                    list.add(articleId);
                }
            }
        } catch (EntityNotFoundException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
