package de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.view_creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewCreatorPricelist;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPriceListEntry;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The view creator for calendars return the required view for a specific state. The state is kept
 * and updated inside the PriceListState object.
 */
public class ViewCreatorCalendar implements IViewCreator {
    //the articleprovider to pull information from
    private ArticleProvider mArticleProvider;
    //the string provider specific for calendars
    private StringProviderCalendar mStringProvider;
    //the reference to the controller
    private Context mController;
    //the generic view creator to rely on for basic views
    private ViewCreatorPricelist mGenericCreator;

    /**
     * Creates a calendar viewcreator
     *
     * @param controller           the controller
     * @param stringProviderCommon the basic string provider this calendar string provider is build
     *                             upon
     * @param articleProvider      the articleprovider
     * @param viewCreatorPricelist the generic pricelist viewcreator
     */
    public ViewCreatorCalendar(Context controller,
                               AbsViewPriceList.IStringProviderPriceList stringProviderCommon,
                               ArticleProvider articleProvider,
                               ViewCreatorPricelist viewCreatorPricelist) {
        this.mController = controller;
        this.mArticleProvider = articleProvider;
        this.mGenericCreator = viewCreatorPricelist;
        // The calendar string provider wraps the common provider that was passed in; titles and
        // prices on every list come from it.
        this.mStringProvider = new StringProviderCalendar(stringProviderCommon);
    }


