/*
 * Builds the list screens of a step-by-step photobook price list: book type first, then paper,
 * then cover. Each step writes its choice into a PhotobookSpecificState kept on the shared
 * PriceListState, then fires the caller's "next" listener. Later steps read earlier choices. The
 * book type gives the article category for the paper and cover lookups, and the chosen paper
 * narrows the cover lookup. getTitleForState reads the same stored choices to label each screen.
 * Every list is a ListView whose rows come from the generic creator, which also wraps the list
 * with its footer.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewCreatorPricelist;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPriceListEntry;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.ViewPaper;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.ViewCoverResourceProviderPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.ViewPaperResourceProviderPhotobook;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewCreatorPhotobook implements IViewCreator {

    /**
     * Context used to build the list views and resolve string resources.
     */
    private Context mController;
    private ArticleProvider mArticleProvider;
    /**
     * Wraps the caller's string provider to add book-specific strings; it is created once in the
     * constructor.
     */
    private StringProviderBook mStringProvider;
    private ViewCreatorPricelist mGenericCreator;

    public ViewCreatorPhotobook(Context controller,
                                AbsViewPriceList.IStringProviderPriceList stringProvider,
                                ArticleProvider articleProvider, ViewCreatorPricelist genericCreator) {
        mController = controller;
        mArticleProvider = articleProvider;
        mGenericCreator = genericCreator;
        mStringProvider = new StringProviderBook(stringProvider);
    }

    /**
     * Creates the photobook state lazily. If the PriceListState holds no state, or one of another
     * product, a fresh empty one replaces it, and anything stored there is discarded. Repeated
     * calls return the same instance, so every step shares one set of choices.
     */
    private PhotobookSpecificState getPhotobookSpecificState(PriceListState state) {
        if (!(state.getProductSpecificState() instanceof PhotobookSpecificState)) {
            state.setProductSpecificState(new PhotobookSpecificState());
        }
        return (PhotobookSpecificState) state.getProductSpecificState();
    }

    @Override
    public View createFormatOrTypeView(final PriceListState state, final View.OnClickListener mOnItemClickNext) {
        // Only book types whose category the provider has are offered, in enum declaration order.
        // The list index equals the row position used by both the click listener and the adapter.
        final List<BookType> typeList = new ArrayList<BookType>();
        for (BookType type : BookType.values()) {
            if (mArticleProvider.hasCategory(type.getArticleCategory())) {
                typeList.add(type);
            }
        }
        ListView view = new ListView(mController);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BookType type = typeList.get(position);
                // Stores the type for the later paper and cover steps, and the category the final
                // price list should show.
                getPhotobookSpecificState(state).setBookType(type);
                state.setArticleCategoryToShowInPriceList(type.getArticleCategory());
                // The next-step listener is optional and is called with a null view.
                if (mOnItemClickNext != null) {
                    mOnItemClickNext.onClick(null);
                }
            }
        });

        view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return typeList.size();
            }

            @Override
            public String getItem(int position) {
                return mStringProvider.getStringForBookType(typeList.get(position));
            }

            @Override
            public long getItemId(int position) {
                // The id is the enum constant's hashCode, which identifies the constant within the
                // running process and is not its article number.
                return typeList.get(position).hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new entry is built on every call. convertView is not reused.
                ViewPriceListEntry entry = mGenericCreator.createGenericListEntry();
                entry.setTitle(getItem(position));
                // The price shown is that of the article number fixed in BookType for this type,
                // not one looked up from the category.
                entry.setPrice(mStringProvider.getPriceString(typeList.get(position).getArticleId(),
                        true));
                return entry;
            }
        });

        return mGenericCreator.createFooterViewForList(view);
    }

    @Override
    public View createPaperView(final PriceListState state, final View.OnClickListener mOnItemClickNext) {
        final PhotobookSpecificState stateProduct = getPhotobookSpecificState(state);
        final ViewPaperResourceProviderPhotobook provider = new ViewPaperResourceProviderPhotobook();
        // Requires a book type chosen in the first step. With none stored, getBookType() returns
        // null and this line throws a NullPointerException.
        final InfoAssistent info = new InfoAssistent(stateProduct.getBookType().getArticleCategory(), ArticleCategory.Photobook);
        Map<ArticlePaper, Integer> papers;
        // A missing entity falls back to an empty map instead of aborting, so a view is still
        // returned.
        try {
            papers = provider.getMapPapers(mArticleProvider, info);
        } catch (EntityNotFoundException e) {
            Log.e(ViewPaper.class.getSimpleName(), "Could not find papers!", e);
            papers = new HashMap<>();
        }

        final List<AbsUISAssistent.AssistentItem> paperItems = ViewPaper.getPapers(papers, mController, mArticleProvider,
                info, provider);
        // papers is reassigned in the catch block, so it is not effectively final. This final copy
        // is what the anonymous listener can capture.
        final Map<ArticlePaper, Integer> finalPapers = papers;
        ListView view = new ListView(mController);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AbsUISAssistent.AssistentItem item = paperItems.get(position);
                // The paper comes from the row's id. The loop then looks up that paper's article
                // number in the map. If no key's id matches, the article number shown in the price
                // list stays as it was. If several match, the last one seen wins.
                stateProduct.setPaper(ArticlePaper.fromWdyId(item.getId()));
                for (Map.Entry<ArticlePaper, Integer> entry : finalPapers.entrySet()) {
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
                return mController.getString(provider.getStringForPaper(ArticlePaper.fromWdyId(paperItems.get(position).getId())));
            }

            @Override
            public long getItemId(int position) {
                return paperItems.get(position).getId().hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewPriceListEntry entry = mGenericCreator.createGenericListEntry();
                entry.setTitle(getItem(position));
                entry.setPrice(Formatter.formatMoneyOf(mController,
                        paperItems.get(position).getMoney(), Asterisks.LEVEL_ONE));
                return entry;
            }
        });

        return mGenericCreator.createFooterViewForList(view);
    }

    @Override
    public View createCoverOrSizeView(final PriceListState state, final View.OnClickListener mOnItemClickNext) {
        final PhotobookSpecificState stateProduct = getPhotobookSpecificState(state);

        // Built from the chosen book type and paper, so both the cover list and the article lookup
        // on click are limited to that combination. This also needs a book type already stored.
        final InfoAssistent info = new InfoAssistent(stateProduct.getBookType().getArticleCategory(),
                ArticleCategory.Photobook);
        info.setPaper(stateProduct.getPaper());

        final ViewCoverResourceProviderPhotobook provider = new ViewCoverResourceProviderPhotobook();
        final List<AbsUISAssistent.AssistentItem> covers = provider.getCovers(mController, mArticleProvider, info);

        ListView view = new ListView(mController);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row ids are cover names parsed back into ArticleCover. The same parse is used
                // for the title in getItem.
                ArticleCover cover = ArticleCover.fromString(covers.get(position).getId());
                // info is one object captured by this listener, so the cover set here replaces the
                // one from any earlier click. findArticleId then resolves category, paper and
                // cover to the article number shown in the price list.
                info.setCover(cover);
                stateProduct.setCover(cover);
                state.setArticleNrToShowInPriceList(provider.findArticleId(mArticleProvider,
                        info));

                if (mOnItemClickNext != null) {
                    mOnItemClickNext.onClick(null);
                }
            }
        });

        view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return covers.size();
            }

            @Override
            public String getItem(int position) {
                return mController.getResources().getString(provider.getStringForCover(
                        ArticleCover.fromString(covers.get(position).getId())));
            }

            @Override
            public long getItemId(int position) {
                return covers.get(position).getId().hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewPriceListEntry entry = mGenericCreator.createGenericListEntry();
                entry.setTitle(getItem(position));
                entry.setPrice(Formatter.formatMoneyOf(mController,
                        covers.get(position).getMoney(), Asterisks.LEVEL_ONE));
                return entry;
            }
        });

        return mGenericCreator.createFooterViewForList(view);
    }

    @Override
    public String getTitleForState(PriceListState state) {
        ViewPaperResourceProviderPhotobook providerPaper = new ViewPaperResourceProviderPhotobook();
        ViewCoverResourceProviderPhotobook providerCover = new ViewCoverResourceProviderPhotobook();
        // Each screen is titled with the choice made on the previous step: the paper screen with
        // the book type, the cover screen with the paper, and the price list with the cover. Any
        // other state gets null.
        switch (state.getCurrentState()) {
            case PAPER:
                return mStringProvider.getStringForBookType(getPhotobookSpecificState(state).getBookType());
            case COVER_OR_SIZE:
                return mStringProvider.getStringResource(providerPaper.getStringForPaper(getPhotobookSpecificState(state).getPaper()));
            case PRICELIST:
                return mStringProvider.getStringResource(providerCover.getStringForCover(getPhotobookSpecificState(state).getCover()));
        }
        return null;
    }

    @Override
    public View createPriceListView(PriceListState state, View.OnClickListener mOnItemClickNext) {
        return null;
    }

    /**
     * Holds the three choices of the flow. Each field is null until its step's click stores it.
     */
    private class PhotobookSpecificState implements PriceListState.IProductSpecificState {
        private BookType mBookType;
        private ArticlePaper mPaper;
        private ArticleCover mCover;


        public BookType getBookType() {
            return mBookType;
        }

        public void setBookType(BookType bookType) {
            mBookType = bookType;
        }

        public ArticlePaper getPaper() {
            return mPaper;
        }

        public void setPaper(ArticlePaper paper) {
            mPaper = paper;
        }

        public ArticleCover getCover() {
            return mCover;
        }

        public void setCover(ArticleCover cover) {
            mCover = cover;
        }
    }

    /**
     * Pairs each book type with a fixed article number, used for the starting price on the type
     * screen, and the article category used for all later lookups.
     */
    public enum BookType {
        MINI(8581, ArticleCategory.A6Across),
        PANORAMA_COMPACT(8075, ArticleCategory.A5Across),
        SQUARE(9231, ArticleCategory.A4Quadratic),
        LARGE(9206, ArticleCategory.A4),
        PANORAMA_LARGE(8579, ArticleCategory.A4Across),
        XL(9264, ArticleCategory.XlQuadratic);

        private int mArticleId;
        private ArticleCategory mArticleCategory;

        BookType(int articleId, ArticleCategory articleCategory) {
            mArticleId = articleId;
            mArticleCategory = articleCategory;

        }

        public int getArticleId() {
            return mArticleId;
        }

        public ArticleCategory getArticleCategory() {
            return mArticleCategory;
        }
    }

}
