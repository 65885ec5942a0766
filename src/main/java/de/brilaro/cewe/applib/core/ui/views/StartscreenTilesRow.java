/*
 * Builds a row of two tile slots with one spacer view on each side, inflated from a layout whose
 * four parts are sized by LinearLayout weights. Callers put one view into each slot with
 * setLeftSide and setRightSide, and read it back with the getters. In landscape, every measure
 * pass reweights the spacers and slots so that the two tiles together span a width derived from
 * the screen height, and the spacers share what is left.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilResources;

public class StartscreenTilesRow extends FrameLayout {
    protected FrameLayout mLeftSide;
    protected FrameLayout mRightSide;
    protected View mLeftPadding;
    protected View mRightPadding;

    public StartscreenTilesRow(@NonNull Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.startscreen_row_two_tiles, this, true);

        mLeftSide = findViewById(R.id.startscreen_row_left_tile);
        mRightSide = findViewById(R.id.startscreen_row_right_tile);
        mLeftPadding = findViewById(R.id.startscreen_row_left_padding);
        mRightPadding = findViewById(R.id.startscreen_row_right_padding);
    }

    /**
     * Replaces whatever the left slot held, and a null view just empties it. Margin params are
     * copied into FrameLayout params so the margins are kept. Other params are used as given, and
     * null params fall back to the slot's defaults.
     */
    public void setLeftSide(@Nullable View v, @Nullable ViewGroup.LayoutParams lp) {
        mLeftSide.removeAllViews();
        if (v != null) {

            if (lp instanceof MarginLayoutParams) {
                mLeftSide.addView(v, new FrameLayout.LayoutParams((MarginLayoutParams) lp));
            } else if (lp != null) {
                mLeftSide.addView(v, lp);
            } else {
                mLeftSide.addView(v);
            }
        }
    }

    /**
     * Follows the same rules as setLeftSide, for the right slot.
     */
    public void setRightSide(@Nullable View v, @Nullable ViewGroup.LayoutParams lp) {
        mRightSide.removeAllViews();
        if (v != null) {

            if (lp instanceof MarginLayoutParams) {
                mRightSide.addView(v, new FrameLayout.LayoutParams((MarginLayoutParams) lp));
            } else if (lp != null) {
                mRightSide.addView(v, lp);
            } else {
                mRightSide.addView(v);
            }
        }
    }

    /**
     * The weight is halved so the two spacers together carry the given weight: 0.4 gives each 0.2.
     * Only the existing params objects are changed, so the change shows on the current or next
     * measure pass.
     */
    public void setPaddingsWeight(float weight) {
        weight = weight / 2;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLeftPadding.getLayoutParams();
        lp.weight = weight;

        lp = (LinearLayout.LayoutParams) mRightPadding.getLayoutParams();
        lp.weight = weight;
    }

    /**
     * The same halving applies to the two tile slots: 0.6 gives each slot 0.3.
     */
    public void setColumnsWeight(float weight) {
        weight = weight / 2;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLeftSide.getLayoutParams();
        lp.weight = weight;

        lp = (LinearLayout.LayoutParams) mRightSide.getLayoutParams();
        lp.weight = weight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        if (screenWidth > screenHeight) {
            // landscape mode -> make block smaller in width
            float targetWidth = screenHeight * UtilResources
                    .getFloat(getContext(), R.dimen.startscreen_landscape_target_aspect);
            // Example: a 2400 by 1080 screen with an aspect of 1.5 gives a target of 1620, padding
            // of 780, a padding weight of 0.325 and a column weight of 0.675. The two weights
            // always add up to 1.
            float overallPadding = (screenWidth - targetWidth);
            float horizontalPaddingWeight = overallPadding / screenWidth;
            float itemColumnWeight = targetWidth / screenWidth;

            setPaddingsWeight(horizontalPaddingWeight);
            setColumnsWeight(itemColumnWeight);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public View getLeftSideView() {
        // Returns the first child, which is the single view the setters place, or null if the slot
        // is empty.
        if (mLeftSide.getChildCount() == 0) {
            return null;
        }
        return mLeftSide.getChildAt(0);
    }

    public View getRightSideView() {
        if (mRightSide.getChildCount() == 0) {
            return null;
        }
        return mRightSide.getChildAt(0);
    }
}
