/*
 * Static helpers that pass their arguments straight to View.setLayerType and View.setAlpha, which
 * Android provides from API level 11 onward.
 */
package de.brilaro.android.core.api;

import android.graphics.Paint;
import android.view.View;

public class API11 extends API10
{

	public static void View_setLayerType(final View v, final int layerType, final Paint clipPaint)
	{
		v.setLayerType(layerType, clipPaint);
	}

	public static void View_setAlpha(final View view, float alpha)
	{
		view.setAlpha(alpha);
	}

}
