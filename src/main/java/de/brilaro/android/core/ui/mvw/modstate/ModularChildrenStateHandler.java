package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps one kind of state (pressed, selected, ...) of the children of a modular view group: the
 * group asks it to restore the state of every view it lays out, and hands it its touch events.
 */
public interface ModularChildrenStateHandler
{
	void restoreState(View v);

	void clearAllStates();

	boolean isAllowedToClearAllStates();

	boolean onTouchEvent(MotionEvent ev);
}
