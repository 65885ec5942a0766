/*
 * Grid layout manager for the tablet variant list that always lays items out in two columns.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class ViewMobileCaseVariantListTabletLayoutManager extends GridLayoutManager {
    public ViewMobileCaseVariantListTabletLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // setup runs after the super constructor, so a span count of 4 from attrs or arguments
        // still ends up as 2.
        setup();
    }

    public ViewMobileCaseVariantListTabletLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setup();
    }

    public ViewMobileCaseVariantListTabletLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setup();
    }

    private void setup() {
        // always two columns, regardless of the requested span count
        this.setSpanCount(2);
    }
}
