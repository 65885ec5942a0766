/*
 * Turns a single tap into a click. onSingleTapUp reads the child and adapter position that the
 * shared MCSHPressed recorded at touch down, and passes both to each listener. If the touch began
 * outside any child, or on a child that shows no item, nothing is reported and false is returned.
 */
package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports a single tap on a child to the listeners, with the child's adapter position.
 */
public class MCSHClicked extends MCSHBasic
{
	public interface MCSHClickedListener
	{
		void onClicked(View view, int position);
	}

	private final MCSHPressed mPressed;
	private final CopyOnWriteArrayList<MCSHClickedListener> mListeners = new CopyOnWriteArrayList<>();

	public MCSHClicked(final ModularViewGroup mvg, final MCSHPressed pressed)
	{
		super(mvg);
		mPressed = pressed;
	}

	public void registerListner(final MCSHClickedListener listener)
	{
		// Duplicates are not filtered, so a listener added twice is called twice for each tap.
		mListeners.add(listener);
	}

	public void clearListener()
	{
		mListeners.clear();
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
		for (final MCSHClickedListener l : mListeners)
		{
			l.onClicked(v, position);
		}
		return true;
	}
}