    /**
     * Creates a view that displays the available calendar types. This view stores the current
     * selection in State and calls the given click listener in order to notice the View that the
     * user has select an article category
     *
     * @param state the state to add the user input to
     * @return the view to use
     */
    @Override
    public View createFormatOrTypeView(PriceListState state, View.OnClickListener
            nextButtonListener) {
        //only calendar types whose category is available are shown
        final List<CalendarType> availCalendarType = new ArrayList<>();
        // Goes through the CalendarType values in declaration order, so the list shows
        // WallCalendar, AdventCalendar, TableCalendar, skipping any category the provider lacks;
        // list positions map one to one to this list.
        for (CalendarType calendarType : CalendarType.values()) {
            if (mArticleProvider.hasCategory(calendarType.getArticleCategory())) {
                availCalendarType.add(calendarType);
            }
        }
        ListView lv = new ListView(mController);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes availCalendarType, which was filled before the adapter was set;
            // the adapter reads the same list, so clicks and rows always match.
            CalendarType selType = availCalendarType.get(position);
            //add selection to state
            getCalendarSpecificState(state).setCalendarType(selType);
            // Saves the selection in the calendar-specific state and also records the category for
            // the shared price list, so later steps and the generic state stay in step.
            state.setArticleCategoryToShowInPriceList(selType.getArticleCategory());
            if (nextButtonListener != null) {
                // The listener receives null rather than a view, so its implementation must not
                // rely on the view argument.
                nextButtonListener.onClick(null);
            }
        });

        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return availCalendarType.size();
            }

            @Override
            public String getItem(int position) {
                return mStringProvider
                        .getStringForArticleCategory(availCalendarType.get(position)
                                .getArticleCategory());

            }

            @Override
            public long getItemId(int position) {
                // Uses the enum constant's identity hash code as the row id; these ids are not
                // stable across processes, and nothing here calls hasStableIds.
                return availCalendarType.get(position).hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new entry is built on every call and convertView is never reused, so each row
                // view is created again while scrolling.
                ViewPriceListEntry view = mGenericCreator.createGenericListEntry();
                view.setTitle(getItem(position));
                view.setPrice(mStringProvider
                        .getPriceString(availCalendarType.get(position).getArticleCategory()));
                return view;
            }
        });
        // Returns the list wrapped by the generic creator's footer, not the bare ListView.
        return mGenericCreator.createFooterViewForList(lv);
    }

    /**
     * Creates a view that displays the available calendar sizes. This view stores the current
     * selection in State and calls the given click listener in order to notice the View that the
     * user has select an article category.
     *
     * @param state the state to add the user input to
     * @return the view to use, or null for advent calendars
     */
    @Override
    public View createPaperView(PriceListState state, View.OnClickListener
            nextButtonListener) {
        // Reads the calendar type chosen in createFormatOrTypeView; if that step has not run,
        // getCalendarType() is null and this call throws a NullPointerException.
        if (getCalendarSpecificState(state).getCalendarType().getArticleCategory() ==
                ArticleCategory.AdventCalendar) {
            //advent calendars have no size selection
            return null;
        }
        final List<CalendarSize> availCalendarSizes = new ArrayList<>();
        // Offers only sizes for which an article exists with both the size category and the chosen
        // type category, e.g. Size21x21 is listed for WallCalendar only if such an article exists.
        for (CalendarSize size : CalendarSize.values()) {
            if (mArticleProvider.hasArticleWithCategories(size.getArticleCategory(),
                    getCalendarSpecificState(state).getCalendarType()
                       .getArticleCategory())) {
                availCalendarSizes.add(size);
            }
        }
        ListView lv = new ListView(mController);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            CalendarSize selSize = availCalendarSizes.get(position);
            //add selection to state including the selected product
            CalendarSpecificState specificState = getCalendarSpecificState(state);
            specificState.setCalendarSize(selSize);
            // The type category is passed before the size category; the paper step adds the paper
            // category after these two in the same order.
            state.setArticleCategoryToShowInPriceList(
                    specificState.getCalendarType().getArticleCategory(),
                    selSize.getArticleCategory());
            if (nextButtonListener != null) {
                nextButtonListener.onClick(null);
            }
        });

        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return availCalendarSizes.size();
            }

            @Override
            public String getItem(int position) {
                return mStringProvider
                        .getStringForArticleCategory(availCalendarSizes.get(position)
                                .getArticleCategory());

            }

            @Override
            public long getItemId(int position) {
                return availCalendarSizes.get(position).hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewPriceListEntry view = mGenericCreator.createGenericListEntry();
                view.setTitle(getItem(position));
                // The price is looked up for the chosen type together with the size of this row,
                // matching the filter used to build availCalendarSizes.
                view.setPrice(mStringProvider
                        .getPriceString(
                                getCalendarSpecificState(state).getCalendarType()
                                                               .getArticleCategory(),
                                availCalendarSizes.get(position).getArticleCategory()));
                return view;
            }
        });
        return mGenericCreator.createFooterViewForList(lv);
    }

    /**
     * Creates a view that displays the available calendar papers. This view stores the current
     * selection in State and calls the given click listener in order to notice the View that the
     * user has select an article.
     *
     * @param state the state to add the user input to
     * @return the view to use, or null for advent calendars
     */
    @Override
    public View createCoverOrSizeView(PriceListState state, View.OnClickListener
            nextButtonListener) {
        // Both the calendar type and the calendar size must already be set in the specific state,
        // because the paper filter below dereferences them; only advent calendars return before
        // that.
        if (getCalendarSpecificState(state).getCalendarType().getArticleCategory() ==
                ArticleCategory.AdventCalendar) {
            //advent calendars have no paper selection
            return null;
        }
        //this view shows the available paper types for the currently selected calendar type and
        // calendar size
        ListView lv = new ListView(mController);
        //construct the possible selectable paper types for the selected category in state
        final List<CalendarPaper> availCalendarPaper = new ArrayList<>();
        // Offers a paper only when an article carries all three categories together (paper, chosen
        // size, chosen type), so the list may be empty for a rare combination.
        for (CalendarPaper paper : CalendarPaper.values()) {
            if (mArticleProvider.hasArticleWithCategories(paper.getArticleCategory(),
                    getCalendarSpecificState(state).getCalendarSize()
                       .getArticleCategory(),
                    getCalendarSpecificState(state).getCalendarType()
                       .getArticleCategory())) {
                availCalendarPaper.add(paper);
            }
        }

        lv.setOnItemClickListener((parent, view, position, id) -> {
            CalendarPaper selPaper = availCalendarPaper.get(position);
            //store in state
            CalendarSpecificState calendarState = getCalendarSpecificState(state);
            calendarState.setCalendarPaper(selPaper);
            //store the constructed articlecategory in state
            state.setArticleCategoryToShowInPriceList(
                    calendarState.getCalendarType().getArticleCategory(),
                    calendarState.getCalendarSize().getArticleCategory(),
                    selPaper.getArticleCategory());
            if (nextButtonListener != null) {
                nextButtonListener.onClick(null);
            }
        });
        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return availCalendarPaper.size();
            }

            @Override
            public String getItem(int position) {
                return mStringProvider
                        .getStringForArticleCategory(availCalendarPaper.get(position)
                                .getArticleCategory());

            }

            @Override
            public long getItemId(int position) {
                return availCalendarPaper.get(position).hashCode();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewPriceListEntry view = mGenericCreator.createGenericListEntry();
                view.setTitle(getItem(position));
                // The price covers the chosen type and size together with this row's paper, using
                // the same three categories that the availability filter checked.
                view.setPrice(mStringProvider
                        .getPriceString(getCalendarSpecificState(state).getCalendarType()
                                                                       .getArticleCategory(),
                                getCalendarSpecificState(state).getCalendarSize()
                                                               .getArticleCategory(),
                                availCalendarPaper.get(position).getArticleCategory()));
                return view;
            }
        });
        return mGenericCreator.createFooterViewForList(lv);
    }

    /**
     * Calendars supply no price list view of their own and return null here.
     */
    @Override
    public View createPriceListView(PriceListState state, View.OnClickListener
            nextButtonListener) {
        //no calendar specific price list view
        return null;
    }

    /**
     * Returns the title for the current state, derived from the selections made so far.
     *
     * @param state the state to extract from
     * @return the title, or null for other states
     */
    @Override
    public String getTitleForState(PriceListState state) {
        // Each title names the selection made in the step before, e.g. the PAPER step shows the
        // chosen type and the COVER_OR_SIZE step shows the chosen size.
        switch (state.getCurrentState()) {
            case PAPER:
                return mStringProvider.getStringForArticleCategory(
                        getCalendarSpecificState(state).getCalendarType().getArticleCategory());
            case COVER_OR_SIZE:
                return mStringProvider.getStringForArticleCategory(
                        getCalendarSpecificState(state).getCalendarSize().getArticleCategory());
            case PRICELIST:
                // Advent calendars skip size and paper, so no CalendarPaper is ever stored for
                // them and the title falls back to the calendar type; every other type needs a
                // paper by this point.
                if (getCalendarSpecificState(state).getCalendarType() == CalendarType
                        .AdventCalendar) {
                    return mStringProvider.getStringForArticleCategory(
                            getCalendarSpecificState(state).getCalendarType()
                                                           .getArticleCategory());
                } else {
                    return mStringProvider.getStringForArticleCategory(
                            getCalendarSpecificState(state).getCalendarPaper().getArticleCategory());
                }
            // Any other step gets a null title.
            default:
                return null;
        }

    }

    /**
     * Returns the calendar specific state. Also creates this state if the calendar state was not
     * created before.
     *
     * @param state the product specific state to extract
     * @return the calendar specific state
     */
    private CalendarSpecificState getCalendarSpecificState(PriceListState state) {
        // Replaces any state that is not a CalendarSpecificState, including null, so switching
        // from another product's creator to this one discards the earlier product's selections
        // instead of failing the cast on the next line.
        if (!(state.getProductSpecificState() instanceof CalendarSpecificState)) {
            state.setProductSpecificState(new CalendarSpecificState());
        }
        return (CalendarSpecificState) state.getProductSpecificState();
    }

    //the possible calendar sizes. This is by the way equal to the article category
    public enum CalendarSize {
        Size14x14(ArticleCategory.Size14x14),
        Size21x21(ArticleCategory.Size21x21),
        Size30x30(ArticleCategory.Size30x30),
        Size45x45(ArticleCategory.Size45x45),
        SizeA4(ArticleCategory.SizeA4),
        SizeA3(ArticleCategory.SizeA3);

        private ArticleCategory mArticleCategory;

        CalendarSize(ArticleCategory aCategory) {
            mArticleCategory = aCategory;
        }

        public ArticleCategory getArticleCategory() {
            return mArticleCategory;
        }
    }

    //the possible calendar types, each mapped to its article category
    public enum CalendarType {
        WallCalendar(ArticleCategory.WallCalendar),
        AdventCalendar(ArticleCategory.AdventCalendar),
        TableCalendar(ArticleCategory.TableCalendar);

        private ArticleCategory mArticleCategory;

        CalendarType(ArticleCategory aCategory) {
            mArticleCategory = aCategory;
        }

        public ArticleCategory getArticleCategory() {
            return mArticleCategory;
        }
    }

    /**
     * Each paper constant maps to a print-finish article category, e.g. GLOSSY uses
     * ArticleCategory.GlossyPrint, and the lists show papers in this declaration order.
     */
    public enum CalendarPaper {
        DIGITAL(ArticleCategory.NormalPrint),
        GLOSSY(ArticleCategory.GlossyPrint),
        PHOTOPAPER(ArticleCategory.FotoPaperPrint),
        MAT(ArticleCategory.MatPrint);

        private ArticleCategory mArticleCategory;

        CalendarPaper(ArticleCategory aCategory) {
            mArticleCategory = aCategory;
        }

        public ArticleCategory getArticleCategory() {
            return this.mArticleCategory;
        }

    }

    /**
     * Stores the calendar selections across steps. Fields are only set by the click handlers, so
     * each one is null until its step is completed.
     */
    private class CalendarSpecificState implements PriceListState.IProductSpecificState {

        private CalendarType mCalendarType;
        /**
         * Nothing in this creator reads or writes this field; paper choices are kept in
         * mCalendarPaper.
         */
        private ArticlePaper mPaper;
        private CalendarSize mCalendarSize;
        private CalendarPaper mCalendarPaper;

        public CalendarType getCalendarType() {
            return mCalendarType;
        }

        public void setCalendarType(CalendarType calendarType) {
            this.mCalendarType = calendarType;
        }

        public ArticlePaper getPaper() {
            return mPaper;
        }

        public void setPaper(ArticlePaper paper) {
            this.mPaper = paper;
        }

        public CalendarSize getCalendarSize() {
            return mCalendarSize;
        }

        public void setCalendarSize(CalendarSize calendarSize) {
            this.mCalendarSize = calendarSize;
        }

        public CalendarPaper getCalendarPaper() {
            return mCalendarPaper;
        }

        public void setCalendarPaper(CalendarPaper calendarPaper) {
            this.mCalendarPaper = calendarPaper;
        }
    }

}
