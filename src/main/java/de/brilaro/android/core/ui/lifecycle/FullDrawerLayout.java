/*
 * Replaces DrawerLayout's measuring so the space a drawer must leave free comes from a settable
 * field. A child with absolute horizontal gravity is measured as a drawer, narrowed by that
 * margin, and every other child is measured to exactly fill the layout.
 */
package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout whose drawers may be as wide as the layout: the margin a drawer leaves free
 * (64dp in DrawerLayout) is settable, down to 0.
 */
public class FullDrawerLayout extends DrawerLayout
{
	private int mMinDrawerMargin;

	public FullDrawerLayout(final Context context)
	{
		super(context);
		// 64dp is converted to pixels and rounded: at density 2.625 that is 168.5, stored as 168.
		mMinDrawerMargin = (int) (64 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getMinDrawerMargin()
	{
		return mMinDrawerMargin;
	}

	public void setMinDrawerMargin(final int minDrawerMargin)
	{
		mMinDrawerMargin = minDrawerMargin;
		// The new margin applies only after the next measure, hence the layout request.
		requestLayout();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// The sizes of the measure specs are taken whatever their modes, and the layout always
		// claims them in full.
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
		for (int i = 0; i < getChildCount(); i++)
		{
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Start and end are resolved against the layout direction first, so a start-gravity
			// drawer counts as a drawer in both directions.
			final boolean drawer = (GravityCompat.getAbsoluteGravity(lp.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
			if (drawer)
			{
				// On a layout 1080 px wide with a margin of 168, a MATCH_PARENT drawer gets 912
				// px. With a margin of 0 it gets the full width.
				child.measure(getChildMeasureSpec(widthMeasureSpec, mMinDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width),
						getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
			}
			else
			{
				child.measure(MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
			}
		}
	}

}
