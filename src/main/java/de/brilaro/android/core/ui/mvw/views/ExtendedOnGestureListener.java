package de.brilaro.android.core.ui.mvw.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener that is also told when the touch ends, by lifting the finger or by a cancel,
 * which GestureDetector does not report.
 */
public interface ExtendedOnGestureListener extends GestureDetector.OnGestureListener
{
	void onUp(MotionEvent e);

	void onCancel(MotionEvent e);
}
