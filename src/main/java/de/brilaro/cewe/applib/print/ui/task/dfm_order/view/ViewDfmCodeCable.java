/*
 * A ViewDfmCode variant that fromOrder picks for orders not transferred online. Its constructors
 * chain down to the three-argument one, which passes R.layout.dfm_code_cable as the layout the
 * parent inflates.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.view;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.print.R;

public class ViewDfmCodeCable
        extends
        ViewDfmCode {

    public ViewDfmCodeCable(final Context context) {
        this(context, null);
    }

    public ViewDfmCodeCable(final Context context,
                            final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDfmCodeCable(final Context context,
                            final AttributeSet attrs,
                            final int defStyleAttr) {
        // This layout must contain the collectionCode, qrCode, filial and close_link ids that the
        // parent looks up.
        super(context, attrs, defStyleAttr, R.layout.dfm_code_cable);
    }
}
