package de.brilaro.android.core.ui.layouts;

import android.view.ViewGroup;

/**
 * Layout params for LayoutLinear
 *
 */
public class LayoutLinear$LayoutParams extends ViewGroup.LayoutParams {
    /**
     * Share of remaining space; 0 gives the child none.
     */
    public float weight = 0;
    public int gravity;

    public LayoutLinear$LayoutParams(final int width, final int height) {
        super(width, height);
    }
}
