package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.mvw.views.ExtendedOnGestureListener;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Base of the modular children state handlers: no state, no reaction to gestures; helpers to find
 * the child under a touch event of the widget and its adapter position.
 */
public abstract class MCSHBasic implements ModularChildrenStateHandler, ExtendedOnGestureListener
{
	protected final ModularViewGroup mMVG;

	public MCSHBasic(final ModularViewGroup mvg)
	{
		mMVG = mvg;
	}

	/**
	 * The child of the view group under the event, which is in the coordinates of the widget that
	 * holds the view group (scrolled) or of the view group itself.
	 */
	protected View findChildAt(final MotionEvent e)
	{
		final ViewGroup vg = mMVG.getViewGroup();
		float x = e.getX();
		float y = e.getY();
		if (vg.getParent() instanceof View)
		{
			final View parent = (View) vg.getParent();
			x += parent.getScrollX() - vg.getLeft();
			y += parent.getScrollY() - vg.getTop();
		}
		for (int i = vg.getChildCount() - 1; i >= 0; i--)
		{
			final View c = vg.getChildAt(i);
			if (c.getVisibility() == View.VISIBLE && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom())
			{
				return c;
			}
		}
		return null;
	}

	/** The adapter position of a child, or null if it shows no item. */
	protected Integer positionOf(final View v)
	{
		return v == null ? null : mMVG.getViewPositionByItemId(v.getId());
	}

	protected void restoreAll()
	{
		final ViewGroup vg = mMVG.getViewGroup();
		for (int i = 0; i < vg.getChildCount(); i++)
		{
			restoreState(vg.getChildAt(i));
		}
	}

	@Override
	public void restoreState(final View v)
	{
	}

	@Override
	public void clearAllStates()
	{
	}

	@Override
	public boolean isAllowedToClearAllStates()
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean onDown(final MotionEvent e)
	{
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent e)
	{
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
	{
		return false;
	}

	@Override
	public void onUp(final MotionEvent e)
	{
	}

	@Override
	public void onCancel(final MotionEvent e)
	{
	}
}
