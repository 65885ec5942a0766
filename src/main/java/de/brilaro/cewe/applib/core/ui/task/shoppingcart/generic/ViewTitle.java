/*
 * A heading that shows a title in the default heading style above a full-width 1px black rule,
 * stacked vertically.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.generic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.Style;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.TextViewStyle;

public class ViewTitle extends LinearLayout {

    /**
     * The font for our head.
     */
    private TextViewStyle mFontHead;

    private TextView mTitle;

    /**
     * title is a string resource id, passed to TextView.setText(int).
     */
    public ViewTitle(UIController uiController, int title) {
        super(uiController.getContext());
        final Context context = getContext();

        setOrientation(LinearLayout.VERTICAL);

        mFontHead = Style.getDefaultHeadingTextViewStyle();

        // Both values are 5dip. linePadding separates the text from the rule and also pads the
        // layout bottom, while padding pads only the top.
        final int linePadding = UIProperties.dipToPix(5f);
        final int padding = UIProperties.dipToPix(5f);

        mTitle = new TextView(context);
        mFontHead.apply(mTitle);
        mTitle.setPadding(0, 0, 0, linePadding);
        mTitle.setText(title);

        addView(mTitle);

        View line = new View(context);
        line.setBackgroundColor(Color.BLACK);
        // The rule's height is 1 raw pixel, not dip, so it stays hairline on every density.
        addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        setPadding(0, padding, 0, linePadding);
    }

    /**
     * Takes a string resource id, like the constructor.
     */
    public void setTitle(int title){
        mTitle.setText(title);
    }

    public void setTextColor(int color) {
        mTitle.setTextColor(color);
    }
}
