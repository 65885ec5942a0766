/*
 * Reports a double tap as a double click, with the child and adapter position that MCSHPressed
 * holds from its most recent touch down. It keeps no state of its own, so restoreState and
 * clearAllStates do nothing, and clearing is always allowed.
 */
package de.brilaro.android.core.ui.mvw.modstate;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports a double tap on a child to the listeners, with the child's adapter position; the child
 * is the one the pressed handler saw last.
 */
public class MCSHDoubleClicked implements ModularChildrenStateHandler, GestureDetector.OnDoubleTapListener
{
	public interface MCSHDoubleClickedListener
	{
		void onDoubleClicked(View view, int position);
	}

	private final MCSHPressed mPressed;
	private final CopyOnWriteArrayList<MCSHDoubleClickedListener> mListeners = new CopyOnWriteArrayList<>();

	public MCSHDoubleClicked(final MCSHPressed pressed)
	{
		mPressed = pressed;
	}

	public void registerListner(final MCSHDoubleClickedListener listener)
	{
		mListeners.add(listener);
	}

	public void clearListener()
	{
		mListeners.clear();
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e)
	{
		final View v = mPressed.getLastPressedView();
		final Integer position = mPressed.getLastPressedItemPosition();
		// Nothing is reported when that touch down missed every child or hit a child with no
		// position. The false result then adds nothing to the combined answer of
		// MGestureEventHandler.
		if (v == null || position == null)
		{
			return false;
		}
		for (final MCSHDoubleClickedListener l : mListeners)
		{
			l.onDoubleClicked(v, position);
		}
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent e)
	{
		return false;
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
}
