/*
 * Keeps at most one selected adapter position. select and deselect change it and then call
 * restoreState on every child, which marks only the child showing that position as selected, so
 * the child selected before is unmarked in the same pass.
 */
package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Single selection: a tap selects the tapped child and deselects the one selected before.
 */
public class MCSHSelected extends MCSHBasic
{
	private final MCSHPressed mPressed;
	private Integer mSelectedPosition;

	public MCSHSelected(final ModularViewGroup mvg, final MCSHPressed pressed)
	{
		super(mvg);
		mPressed = pressed;
	}

	public Integer getSelectedItemPosition()
	{
		return mSelectedPosition;
	}

	public View getSelectedView()
	{
		if (mSelectedPosition == null)
		{
			return null;
		}
		// The position is turned into an item id and then into a view; null comes back when either
		// lookup finds nothing.
		final Integer id = mMVG.getViewIdByItemPosition(mSelectedPosition);
		return id == null ? null : mMVG.getViewByItemId(id);
	}

	public void select(final int position)
	{
		mSelectedPosition = position;
		restoreAll();
	}

	public void deselect()
	{
		mSelectedPosition = null;
		restoreAll();
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e)
	{
		// Only the position is needed, so tapping the selected child again keeps it selected.
		final Integer position = mPressed.getLastPressedItemPosition();
		if (position == null)
		{
			return false;
		}
		select(position);
		return true;
	}

	@Override
	public void restoreState(final View v)
	{
		final Integer position = positionOf(v);
		v.setSelected(position != null && position.equals(mSelectedPosition));
	}

	@Override
	public void clearAllStates()
	{
		deselect();
	}
}
