package de.brilaro.cewe.applib.core.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space (in pixels) around every item of a RecyclerView, except items whose view
 * implements {@link Options} and declines it.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /** Implemented by item views that decide whether they get the spacing. */
    public interface Options {
        boolean shouldApplySpacing();
    }

    private final int mSpacing;

    public SpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (view instanceof Options && !((Options) view).shouldApplySpacing()) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
        }
    }
}
