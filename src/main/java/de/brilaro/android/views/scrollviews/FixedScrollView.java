/*
 * ScrollView that forwards every scroll change to registered listeners and measures its child
 * against the height it was offered. In measureChildWithMargins it sets its own measured height to
 * the parent spec's size. It then gives the child the remaining height as an UNSPECIFIED hint, so
 * the child may grow past it and scroll.
 */
package de.brilaro.android.views.scrollviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/*
 * This Class does not ignore child-sizes.
 *
 */
public class FixedScrollView extends ScrollView {
    /**
     * Listeners are called in the order added; duplicates are kept and none are ever removed.
     */
    protected List<ScrollViewListenerItf.ScrollChangedListener> mOnScrollChangedListeners = new ArrayList<>();

    public FixedScrollView(Context context) {
        super(context);
    }

    public FixedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollChangedListener(ScrollViewListenerItf.ScrollChangedListener listener) {
        mOnScrollChangedListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Listeners run after the superclass has handled the change.
        for (ScrollViewListenerItf.ScrollChangedListener cs : mOnScrollChangedListeners) {
            cs.onScrollChanged(x, y, oldX, oldY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void measureChildWithMargins(View child,
			int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// The cast requires the child's layout params to be MarginLayoutParams.
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

		setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(parentHeightMeasureSpec));
		int w = parentWidthMeasureSpec;
		
		final int childWidthMeasureSpec = getChildMeasureSpec(w,
				getPaddingLeft()
						+ getPaddingRight() + lp.leftMargin + lp.rightMargin
						+ widthUsed, lp.width);
		final int usedTotal = getPaddingTop() + getPaddingBottom() + lp.topMargin +
				lp.bottomMargin + heightUsed;
		// Example: 800 px offered, padding 16 on top and bottom, no margins or used height, gives
		// 768 px; Math.max keeps the hint from going negative.
		final int childHeightMeasureSpec =  MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - usedTotal), MeasureSpec.UNSPECIFIED);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		
	}

}
