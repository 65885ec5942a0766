/*
 * Feeds each touch event to one GestureDetector whose callbacks are this object, and passes every
 * callback on to the registered listeners. Double-tap callbacks go to a second list, which is
 * connected to the detector only while listeners are registered. After the detector has handled an
 * event, ACTION_UP and ACTION_CANCEL are also passed on as onUp and onCancel. Each boolean
 * callback answers true if any listener returned true.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the touch events of a modular widget into gestures and hands each gesture to every
 * registered listener, in registration order.
 */
public class MGestureEventHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	private final GestureDetector mDetector;
	private final CopyOnWriteArrayList<ExtendedOnGestureListener> mGestureListeners = new CopyOnWriteArrayList<>();
	private final CopyOnWriteArrayList<GestureDetector.OnDoubleTapListener> mDoubleTapListeners = new CopyOnWriteArrayList<>();

	public MGestureEventHandler(final Context context)
	{
		mDetector = new GestureDetector(context, this);
		// Long presses stay enabled, so the detector calls onLongPress after the finger is held
		// still.
		mDetector.setIsLongpressEnabled(true);
	}

	public void registerGestureListener(final ExtendedOnGestureListener listener)
	{
		// Null, and a listener already present, are ignored, so each listener is called once per
		// gesture.
		if (listener != null && !mGestureListeners.contains(listener))
		{
			mGestureListeners.add(listener);
		}
	}

	public void unregisterGestureListener(final ExtendedOnGestureListener listener)
	{
		mGestureListeners.remove(listener);
	}

	public void registerDoubleTabListener(final GestureDetector.OnDoubleTapListener listener)
	{
		if (listener != null && !mDoubleTapListeners.contains(listener))
		{
			mDoubleTapListeners.add(listener);
		}
		// single taps are confirmed only while someone waits for double taps
		mDetector.setOnDoubleTapListener(this);
	}

	public void unregisterDoubleTabListener(final GestureDetector.OnDoubleTapListener listener)
	{
		mDoubleTapListeners.remove(listener);
		// The detector is disconnected only once the list is empty; removing a listener that was
		// never added also disconnects it if the list is empty.
		if (mDoubleTapListeners.isEmpty())
		{
			mDetector.setOnDoubleTapListener(null);
		}
	}

	public boolean onTouchEvent(final MotionEvent ev)
	{
		// The detector runs first, so on ACTION_UP it has already called onSingleTapUp. Listeners
		// therefore see the tap while MCSHPressed still holds its pressed child, and only
		// afterwards get onUp, which releases it.
		final boolean handled = mDetector.onTouchEvent(ev);
		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP)
		{
			for (final ExtendedOnGestureListener l : mGestureListeners)
			{
				l.onUp(ev);
			}
		}
		else if (action == MotionEvent.ACTION_CANCEL)
		{
			for (final ExtendedOnGestureListener l : mGestureListeners)
			{
				l.onCancel(ev);
			}
		}
		return handled;
	}

	@Override
	public boolean onDown(final MotionEvent e)
	{
		boolean r = false;
		for (final ExtendedOnGestureListener l : mGestureListeners)
		{
			// "r |= call" makes the call every time, so every listener gets the event even after
			// one has returned true; with no listeners the result is false.
			r |= l.onDown(e);
		}
		return r;
	}

	@Override
	public void onShowPress(final MotionEvent e)
	{
		for (final ExtendedOnGestureListener l : mGestureListeners)
		{
			l.onShowPress(e);
		}
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e)
	{
		boolean r = false;
		for (final ExtendedOnGestureListener l : mGestureListeners)
		{
			r |= l.onSingleTapUp(e);
		}
		return r;
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
	{
		boolean r = false;
		for (final ExtendedOnGestureListener l : mGestureListeners)
		{
			r |= l.onScroll(e1, e2, distanceX, distanceY);
		}
		return r;
	}

	@Override
	public void onLongPress(final MotionEvent e)
	{
		for (final ExtendedOnGestureListener l : mGestureListeners)
		{
			l.onLongPress(e);
		}
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
	{
		boolean r = false;
		for (final ExtendedOnGestureListener l : mGestureListeners)
		{
			r |= l.onFling(e1, e2, velocityX, velocityY);
		}
		return r;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e)
	{
		boolean r = false;
		// Reached only while the detector has this object as its double-tap listener, that is,
		// after a double-tap listener was registered.
		for (final GestureDetector.OnDoubleTapListener l : mDoubleTapListeners)
		{
			r |= l.onSingleTapConfirmed(e);
		}
		return r;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e)
	{
		boolean r = false;
		for (final GestureDetector.OnDoubleTapListener l : mDoubleTapListeners)
		{
			r |= l.onDoubleTap(e);
		}
		return r;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent e)
	{
		boolean r = false;
		for (final GestureDetector.OnDoubleTapListener l : mDoubleTapListeners)
		{
			r |= l.onDoubleTapEvent(e);
		}
		return r;
	}
}
