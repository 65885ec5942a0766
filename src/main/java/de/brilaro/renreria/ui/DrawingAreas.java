package de.brilaro.renreria.ui;

import android.content.Context;

import de.brilaro.renreria.model.Drawing;

/**
 * Creates the drawing areas of the drawing editor.
 */
public final class DrawingAreas {

	private DrawingAreas() {
	}

	/**
	 * A drawing area on a texture view that edits the drawing (a new one for null) with the pen of
	 * the toolbar.
	 */
	public static IDrawingArea createTextureViewArea(Context context, Drawing drawing, DrawingToolbar toolbar) {
		return new DrawingArea4(context, drawing, toolbar);
	}
}
