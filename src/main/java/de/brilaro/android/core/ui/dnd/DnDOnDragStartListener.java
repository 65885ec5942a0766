package de.brilaro.android.core.ui.dnd;

import android.view.MotionEvent;

/**
 * An interface, which is only implemented in special cases, when a view
 * implements {@link DnDDragStartable} and realizes the opposite behaviour of
 * {@link DnDContext#startAsDrag(DragSource, android.view.MotionEvent)}
 * 
 * @see DnDDragStartable
 * 
 */
public interface DnDOnDragStartListener
{
	/**
	 * Is called, if a drag starts and hijacks the scroll (or whatever other
	 * overwritten feature) interaction. This intends that, that the
	 * implementation has to call
	 * {@link DnDContext#startAsDrag(DragSource, android.view.MotionEvent)}.
	 * 
	 * @param event
	 *            The event which was the reason delivered to the
	 *            {@link DnDContext#startAsDrag(DragSource, android.view.MotionEvent)}
	 */
	public void startAsDrag(MotionEvent event);
}
