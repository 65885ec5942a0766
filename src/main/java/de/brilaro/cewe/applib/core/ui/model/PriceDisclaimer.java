/*
 * Chooses and formats the localized price-disclaimer string for a given placement and builds a
 * footnote view that shows it. The core getPriceDisclaimer takes an ArticleProvider plus two tax
 * flags. The other overloads read sales-tax support from the XTCI ordering details and delegate to
 * it. Every string goes through Formatter.formatString with an asterisk level picked from
 * isAsterisk (LEVEL_ONE or LEVEL_NONE). A configuration entry for hidden prices turns all text
 * into an empty string. Orientation decides between the long and short text in
 * getDisclaimerForOrientation, and the text's gravity in the footnote view.
 */
package de.brilaro.cewe.applib.core.ui.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.lang.NotYetImplementedException;

public class PriceDisclaimer {

    /**
     * Placement of the disclaimer. NONE yields an empty string in both getPriceDisclaimer and
     * getShortDisclaimer. getShortDisclaimer handles only NORMAL and CHECKOUT beyond that.
     */
    public enum DisclaimerType {
        NONE,
        PORTO,
        NORMAL,
        NORMAL_NO_UNDERLINE,
        CART,
        CHECKOUT,
        PRICELIST,
        PRODUCT_DETAILS
    }

