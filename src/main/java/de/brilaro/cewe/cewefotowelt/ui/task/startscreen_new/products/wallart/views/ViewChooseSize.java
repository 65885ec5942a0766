/*
 * Shows a white panel listing concrete size choices for the chosen material, paper and, if one is
 * set, aspect, each represented by its cheapest article and price. The constructor runs setup to
 * fill mChoices, installs the adapter and the choice listener, and then preselects the stored
 * size, clearing it in the WallDecoSelection when it is not offered. Picking a row stores the size
 * category and the representative article id in that selection, then passes the category to the
 * optional mOnChoice callback. Choices are ordered by price, then height, then width.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewItemAndList;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.UtilWallArt;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.WallDecoSelection;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import std.Procedure;

public class ViewChooseSize extends FrameLayout {

    protected ViewItemAndList<SizeChoice> mList;
    /**
     * Set by setup before the adapter exists; getCount, getItem, the row binder and the
     * preselection all index into it.
     */
    protected SizeChoice[] mChoices;
    protected Procedure<ArticleCategory> mOnChoice;

    public SizeChoice[] getChoices() {
        return mChoices;
    }

    public ViewChooseSize(final Context context, ArticleProvider articleProvider,
                          final WallDecoSelection userChoices) {
        super(context);
        mList = new ViewItemAndList<>(context);
        addView(mList);
        setBackgroundColor(Color.WHITE);

        setup(context, articleProvider, userChoices);

        mList.setAdapter(new ViewItemAndList.Adapter<SizeChoice>() {
            @Override
            public int getCount() {
                return mChoices.length;
            }

            @Override
            public SizeChoice getItem(int i) {
                return mChoices[i];
            }

            @Override
            public View getRightHeader() {
                return null;
            }

            @Override
            public View getRightFooter() {
                return PriceDisclaimer.createPricedisclaimerFootnoteView(context, userChoices.getMaterial());
            }

            @Override
            public View getLeftViewForNothing(View oldView) {
                ViewSizeVisualization leftItem = new ViewSizeVisualization(context);
                leftItem.setProductSize(0.9f,
                        0.3f,
                        context.getResources().getString(R.string.pl_product_photoscreen_dialog_size_title));
                leftItem.setBackgroundColor(ViewChooseSize.this.getContext().getResources().getColor(R.color.size_visualization_bg));
                return leftItem;
            }

            @Override
            public View getLeftViewFor(View oldView, int index) {
                SizeChoice sizeChoice = getItem(index);
                ViewSizeVisualization leftItem = (ViewSizeVisualization) oldView;
                if (leftItem == null) {

                    leftItem = new ViewSizeVisualization(context);
                    leftItem.setBackgroundColor(ViewChooseSize.this.getContext().getResources().getColor(R.color.size_visualization_bg));
                }

                // Uses the last whitespace-separated token of the label that starts with a digit
                // as the caption, e.g. "Format 40x30 cm" gives "40x30"; a label such as "No size"
                // leaves it null.
                String sizeStr = null;
                for (String s : sizeChoice.text.split("\\p{Space}")) {
                    if (Character.isDigit(s.charAt(0))) {
                        sizeStr = s;
                    }
                }
                // Article width and height are divided by 1000 to give relative proportions, e.g.
                // 400 becomes 0.4.
                leftItem.setProductSize((float) sizeChoice.sampleArticle.getSize().getWidth() / 1000f,
                        (float) sizeChoice.sampleArticle.getSize().getHeight() / 1000f,
                        sizeStr);
                return leftItem;
            }

            @Override
            public View getRightViewFor(View oldView, final int index) {
                final Context itemContext = context;
                return Common.createListItemWithSeparator(itemContext, oldView, () -> {
                            ViewItemAndPrice item = new ViewItemAndPrice(itemContext);
                            item.setPadding(UIProperties.GetMargin() +
                                            UIProperties.GetPadding(),
                                    UIProperties.GetPadding(),
                                    UIProperties.GetMargin() +
                                            UIProperties.GetPadding(),
                                    UIProperties.GetPadding());
                            item.setBackgroundResource(R.drawable.list_item_background);
                            return item;
                        }, (item) -> {
                            SizeChoice choice = mChoices[index];
                            item.setContent(choice.text,
                                    choice.priceText);
                        }
                );
            }


        });
        mList.setOnChoice(new ViewItemAndList.OnChoice<SizeChoice>() {
            @Override
            public void onChoice(SizeChoice sizeChoice) {
                // A selection stores the size category together with the representative article's
                // id; clearing nulls both, and the callback runs after either update.
                if (sizeChoice != null) {
                    userChoices.setSize(sizeChoice.category);
                    userChoices.setArticleId(sizeChoice.sampleArticle.getId());
                    if (mOnChoice != null) {
                        mOnChoice.apply(sizeChoice.category);
                    }
                } else {
                    userChoices.setSize(null);
                    userChoices.setArticleId(null);
                    if (mOnChoice != null) {
                        mOnChoice.apply(null);
                    }
                }
            }
        });

        // If the stored size is not among the current choices, including when it is null, it is
        // reset to null, so a size left over from another aspect or material does not persist.
        boolean userChoiceSet = false;
        for (SizeChoice sizeChoice : mChoices) {
            if (sizeChoice.category.equals(userChoices.getSize())) {
                mList.setSelectedItem(sizeChoice);
                userChoiceSet = true;
                break;
            }
        }
        if (!userChoiceSet) {
            userChoices.setSize(null);
        }
    }

    /**
     * Groups the material's articles, narrowed by paper and the old-poster filter, by size
     * category and keeps the cheapest article for each. Each article contributes at most one
     * category, because both branches break on the first match. The grouped entries then become
     * the sorted SizeChoice array.
     */
    protected void setup(Context context, ArticleProvider articleProvider, WallDecoSelection userChoices) {
        List<SizeChoice> sizeList = new ArrayList<>(64);
        try {
            List<Integer> artIds = articleProvider.getArticles(userChoices.getMaterial());
            artIds = ViewChooseAspect.filterArticlesByAvailablePaper(articleProvider, artIds, userChoices.getPaper());
            Map<ArticleCategory, Article> lowestPriceArtForCategory = new TreeMap<>();
            for (Integer articleId : UtilWallArt.filterOldPostersIfNewAreAvailable(articleProvider, artIds)) {
                List<ArticleCategory> artCats = articleProvider.getArticleCategories(articleId);
                List<ArticleCategory> matchingCats = new ArrayList<>();
                for (ArticleCategory cat : artCats) {
                    if (userChoices.getAspect() == null) {
                        ArticleCategory aspect = ViewChooseAspect.categorizeSizeCategory(cat);
                        if (aspect != null) {
                            // in this case it needs to be a category where we can derive a userChoices.getAspect()
                            // from. Else we will never make this category available
                            matchingCats.add(cat);
                            break;
                        }
                    } else {
                        // With an aspect chosen, a category counts only if its derived aspect
                        // equals it; calling equals on the chosen aspect means categories that
                        // yield null never match.
                        ArticleCategory aspect = ViewChooseAspect.categorizeSizeCategory(cat);
                        if (userChoices.getAspect().equals(aspect)) {
                            matchingCats.add(cat);
                            break;
                        }
                    }
                }
                // Articles with no matching category are skipped here, whereas the aspect chooser
                // throws for them.
                if (matchingCats.size() == 0) {
                    continue;
                }
                for (ArticleCategory matchingCat : matchingCats) {
                    Article art = lowestPriceArtForCategory.get(matchingCat);
                    Article currArt = articleProvider.getArticleById(articleId);
                    if (art == null) {
                        lowestPriceArtForCategory.put(matchingCat, currArt);
                    } else {
                        int artPrice = art.getBasePrices().getPrices().get(0).getPrice();
                        int currArtPrice = currArt.getBasePrices().getPrices().get(0).getPrice();
                        // Uses <=, so on equal first base prices the later article replaces the
                        // stored one, e.g. two articles at 2499 leave the second in the map.
                        if (currArtPrice <= artPrice) {
                            lowestPriceArtForCategory.put(matchingCat, currArt);
                        }
                    }
                }
            }
            // One SizeChoice per size category, holding the label, the formatted price and the
            // cheapest article; the TreeMap's key order is then replaced by the sort.
            for (Map.Entry<ArticleCategory, Article> ent : lowestPriceArtForCategory.entrySet()) {
                sizeList.add(new SizeChoice(ent.getKey(),
                        getStringForPhotoscreenDimension(context,
                                articleProvider, ent.getValue().getId()),
                        UtilProductInfo.getPrice(ent.getValue().getId(),
                                false, context, articleProvider, true),
                        ent.getValue()));
            }
            Collections.sort(sizeList);
            mChoices = sizeList.toArray(new SizeChoice[sizeList.size()]);
        } catch (EntityNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public void setOnChoice(Procedure<ArticleCategory> onChoice) {
        mOnChoice = onChoice;
    }

    public ArticleCategory getSelection() {
        SizeChoice choice = mList.getSelectedItem();
        if (choice == null) {
            return null;
        }
        return choice.category;
    }

    /**
     * Builds the label from the article's first size category; having none throws. A missing
     * entity is logged and yields the literal "No size".
     */
    private static String getStringForPhotoscreenDimension(Context context, ArticleProvider articleProvider, int artId) {
        try {
            List<ArticleCategory> cats = articleProvider.getArticleCategories(artId);
            ArticleCategory myCat = null;
            for (ArticleCategory cat : cats) {
                if (ArticleCategory.isSizeCategory(cat)) {
                    myCat = cat;
                    break;
                }
            }
            if (myCat == null) {
                throw new RuntimeException("no size category for " + artId);
            }

            return UtilArticles.getSizeStringForCategory(context, myCat);
        } catch (EntityNotFoundException enfe) {
            Log.i(ViewChooseSize.class.getSimpleName(),
                    "No size found for artId:" + artId);
            return "No size";
        }
    }

    /**
     * money is read once, from the first base price, at construction. compareTo orders ascending
     * by money, then height, then width, e.g. two 1999 entries with heights 300 and 400 put the
     * 300 one first.
     */
    public static class SizeChoice implements Comparable<SizeChoice> {
        public ArticleCategory category;
        public String text;
        public CharSequence priceText;
        public Article sampleArticle;
        public int money;

        public SizeChoice(ArticleCategory category, String text, CharSequence priceText, Article sampleArticle) {
            this.category = category;
            this.text = text;
            this.priceText = priceText;
            this.sampleArticle = sampleArticle;
            this.money = sampleArticle.getBasePrices().getPrices().get(0).getPrice();
        }


        @Override
        public int compareTo(SizeChoice o) {
            if (new Integer(money).compareTo(o.money) != 0) {
                return new Integer(money).compareTo(o.money);
            }
            if (new Integer(sampleArticle.getSize().getHeight()).compareTo(o.sampleArticle.getSize().getHeight()) != 0) {
                return new Integer(sampleArticle.getSize().getHeight()).compareTo(o.sampleArticle.getSize().getHeight());
            }
            return new Integer(sampleArticle.getSize().getWidth()).compareTo(o.sampleArticle.getSize().getWidth());
        }
    }

}
