/*
 * Supplies the price list views with display strings and formatted prices. Product titles come
 * from a fixed mapping of PriceListCategories to string resources, optionally uppercased by a
 * boolean resource, and an ArticleCategory is first mapped to the PriceListCategories that
 * contains it. Prices and article names are read through the article provider of the CEWE
 * resources module, fetched once when the object is built. Lookups that cannot be answered,
 * whether an unmapped category or an article missing from the provider, return an empty string
 * instead of throwing.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.i18n.Money;

import org.slf4j.LoggerFactory;

/**
 * A class which creates all our string resources for our compoments in "common view creator" and transfers them to the
 * views.
 */
public class StringProviderPriceList implements AbsViewPriceList.IStringProviderPriceList {

    // The string returned if no string can be found for a product.
    public static final String PRODUCT_DEFAULT_STRING = "";

    private Context mController;
    private CWResourcesFactory mCWResources;

    public StringProviderPriceList(Context pController) {
        mController = pController;
        // The resources factory is looked up once through the application's module manager and
        // reused for every price and name query.
        mCWResources = AbsApplicationCewe.getInstance(pController).getCEWEModuleManager().getModule(CWMResources.class).getFactory();
    }

    @Override
    public String getStringForProductCEWE(PriceListCategories metaCategory) {
        int stringRes;
        // Only the listed categories have a title; any other category returns
        // PRODUCT_DEFAULT_STRING directly, skipping the uppercase step.
        switch (metaCategory) {
            case PHOTOBOOK:
                stringRes = R.string.pl_product_photobook;
                break;
            case PHOTOS:
                stringRes = R.string.fotos;
                break;
            case WALLART:
                stringRes = R.string.st_tile_title_photoscreens;
                break;
            case CARDS:
                stringRes = R.string.pl_product_greetingcards;
                break;
            case POSTCARDS:
                stringRes = R.string.postcard;
                break;
            case CALENDAR:
                stringRes = R.string.calendars;
                break;
            case PURE:
                stringRes = R.string.st_tile_title_pure;
                break;
            case MOBILECASE:
                stringRes = R.string.pl_product_mobilecase;
                break;
            case EVENTBOX:
                stringRes = R.string.productgroup_eventbox;
                break;
            case SHOP_GIFT:
                stringRes = R.string.startscreen_tile_photo_gifts;
                break;
            default:
                return PRODUCT_DEFAULT_STRING;
        }

        String returnString = getStringResource(stringRes);
        // The boolean resource decides per build or configuration whether main product names are
        // shown in capitals; toUpperCase uses the default locale.
        if (mController.getResources().getBoolean(R.bool.is_main_product_name_uppercase)) {
            // apply uppercase to the text if defined so
            returnString = returnString.toUpperCase();
        }
        return returnString;
    }

    @Override
    public String getStringForProductCEWE(ArticleCategory category) {
        // Calculate the PriceListCategories for this ArticleCategory and call getStringForProductCEWE
        PriceListCategories ownCategory = null;
        // Categories are scanned in enum declaration order and the first one whose article
        // categories contain the given one wins, so if an article category belongs to two
        // PriceListCategories, the earlier declared one supplies the title. PrintCreative and
        // InstantPrint are never matched, so they always fall through to PRODUCT_DEFAULT_STRING.
        PriceListCategories[] allCategories = PriceListCategories.values();
        for (PriceListCategories cat : allCategories) {
            if (Arrays.contains(cat.getArticleCategories(), category)) {
                if (!category.equals(ArticleCategory.PrintCreative) && !category.equals(ArticleCategory.InstantPrint)) {
                    ownCategory = cat;
                    break;
                }
            }
        }
        if (ownCategory != null) {
            return getStringForProductCEWE(ownCategory);
        } else {
            return PRODUCT_DEFAULT_STRING;
        }
    }

    @Override
    public String getPriceString(int pArticleNr, boolean isDiscounted) {
        // Formatting and discount handling are left to UtilProductInfo, which also receives this
        // context and the article provider.
        return UtilProductInfo.getPrice(pArticleNr, isDiscounted, mController, mCWResources.getArticleProvider(), false);
    }

    @Override
    public String getPriceString(ArticleCategory... pArticleCategory) {
        try {
            // Takes the cheapest base price among all articles of the given categories and formats
            // it with a level-one asterisk; if the provider finds no such entity the error is
            // logged and an empty string is returned.
            Money price = mCWResources.getArticleProvider().getCheapestArticleBasePrice(pArticleCategory);
            return Formatter.formatMoneyOf(mController, price, Asterisks.LEVEL_ONE);
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(getClass()).error("Failed to get price", e);
            return "";
        }
    }

    @Override
    public String getStringResource(int res) {
        return mController.getString(res);
    }

    @Override
    public String getStringForArticle(int articleNr) {
        try {
            // Returns the article's editor name; an unknown article number is logged and yields an
            // empty string.
            return mCWResources.getArticleProvider().getArticleById(articleNr).getEditorName();
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(getClass()).error("Failed to get name", e);
            return "";
        }
    }
}
