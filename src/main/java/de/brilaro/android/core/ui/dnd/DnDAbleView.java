package de.brilaro.android.core.ui.dnd;

import android.graphics.Canvas;

/**
 * The interface which is required to be implemented by a View, which wants to
 * be Dragable. It also improves the performance for drawing a View into a
 * Bitmap to display it under the finger.
 * 
 */
public interface DnDAbleView
{

	/**
	 * Draw this View onto the delivered canvas. The Canvas is created to have
	 * at least the delivered width and height
	 * 
	 * @param canvas
	 */
	public void drawDnD(Canvas canvas);

	/**
	 * Return the width this view wants to display while dnd is in progress.
	 * 
	 * @return
	 */
	public int getDnDWidth();

	/**
	 * Return the height this view wants to display while dnd is in progress.
	 * 
	 * @return
	 */
	public int getDnDHeight();

	/**
	 * Returns whether this View is dragable at the moment.
	 */
	public boolean isDragable();

}
