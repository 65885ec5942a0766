package de.brilaro.html;

import de.brilaro.core.graphics.RectF;

/**
 * Rectangle helpers of the layout.
 */
public final class UtilRectF
{
	private UtilRectF()
	{
	}

	/**
	 * Grows dst so that it also covers src.
	 */
	public static void enlargeToContain(RectF dst, RectF src)
	{
		dst.left = Math.min(dst.left, src.left);
		dst.top = Math.min(dst.top, src.top);
		dst.right = Math.max(dst.right, src.right);
		dst.bottom = Math.max(dst.bottom, src.bottom);
	}
}
