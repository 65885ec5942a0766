package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;

/**
 * The tab strip with the extra settings of the start screen's navigation bar: where the underline,
 * the tab texts and the dividers sit, how the tabs are aligned, and the text colour of the tabs
 * that are not selected.
 */
public class PagerSlidingTabStrip2 extends PagerSlidingTabStrip {

    public PagerSlidingTabStrip2(Context context) {
        super(context);
    }

    public void setUnderlineDistance(int px) {
        mUnderlineDistance = px;
        invalidate();
    }

    /** Space between the tab texts and the bottom edge. */
    public void setTabBottomMargin(int px) {
        mTabs.setPadding(mTabs.getPaddingLeft(), mTabs.getPaddingTop(), mTabs.getPaddingRight(), px);
    }

    public void setDividerPadding(int px) {
        mDividerPadding = px;
        invalidate();
    }

    /** Aligns the tabs within the strip, e.g. centred when they don't fill its width. */
    public void setTabContainerGravity(int gravity) {
        mTabs.setGravity(gravity);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }
}
