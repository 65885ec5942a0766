package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * The pressed state: the child under the finger is pressed from the touch down until the touch
 * ends. The last pressed child is kept for the handlers built on this one (clicked, selected, ...).
 */
public class MCSHPressed extends MCSHBasic
{
	private View mPressedView;
	private View mLastPressedView;
	private Integer mLastPressedPosition;

	public MCSHPressed(final ModularViewGroup mvg)
	{
		super(mvg);
	}

	public View getPressedView()
	{
		return mPressedView;
	}

	public View getLastPressedView()
	{
		return mLastPressedView;
	}

	public Integer getPressedItemPosition()
	{
		return mPressedView == null ? null : positionOf(mPressedView);
	}

	/** The adapter position of the last pressed child, kept after the touch has ended. */
	public Integer getLastPressedItemPosition()
	{
		return mLastPressedPosition;
	}

	@Override
	public boolean onDown(final MotionEvent e)
	{
		release();
		mPressedView = findChildAt(e);
		mLastPressedView = mPressedView;
		mLastPressedPosition = mPressedView == null ? null : positionOf(mPressedView);
		if (mPressedView != null)
		{
			mPressedView.setPressed(true);
		}
		return mPressedView != null;
	}

	@Override
	public void onUp(final MotionEvent e)
	{
		release();
	}

	@Override
	public void onCancel(final MotionEvent e)
	{
		release();
	}

	private void release()
	{
		if (mPressedView != null)
		{
			mPressedView.setPressed(false);
			mPressedView = null;
		}
	}

	@Override
	public void restoreState(final View v)
	{
		v.setPressed(v == mPressedView);
	}

	@Override
	public void clearAllStates()
	{
		release();
		mLastPressedView = null;
		mLastPressedPosition = null;
	}
}
