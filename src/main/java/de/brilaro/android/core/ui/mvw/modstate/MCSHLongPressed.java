/*
 * On a long press it takes the child and position that MCSHPressed recorded at touch down,
 * remembers them and tells every listener. When that touch ends by lifting or by a cancel, the
 * listeners that also implement MCSHLongPressedAndRelasedListener are told of the release, with
 * the same child and position. The remembered child is the only state, and a non-null value marks
 * a long press in progress.
 */
package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports a long press on a child to the listeners, and, to those that want it, the release of
 * that long press.
 */
public class MCSHLongPressed extends MCSHBasic
{
	public interface MCSHLongPressedListener
	{
		void onLongPressed(View view, int position);
	}

	public interface MCSHLongPressedAndRelasedListener extends MCSHLongPressedListener
	{
		void onLongPressRelease(View view, int position);
	}

	private final MCSHPressed mPressed;
	private final CopyOnWriteArrayList<MCSHLongPressedListener> mListeners = new CopyOnWriteArrayList<>();
	private View mLongPressedView;
	private int mLongPressedPosition;

	public MCSHLongPressed(final ModularViewGroup mvg, final MCSHPressed pressed)
	{
		super(mvg);
		mPressed = pressed;
	}

	public void registerListner(final MCSHLongPressedListener listener)
	{
		mListeners.add(listener);
	}

	public void clearListener()
	{
		mListeners.clear();
	}

	@Override
	public void onLongPress(final MotionEvent e)
	{
		final View v = mPressed.getLastPressedView();
		final Integer position = mPressed.getLastPressedItemPosition();
		if (v == null || position == null)
		{
			return;
		}
		mLongPressedView = v;
		mLongPressedPosition = position;
		for (final MCSHLongPressedListener l : mListeners)
		{
			l.onLongPressed(v, position);
		}
	}

	@Override
	public void onUp(final MotionEvent e)
	{
		// Every touch end arrives here, so without a prior long press the call returns at once.
		if (mLongPressedView == null)
		{
			return;
		}
		final View v = mLongPressedView;
		// Cleared before notifying, so a second end event, such as a cancel after the up, finds
		// null and reports nothing.
		mLongPressedView = null;
		for (final MCSHLongPressedListener l : mListeners)
		{
			if (l instanceof MCSHLongPressedAndRelasedListener)
			{
				((MCSHLongPressedAndRelasedListener) l).onLongPressRelease(v, mLongPressedPosition);
			}
		}
	}

	@Override
	public void onCancel(final MotionEvent e)
	{
		onUp(e);
	}

	@Override
	public void clearAllStates()
	{
		// Drops the long press without telling listeners, so no release follows.
		mLongPressedView = null;
	}
}
