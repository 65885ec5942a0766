/*
 * Layout contract for an element that reports its margins, type and bounds and can be moved by an
 * offset.
 */
package de.brilaro.html;

import de.brilaro.core.graphics.RectF;

public interface FormatableElement
{
	float getMarginTop();

	float getMarginBottom();

	void move(float dx, float dy);
    
    int getType();

	RectF getBounds();
}
