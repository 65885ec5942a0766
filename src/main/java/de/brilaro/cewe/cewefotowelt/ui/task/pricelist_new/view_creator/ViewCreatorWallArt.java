/*
 * Builds the list screens of a step-by-step wall art price list: wall art type first, then an
 * optional paper, then size. Each step stores its choice in a WallartSpecificState kept on the
 * shared PriceListState and fires the caller's "next" listener. The offered types come from the
 * price list's own category, filtered by the article provider. Later steps use the stored type and
 * paper to narrow their choices. getTitleForState labels each screen from the same stored choices,
 * and falls back to the type when no paper was chosen.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewCreatorPricelist;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPriceListEntry;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.ViewPaper;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.UtilWallArt;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.ViewPaperResourceProviderPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.WallDecoSelection;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views.ViewChooseSize;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewCreatorWallArt implements IViewCreator {

    private Context mContext;
    /**
     * Wraps the caller's string provider to add wall-art strings; it is created once in the
     * constructor.
     */
    private StringProviderWallArt mStringProvider;
    private ViewCreatorPricelist mGenericCreator;
    private ArticleProvider mArticleProvider;

    public ViewCreatorWallArt(Context context,
                              AbsViewPriceList.IStringProviderPriceList stringProvider,
                              ArticleProvider articleProvider, ViewCreatorPricelist genericCreator) {
        mContext = context;
        mArticleProvider = articleProvider;
        mGenericCreator = genericCreator;
        mStringProvider = new StringProviderWallArt(stringProvider);
    }

    /**
     * Creates the wall art state lazily. A missing state, or one from another product, is replaced
     * by a fresh empty one. Later calls return that same instance, so all steps share it.
     */
    private WallartSpecificState getWallArtSpecificState(PriceListState state) {
        if (!(state.getProductSpecificState() instanceof WallartSpecificState)) {
            state.setProductSpecificState(new WallartSpecificState());
        }
        return (WallartSpecificState) state.getProductSpecificState();
    }

    @Override
    public View createFormatOrTypeView(final PriceListState state, final View.OnClickListener mOnItemClickNext) {
        final List<ArticleCategory> categoryList = new ArrayList<>();
        // Candidates are the article categories of the current price-list category. Only those the
        // provider actually has become rows, and the row position indexes this list.
        for (ArticleCategory category : state.getPriceListCategory().getArticleCategories()) {
            if (mArticleProvider.hasCategory(category)) {
                categoryList.add(category);
            }
        }
        ListView view = new ListView(mContext);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ArticleCategory category = categoryList.get(position);
                // Stores the type for the paper and size steps, and the category the final price
                // list should show.
                getWallArtSpecificState(state).setWallartType(category);
                state.setArticleCategoryToShowInPriceList(category);
                if (mOnItemClickNext != null) {
                    mOnItemClickNext.onClick(null);
                }
            }
        });
        view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return categoryList.size();
            }

            @Override
            public String getItem(int position) {
                return mStringProvider.getStringForWallArtCategory(categoryList.get(position));
            }

            @Override
            public long getItemId(int position) {
                return categoryList.get(position).hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewPriceListEntry entry = mGenericCreator.createGenericListEntry();
                entry.setTitle(getItem(position));
                // The price is the lowest over this category's articles, after old posters are
                // dropped where newer ones exist. It is recomputed each time a row is drawn.
                entry.setPrice(UtilProductInfo.getLowestPrice(UtilWallArt.filterOldPostersIfNewAreAvailable
                        (mArticleProvider, mArticleProvider.getArticles(categoryList.get(position))), mArticleProvider, mContext, true, false));
                return entry;
            }
        });

        return mGenericCreator.createFooterViewForList(view);
    }

    @Override
    public View createPaperView(final PriceListState state, final View.OnClickListener mOnItemClickNext) {
        final WallartSpecificState stateProduct = getWallArtSpecificState(state);
        final ViewPaperResourceProviderPoster provider = new ViewPaperResourceProviderPoster();

        // The wall art type from the first step is passed as stored, together with
        // ArticleCategory.Calendar.
        final InfoAssistent info = new InfoAssistent(stateProduct.getWallartType(), ArticleCategory.Calendar);
        Map<ArticlePaper, Integer> papers;
        // Both the checked lookup failure and any runtime exception end the step. This method then
        // returns null instead of a list view, so callers must handle a null result.
        try {
            papers = provider.getMapPapers(mArticleProvider, info);
        } catch (EntityNotFoundException | RuntimeException e) {
            Log.e(ViewPaper.class.getSimpleName(), "Could not find papers!", e);
            return null;
        }

        final List<AbsUISAssistent.AssistentItem> paperItems = ViewPaper.getPapers(papers, mContext, mArticleProvider,
                info, provider);

        ListView view = new ListView(mContext);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AbsUISAssistent.AssistentItem item = paperItems.get(position);
                stateProduct.setPaper(ArticlePaper.fromWdyId(item.getId()));
                // Because the catch returns, papers is assigned only once and can be captured here
                // directly. The matching key's article number becomes the one shown in the price
                // list. With no match the previous value stays, and with several matches the last
                // one wins.
                for (Map.Entry<ArticlePaper, Integer> entry : papers.entrySet()) {
                    if (entry.getKey().getWdyId().equals(item.getId()))
                        state.setArticleNrToShowInPriceList(entry.getValue());
                }
                if (mOnItemClickNext != null) {
                    mOnItemClickNext.onClick(null);
                }
            }
        });

        view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paperItems.size();
            }

            @Override
            public String getItem(int position) {
                // The provider maps the paper to a string resource id, which the context resolves
                // to the row title.
                return mContext.getString(provider.getStringForPaper(ArticlePaper.fromWdyId(paperItems.get(position).getId())));
            }

            @Override
            public long getItemId(int position) {
                return paperItems.get(position).getId().hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewPriceListEntry entry = mGenericCreator.createGenericListEntry();
                entry.setTitle(getItem(position));
                entry.setPrice(Formatter.formatMoneyOf(mContext,
                        paperItems.get(position).getMoney(), Asterisks.LEVEL_ONE));
                return entry;
            }
        });

        return mGenericCreator.createFooterViewForList(view);
    }

    @Override
    public View createCoverOrSizeView(final PriceListState state, final View.OnClickListener mOnItemClickNext) {
        final WallartSpecificState stateProduct = getWallArtSpecificState(state);

        final WallDecoSelection data = new WallDecoSelection(stateProduct.getWallartType());
        // Paper is optional here. Without a stored paper, the selection carries only the wall art
        // type.
        if (stateProduct.getPaper() != null)
            data.setPaper(stateProduct.getPaper());
        // The size choices are computed once per view. They use the article provider taken from
        // the application's resource module, not the injected mArticleProvider.
        final ViewChooseSize.SizeChoice[] choices = new ViewChooseSize(mContext, AbsApplicationCewe.getInstance(mContext)
                .getCEWEModuleManager().getModule(CWMResources.class).getFactory().getArticleProvider(), data).getChoices();

        ListView view = new ListView(mContext);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each choice carries a sample article whose id becomes the price list's article
                // number. Its display text is stored as the size, which later titles the price
                // list screen.
                Article article = choices[position].sampleArticle;
                stateProduct.setSize(choices[position].text);
                state.setArticleNrToShowInPriceList(article.getId());

                if (mOnItemClickNext != null) {
                    mOnItemClickNext.onClick(null);
                }
            }
        });

        view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return choices.length;
            }

            @Override
            public String getItem(int position) {
                return choices[position].text;
            }

            @Override
            public long getItemId(int position) {
                // The id is the choice object's hashCode.
                return choices[position].hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewPriceListEntry entry = mGenericCreator.createGenericListEntry();
                entry.setTitle(getItem(position));
                // The price text comes precomputed with the choice and is only converted to a
                // String here.
                entry.setPrice(choices[position].priceText.toString());
                return entry;
            }
        });

        return mGenericCreator.createFooterViewForList(view);
    }

    @Override
    public String getTitleForState(PriceListState state) {
        ViewPaperResourceProviderPoster providerPaper = new ViewPaperResourceProviderPoster();
        // The paper screen is titled with the wall art type. The size screen uses the paper name
        // if one was chosen, and otherwise the type again. The price list uses the stored size
        // text. Any other state yields null.
        switch (state.getCurrentState()) {
            case PAPER:
                return mStringProvider.getStringForWallArtCategory(getWallArtSpecificState(state).getWallartType());
            case COVER_OR_SIZE:
                if (getWallArtSpecificState(state).getPaper() != null)
                    return mStringProvider.getStringResource(providerPaper.getStringForPaper(getWallArtSpecificState(state).getPaper()));
                else {
                    return mStringProvider.getStringForWallArtCategory(getWallArtSpecificState(state).getWallartType());
                }
            case PRICELIST:
                return getWallArtSpecificState(state).getSize();
        }
        return null;
    }

    @Override
    public View createPriceListView(PriceListState state, View.OnClickListener mOnItemClickNext) {
        return null;
    }

    /**
     * Holds the choices of the wall art flow. Each field is null until its step stores it, and the
     * paper may stay null through to the price list.
     */
    private class WallartSpecificState implements PriceListState.IProductSpecificState {

        private ArticleCategory mWallartType;
        private ArticlePaper mPaper;
        private String mSize;

        public String getSize() {
            return mSize;
        }

        public void setSize(String size) {
            mSize = size;
        }

        public ArticlePaper getPaper() {
            return mPaper;
        }

        public void setPaper(ArticlePaper paper) {
            mPaper = paper;
        }

        public ArticleCategory getWallartType() {
            return mWallartType;
        }

        public void setWallartType(ArticleCategory wallartType) {
            this.mWallartType = wallartType;
        }

    }
}
