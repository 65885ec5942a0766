/*
 * Pluggable text drawing and measuring on a Canvas with a Paint; AndroidPaint asks the instance
 * held by AndroidGraphics for font metrics.
 */
package de.brilaro.wdg.android;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface AndroidTextRenderer{
	void drawText(Canvas canvas, CharSequence sequence, int start, int end, float x, float y, Paint paint);

	Paint.FontMetrics getTextFontMetrics(Paint p, CharSequence s);
}
