/*
 * Keeps a multiple selection as a list of adapter positions in selection order, apart from the
 * child views; restoreState gives a view that is laid out again its selected flag back from that
 * list. Taps arrive through onSingleTapUp, using the child that MCSHPressed recorded at touch
 * down. setSelected is the one place that changes the list, sets the view flag and notifies
 * listeners.
 */
package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Multiple selection: a tap adds the tapped child to the selection. A tap on a child that is
 * already selected is reported as onClickedSelected, and with ClickMode.DESELECT it also takes
 * the child out of the selection.
 */
public class MCSHMultiSelected extends MCSHBasic
{
	public enum ClickMode
	{
		SELECT, DESELECT
	}

	public interface MCSHSelectedListener
	{
		void onClickedSelected(View view, int position);

		void onSelectionChanged(View view, int position, boolean selected);
	}

	private final MCSHPressed mPressed;
	private final List<Integer> mSelected = new ArrayList<>();
	private final CopyOnWriteArrayList<MCSHSelectedListener> mListeners = new CopyOnWriteArrayList<>();
	private ClickMode mClickMode = ClickMode.SELECT;

	public MCSHMultiSelected(final ModularViewGroup mvg, final MCSHPressed pressed)
	{
		super(mvg);
		mPressed = pressed;
	}

	public void setClickMode(final ClickMode clickMode)
	{
		mClickMode = clickMode;
	}

	public void registerListner(final MCSHSelectedListener listener)
	{
		mListeners.add(listener);
	}

	public void clearListener()
	{
		mListeners.clear();
	}

	/** The adapter positions of the selected items, in the order they were selected. */
	public List<Integer> getSelectedItems()
	{
		return new ArrayList<>(mSelected);
	}

	public void selectByItemId(final int itemId)
	{
		final Integer position = mMVG.getViewPositionByItemId(itemId);
		// A position that is unknown or already selected leaves everything unchanged, so the list
		// never holds a position twice.
		if (position != null && !mSelected.contains(position))
		{
			setSelected(mMVG.getViewByItemId(itemId), position, true);
		}
	}

	private void setSelected(final View v, final int position, final boolean selected)
	{
		if (selected)
		{
			mSelected.add(position);
		}
		else
		{
			// Boxed so that List.remove drops the value and not the element at that index.
			// Removing position 2 from [7, 2] leaves [7], whereas remove(2) by index would fail on
			// a two-element list.
			mSelected.remove(Integer.valueOf(position));
		}
		// With no view, only the list and the listeners change, and the listeners receive null as
		// the view.
		if (v != null)
		{
			v.setSelected(selected);
		}
		for (final MCSHSelectedListener l : mListeners)
		{
			l.onSelectionChanged(v, position, selected);
		}
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e)
	{
		final View v = mPressed.getLastPressedView();
		final Integer position = mPressed.getLastPressedItemPosition();
		if (v == null || position == null)
		{
			return false;
		}
		// With position 3 selected, a tap on it in SELECT mode only reports onClickedSelected, and
		// the list stays [3]. In DESELECT mode it then reports onSelectionChanged with false, and
		// the list becomes empty.
		if (mSelected.contains(position))
		{
			for (final MCSHSelectedListener l : mListeners)
			{
				l.onClickedSelected(v, position);
			}
			if (mClickMode == ClickMode.DESELECT)
			{
				setSelected(v, position, false);
			}
		}
		else
		{
			setSelected(v, position, true);
		}
		return true;
	}

	@Override
	public void restoreState(final View v)
	{
		final Integer position = positionOf(v);
		v.setSelected(position != null && mSelected.contains(position));
	}

	@Override
	public void clearAllStates()
	{
		// The views are reset through restoreAll, but listeners are not told of the cleared
		// selection.
		mSelected.clear();
		restoreAll();
	}
}