    /**
     * Steps in order. First, NONE or the hidden-prices entry gives an empty string. Next, when
     * sales tax is supported, the excluded flag picks one of two string families. Then, when the
     * provider has no POINT_OF_SALES delivery type, three types get no-point-of-sales wording.
     * Last, a chain maps each remaining type to a default. Example: isSalesTaxSupported false,
     * type PORTO, delivery types without POINT_OF_SALES gives
     * c_price_vat_included_porto_no_point_of_sales; with POINT_OF_SALES present it gives
     * c_price_vat_included_porto.
     */
    public static String getPriceDisclaimer(ArticleProvider articleProvider, Context context, DisclaimerType type, boolean isAsterisk, boolean isSalesTaxExcluded, boolean isSalesTaxSupported) {
        if (type == DisclaimerType.NONE) {
            return "";
        }

        // Cheat Code Hidden Prices
        if (AbsApplicationCewe.getInstance(context).getConfiguration().getEntry("CHEAT_CODE_PRICES_HIDDEN").getBoolean(false)) {
            // getBoolean is given false as its fallback. Prices are only hidden when the entry
            // resolves to true.
            return "";
        }

        if (isSalesTaxSupported) {
            // This branch has no final else. A type other than the four listed does not throw here
            // but continues to the delivery-type checks below.
            if (isSalesTaxExcluded) {
                //brutto + porto exkl. MwSt.
                if (type == DisclaimerType.PRICELIST || type == DisclaimerType.CHECKOUT) {
                    return Formatter.formatString(context, R.string.c_price_tax_excluded, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                } else if (type == DisclaimerType.CART) {
                    return Formatter.formatString(context, R.string.c_price_tax_excluded_plus_porto, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                } else if (type == DisclaimerType.PRODUCT_DETAILS) {
                    return Formatter.formatString(context, R.string.c_plus_porto_excl_vat, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                }
            } else {
                //brutto + porto
                if (type == DisclaimerType.PRICELIST || type == DisclaimerType.CHECKOUT) {
                    return Formatter.formatString(context, R.string.c_price_tax_included, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                } else if (type == DisclaimerType.CART) {
                    return Formatter.formatString(context, R.string.c_price_tax_included_plus_porto, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                } else if (type == DisclaimerType.PRODUCT_DETAILS) {
                    return Formatter.formatString(context, R.string.c_plus_porto, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                } else {
                    // With tax included, only PRICELIST, CHECKOUT, CART and PRODUCT_DETAILS pass.
                    // PORTO, NORMAL and NORMAL_NO_UNDERLINE reach this throw and never reach the
                    // fallbacks below.
                    throw new NotYetImplementedException("This disclaimer type is not yet supported!");
                }
            }
        }

        //brutto mit vat with porto (if available)
        try {
            // Only PORTO, NORMAL and NORMAL_NO_UNDERLINE have a no-point-of-sales variant. Any
            // other type drops through to the chain below, even when the condition holds.
            if (!articleProvider.getDeliveryTypes().contains(DeliveryType.POINT_OF_SALES)) {
                if (type == DisclaimerType.PORTO) {
                    return Formatter.formatString(context, R.string.c_price_vat_included_porto_no_point_of_sales, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                }

                if (type == DisclaimerType.NORMAL) {
                    return Formatter.formatString(context, R.string.c_price_vat_included_no_point_of_sales, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                }

                if (type == DisclaimerType.NORMAL_NO_UNDERLINE) {
                    return Formatter.formatString(context, R.string.c_price_vat_included_no_point_of_sales_no_formatting, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
                }
            }
        } catch (EntityNotFoundException e) {
            // The exception only prints a stack trace. The type then continues to the generic
            // mapping below instead of failing.
            e.printStackTrace();
        }

        // Final mapping. CHECKOUT and PRICELIST share c_price_tax_included. NORMAL and
        // NORMAL_NO_UNDERLINE get the same resources as in the no-point-of-sales check above,
        // while PORTO switches to c_price_vat_included_porto.
        if (type == DisclaimerType.CART) {
            return Formatter.formatString(context, R.string.c_price_tax_included_plus_porto, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        } else if (type == DisclaimerType.PRODUCT_DETAILS) {
            return Formatter.formatString(context, R.string.c_plus_porto, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        } else if (type == DisclaimerType.CHECKOUT) {
            return Formatter.formatString(context, R.string.c_price_tax_included, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        } else if (type == DisclaimerType.PRICELIST) {
            return Formatter.formatString(context, R.string.c_price_tax_included, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        } else if (type == DisclaimerType.PORTO) {
            return Formatter.formatString(context, R.string.c_price_vat_included_porto, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        } else if (type == DisclaimerType.NORMAL) {
            return Formatter.formatString(context, R.string.c_price_vat_included_no_point_of_sales, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        } else if (type == DisclaimerType.NORMAL_NO_UNDERLINE) {
            return Formatter.formatString(context, R.string.c_price_vat_included_no_point_of_sales_no_formatting, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        } else {
            // Every constant other than NONE is mapped above and NONE has already returned. This
            // throw is therefore reached only by a constant missing from the chain.
            throw new NotYetImplementedException("This disclaimer type is not yet supported!");
        }
    }

    /**
     * Short variant, used in portrait by getDisclaimerForOrientation. It checks the hidden-prices
     * entry before NONE. Only NORMAL (mapped to c_plus_porto) and CHECKOUT are supported; any
     * other type throws NotYetImplementedException.
     */
    public static String getShortDisclaimer(Context context, DisclaimerType type, boolean isAsterisk) {
        // Cheat Code Hidden Prices
        if (AbsApplicationCewe.getInstance(context).getConfiguration().getEntry("CHEAT_CODE_PRICES_HIDDEN").getBoolean(false)) {
            return "";
        }

        if (type == DisclaimerType.NONE) {
            return "";
        }

        if (type == DisclaimerType.NORMAL) {
            return Formatter.formatString(context, R.string.c_plus_porto, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        }

        if (type == DisclaimerType.CHECKOUT) {
            return Formatter.formatString(context, R.string.c_price_tax_included, isAsterisk ? Asterisks.LEVEL_ONE : Asterisks.LEVEL_NONE);
        }

        throw new NotYetImplementedException("Implement me!");
    }

    /**
     * Takes the provider and XTCI service from the application object and always passes
     * isSalesTaxExcluded as true. A sales-tax value of exactly 1 counts as supported. An XTCI
     * error, or a null anywhere in the ordering-details chain (caught as NullPointerException),
     * leaves the flag false and is only logged.
     */
    public static String getPriceDisclaimer(Context context, PriceDisclaimer.DisclaimerType type, boolean isAsterisk) throws InterruptedException {
        ArticleProvider articleProvider = AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider();
        boolean isSalesTaxSupported = false;
        try {
            isSalesTaxSupported = AbsApplicationCewe.getXtciService(context).getOrderingDetails().getContent().getSalesTax().getValue() == 1 ? true : false;
        } catch (XTCIException | XTCIServiceException | NullPointerException e1) {
            Log.i(PriceDisclaimer.class.getSimpleName(), "SalesTax not supported by country");
        }

        return getPriceDisclaimer(articleProvider, context, type, isAsterisk, true, isSalesTaxSupported);
    }

    /**
     * Same lookup as the Context overload, but both modules come from the controller's CEWE
     * instance. The caller also chooses salesTaxExcluded instead of it being fixed to true.
     */
    public static String getPriceDisclaimer(UIController controller, PriceDisclaimer.DisclaimerType type, boolean isAsterisk, boolean salesTaxExcluded) {
        ArticleProvider articleProvider = controller.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
        boolean isSalesTaxSupported = false;
        try {
            isSalesTaxSupported = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI().getOrderingDetails().getContent().getSalesTax().getValue() == 1 ? true : false;
        } catch (XTCIException | XTCIServiceException | NullPointerException e1) {
            Log.i(PriceDisclaimer.class.getSimpleName(), "SalesTax not supported by country");
        }

        return getPriceDisclaimer(articleProvider, controller.getContext(), type, isAsterisk, salesTaxExcluded, isSalesTaxSupported);
    }

    /**
     * Creates a footnote view with the normal price disclaimer.
     */
    public static View createPricedisclaimerFootnoteView(final Context context, final ArticleCategory priceListCategory) {
        return createPricedisclaimerFootnoteView(context, priceListCategory, DisclaimerType.NORMAL);
    }

    /**
     * Builds an HtmlTextView showing the full disclaimer with an asterisk. An InterruptedException
     * from the lookup is rethrown unchecked as InterruptedRuntimeException, since this method
     * declares no checked exceptions.
     */
    public static View createPricedisclaimerFootnoteView(final Context context, final ArticleCategory priceListCategory, PriceDisclaimer.DisclaimerType discalimerType) {
        HtmlTextView disclaimerView = new HtmlTextView(context);

        // generateViewId gives the view an id that does not clash with ids from the resource
        // compiler.
        disclaimerView.setId(View.generateViewId());
        try {
            disclaimerView.setText(PriceDisclaimer.getPriceDisclaimer(context, discalimerType, true));
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException(e);
        }

        if (UtilOrientation.isDeviceInLandscapeMode(UIController.getInstance(context))) {
            disclaimerView.setGravity(Gravity.CENTER);
        } else {
            disclaimerView.setGravity(Gravity.LEFT);
        }

        int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.disclaimer_padding_horizontal);
        int paddingVertical = context.getResources().getDimensionPixelSize(R.dimen.disclaimer_padding_vertical);

        disclaimerView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        // old legacy styleable
        disclaimerView.setTextAppearance(context, R.style.TextAppearance_Footnote_Gray);
        // Order matters here. setTextAppearance applies the style first, then the explicit colour
        // and size calls override what that style set.
        disclaimerView.setTextColor(Color.BLACK);
        // getDimensionPixelSize already returns pixels, so the value is passed with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        disclaimerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_footnote));

        disclaimerView.setBackgroundColor(context.getResources().getColor(R.color.disclaimer_background_light));

        // Without a category the footnote gets no click listener. With one, a tap moves forward to
        // the price list, passing all categories and this category.
        if (priceListCategory != null) {
            disclaimerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, UIController.getInstance(context), "Coming from common", PriceListCategories.allCategories(), priceListCategory, null);
                }
            });
        }

        return disclaimerView;
    }

    /**
     * Landscape gets the long text from the Context overload, with isSalesTaxExcluded fixed to
     * true. Portrait gets getShortDisclaimer, which throws for any type other than NONE, NORMAL
     * and CHECKOUT.
     */
    public static String getDisclaimerForOrientation(Context context, PriceDisclaimer.DisclaimerType discalimerType, boolean isAsterisk) throws InterruptedException {
        if (UtilOrientation.isDeviceInLandscapeMode(context)) {
            return getPriceDisclaimer(context, discalimerType, isAsterisk);
        } else {
            return getShortDisclaimer(context, discalimerType, isAsterisk);
        }
    }

}
