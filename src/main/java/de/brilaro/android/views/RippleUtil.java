package de.brilaro.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Touch feedback backgrounds.
 */
public final class RippleUtil
{
	private RippleUtil()
	{
	}

	/**
	 * A ripple of the given color that spreads over the bounds of the view it is the background
	 * of, without a background of its own.
	 */
	public static Drawable getAdaptiveRippleDrawable(final Context context, final int color)
	{
		return new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(Color.WHITE));
	}
}
