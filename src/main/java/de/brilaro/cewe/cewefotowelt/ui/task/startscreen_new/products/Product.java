/*
 * Enumerates the start-screen product categories. Each constant bundles a PageType, a lambda that
 * picks its drawable, a lambda that picks its title string resource, a fixed tile-title resource
 * and a factory for its ISelectionState. The lambdas are evaluated against a ViewContext on each
 * call, so results depend on the resources and articles available at that moment. getValidValues
 * takes the order from the shared ProductSorter and keeps only entries whose PageType is among the
 * context's available products. getTitle and getTileTitle upper-case their strings when the
 * uppercase resource flag is set.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import de.brilaro.applib_mobilecase.model.state.CaseStateEmpty;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.SelectionStateCalendar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.SelectionStateCards;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cases.SelectionStateCases;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox.SelectionStateEventBoxEaster;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox.SelectionStateEventBoxValentine;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.gifts.SelectionStateGifts;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint.SelectionStateInstantPrint;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases.SelectionStateDeinDesignCases;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.SelectionStatePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.SelectionStatePhotos;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.postcard.SelectionStatePostcard;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.SelectionStateWallArt;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public enum Product {
    /**
     * Each constant passes its arguments in constructor order: page type, image factory, title
     * generator, tile-title resource and selection-state factory.
     */
    PHOTOBOOK(PageType.BOOK, context -> R.drawable.start_cat_photobook, context -> R.string.startscreen_tile_photobooks, R.string.startscreen_tile_photobooks,
            context -> new SelectionStatePhotobook()),
    /**
     * The photo state, like the calendar state below, receives the text of
     * startscreen_product_on_first_page as its constructor argument.
     */
    PHOTO(PageType.FOTO, context -> R.drawable.start_cat_photos, context -> getBrandedOrUnbrandedTitle(context, R.string.startscreen_tile_fotos, R.string.startscreen_subcat_title_fotos_branded), R.string.startscreen_tile_fotos,
            context -> new SelectionStatePhotos(context.getContext().getString(R.string.startscreen_product_on_first_page))),
    WALL_ART(PageType.WALL_ART, context -> R.drawable.start_cat_wallart,
            context -> getBrandedOrUnbrandedTitle(context, R.string.startscreen_tile_wallart, R.string.startscreen_subcat_title_wallart_branded), R.string.startscreen_tile_wallart,
            context -> new SelectionStateWallArt(context)),
    GREETING_CARDS(PageType.GREETING_CARDS, context -> R.drawable.start_cat_cards, context -> getBrandedOrUnbrandedTitle(context, R.string.startscreen_tile_cards, R.string.startscreen_subcat_title_cards_branded), R.string.startscreen_tile_cards,
            context -> new SelectionStateCards()),
    POSTCARD(PageType.POSTCARD, context -> R.drawable.start_cat_cards_post, context -> getBrandedOrUnbrandedTitle(context, R.string.startscreen_tile_postcards, R.string.startscreen_subcat_title_postcards_branded), R.string.startscreen_tile_postcards,
            context -> new SelectionStatePostcard()),
    /**
     * Uses the combined calendar-and-advent image only when the article provider has the
     * AdventCalendar category and CALENDAR_ADVENT is not itself an available product; otherwise
     * the plain calendar image is used.
     */
    CALENDAR(PageType.CALENDAR, context -> {
        if (context.getArticleProvider().hasCategory(ArticleCategory.AdventCalendar) && !context.getAvailableProducts().contains(PageType.CALENDAR_ADVENT)) {
            return R.drawable.start_cat_calendar_plus_adv;
        } else {
            return R.drawable.start_cat_calendar;
        }
    }, context -> getBrandedOrUnbrandedTitle(context, R.string.startscreen_tile_calendars, R.string.startscreen_subcat_title_calendars_branded), R.string.startscreen_tile_calendars,
            context -> new SelectionStateCalendar(context.getContext().getString(R.string.startscreen_product_on_first_page))),
    /**
     * The factory argument returns null, but this constant overrides createSelectionState, so
     * calls reach the override and the stored factory is not used through it.
     */
    CALENDAR_ADVENT(PageType.CALENDAR_ADVENT, context -> R.drawable.start_cat_calendar_adv,
            context -> getBrandedOrUnbrandedTitle(context, R.string.pl_product_adventcalendar, R.string.startscreen_subcat_title_advent_calendars_branded), R.string.pl_product_adventcalendar,
            context -> null) {
        @Override
        public ISelectionState createSelectionState(ViewContext context) {
            // Builds a calendar state named after this constant and preselects the AdventCalendar
            // category, so the state starts with that category chosen.
            final SelectionStateCalendar c = new SelectionStateCalendar(CALENDAR_ADVENT.name());
            c.choose(ArticleCategory.AdventCalendar);
            return c;
        }
    },
    /**
     * Uses the mobile-case state, starting from CaseStateEmpty.INSTANCE, when at least one
     * MobileCase article is supported. With zero such articles, or any Throwable from the lookup
     * (which is logged), it falls back to SelectionStateCases.
     */
    CASES(PageType.CASES, context -> R.drawable.start_cat_cases, context -> getBrandedOrUnbrandedTitle(context, R.string.startscreen_tile_mobilecases, R.string.startscreen_subcat_title_mobilecases_branded), R.string.startscreen_tile_mobilecases, context -> {
        try {
            if (ProjectSpecifics.getSupportedArticles(context.getContext(), ArticleCategory.MobileCase).size() > 0) {
                return new SelectionStateDeinDesignCases(CaseStateEmpty.INSTANCE);
            }
        } catch (Throwable t) {
            LoggerFactory.getLogger(Product.class).error("Error!", t);
        }
        return new SelectionStateCases();
    }),
    GIFTS(PageType.GIFT, context -> R.drawable.start_cat_gift, context -> getBrandedOrUnbrandedTitle(context, R.string.startscreen_tile_photo_gifts, R.string.startscreen_subcat_title_photo_gifts_branded), R.string.startscreen_tile_photo_gifts,
            context -> new SelectionStateGifts()),
    INSTANTPRINT(PageType.INSTANTPRINT, context -> R.drawable.start_cat_instant, context -> getBrandedOrUnbrandedTitle(context, R.string.startscreen_tile_instantphotos, R.string.startscreen_subcat_title_instantphotos_branded), R.string.startscreen_tile_instantphotos,
            context -> new SelectionStateInstantPrint(null)),
    /**
     * The two event-box constants share the same title and tile-title resources and differ only in
     * page type, drawable and selection state.
     */
    EVENTBOX_VALENTINE(PageType.EVENTBOX_VALENTINE, context -> R.drawable.prod_cat_gifts_valentine, context -> getBrandedOrUnbrandedTitle(context, R.string.productgroup_eventbox, R.string.startscreen_subcat_title_eventbox_branded),
            R.string.productgroup_eventbox, context -> new SelectionStateEventBoxValentine()),
    EVENTBOX_EASTER(PageType.EVENTBOX_EASTER, context -> R.drawable.prod_cat_gifts_easter, context -> getBrandedOrUnbrandedTitle(context, R.string.productgroup_eventbox, R.string.startscreen_subcat_title_eventbox_branded),
            R.string.productgroup_eventbox, context -> new SelectionStateEventBoxEaster());

    /**
     * Shared by all calls to getValidValues; the sorter keeps the first order it computes, so that
     * order holds for the life of the class.
     */
    private static ProductSorter<Product> sProductSorter = new ProductSorter<>();

    /**
     * Returns the branded resource when the branding boolean resource is true, else the unbranded
     * one; all title generators except PHOTOBOOK's use this choice.
     */
    private static int getBrandedOrUnbrandedTitle(ViewContext context, int unbranded, int branded){
        if(context.getContext().getResources().getBoolean(R.bool.startscreen_show_additional_cewe_branding)){
            return branded;
        }else{
            return unbranded;
        }
    }

    /**
     * Linear scan for an exact constant name; unknown names and null both return null, since
     * equals with a null argument is false.
     */
    public static Product fromName(String name) {
        for (Product product : Product.values()) {
            if (product.name().equals(name)) {
                return product;
            }
        }
        return null;
    }
    /**
     * Returns a drawable resource id chosen for the given context.
     */
    public interface ImageFactory {

        int createDrawable(ViewContext context);

    }

    /**
     * Returns a string resource id, so the choice of title can depend on resources at call time.
     */
    private interface ITitleGenerator{
        int getTitleRes(ViewContext context);
    }

    public interface SelectionStateFactory {
        ISelectionState createSelectionState(ViewContext context);
    }

    private PageType mPageType;
    private ImageFactory mImageFactory;
    private ITitleGenerator mTitleResource;
    private int mTileTitleResource;
    private SelectionStateFactory mFactory;

    Product(PageType type, ImageFactory imageFactory, ITitleGenerator title, int tileTitleRes, SelectionStateFactory factory) {
        mPageType = type;
        mImageFactory = imageFactory;
        mTitleResource = title;
        mTileTitleResource = tileTitleRes;

        mFactory = factory;
    }

    public int getImageRes(ViewContext context) {
        return mImageFactory.createDrawable(context);
    }

    /**
     * Resolves the resource through the title generator, loads the string, and upper-cases it with
     * the default locale when is_main_product_name_uppercase is true.
     */
    public String getTitle(ViewContext context) {
        String s = context.getContext().getString(mTitleResource.getTitleRes(context));
        if(context.getContext().getResources().getBoolean(R.bool.is_main_product_name_uppercase)){
            s = s.toUpperCase();
        }
        return s;
    }

    /**
     * Like getTitle but uses the fixed tile-title resource, so no branding choice applies.
     */
    public String getTileTitle(ViewContext context) {
        String s = context.getContext().getString(mTileTitleResource);
        if(context.getContext().getResources().getBoolean(R.bool.is_main_product_name_uppercase)){
            s = s.toUpperCase();
        }
        return s;
    }

    public PageType getPageType() {
        return mPageType;
    }

    /**
     * Delegates to the factory given to the constructor; a constant may override this, as
     * CALENDAR_ADVENT does.
     */
    public ISelectionState createSelectionState(ViewContext context) {
        return mFactory.createSelectionState(context);
    }

    /**
     * Valid only when the context's available products contain this constant's PageType.
     */
    public boolean isValid(ViewContext context) {
        return context.getAvailableProducts().contains(mPageType);
    }

    /**
     * Filters the sorted order rather than values(), so the result keeps the seasonal order. For
     * example, if the array lists CALENDAR before PHOTOBOOK and both are available, CALENDAR comes
     * first.
     */
    public static List<Product> getValidValues(ViewContext context) {
        List<Product> res = new ArrayList<Product>();

        for (Product product : sProductSorter.getSortedProducts(context, R.array.startscreen_home_order_summer, R.array.startscreen_home_order_winter, Product.values())) {
            if (product.isValid(context)) {
                res.add(product);
            }
        }

        return res;
    }

}
