/*
 * A small grey text view, centred at the top, that shows a price note. The note is built from a
 * string resource formatted with a level-one asterisk and then parsed as HTML.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;

public class ViewPriceInformation extends TextView {

    public ViewPriceInformation(Context context) {
        // With no resource given, the VAT-included note for sales without a point of sale is used.
        this(context, R.string.c_price_vat_included_no_point_of_sales);


    }

    public ViewPriceInformation(Context context, int resId) {
        super(context);
        setTextColor(0xFFB2B2B2);
        // The single-argument setTextSize is in scaled pixels.
        setTextSize(10);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setText(Html.fromHtml(Formatter.formatString(context, resId, Asterisks.LEVEL_ONE)));
        setMinimumHeight(UIProperties.dipToPix(20));
    }

}
