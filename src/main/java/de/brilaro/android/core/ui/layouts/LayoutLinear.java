/*
 * A LinearLayout that also accepts its own LayoutParams class, which carries only size, weight and
 * gravity. When such params are converted, weight and gravity are copied into LinearLayout's
 * params.
 */
package de.brilaro.android.core.ui.layouts;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A linear layout of the toolkit.
 */
public class LayoutLinear extends LinearLayout {

    public LayoutLinear(final Context context) {
        super(context);
    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams lp) {
        // The nested LayoutParams extends plain ViewGroup.LayoutParams, so super copies only width
        // and height; weight and gravity must be carried over here.
        final LinearLayout.LayoutParams result = super.generateLayoutParams(lp);
        if (lp instanceof LayoutParams) {
            final LayoutParams own = (LayoutParams) lp;
            result.weight = own.weight;
            // A gravity of 0 keeps LinearLayout's default gravity of -1 instead of overwriting it.
            if (own.gravity != 0) {
                result.gravity = own.gravity;
            }
        }
        return result;
    }

    /**
     * Layout params for LayoutLinear
     *
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Share of remaining space; 0 gives the child none.
         */
        public float weight = 0;
        public int gravity;

        public LayoutParams(final int width, final int height) {
            super(width, height);
        }
    }
}
