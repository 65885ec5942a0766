/*
 * A ViewDfmCode variant that fromOrder picks for orders transferred online. Its constructors chain
 * down to the three-argument one, which passes R.layout.dfm_code_internet as the layout the parent
 * inflates.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.view;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.print.R;

public class ViewDfmCodeInternet
        extends
        ViewDfmCode {

    public ViewDfmCodeInternet(final Context context) {
        this(context, null);
    }

    public ViewDfmCodeInternet(final Context context,
                               final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDfmCodeInternet(final Context context,
                               final AttributeSet attrs,
                               final int defStyleAttr) {
        // This layout needs the same four child ids as the cable layout, because the parent looks
        // them up.
        super(context, attrs, defStyleAttr, R.layout.dfm_code_internet);
    }
}
