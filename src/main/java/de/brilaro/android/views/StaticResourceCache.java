package de.brilaro.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

/**
 * Loads each drawable resource once: every later call gets a new drawable from the cached
 * constant state, so many views share the decoded image but not their drawable state.
 */
public final class StaticResourceCache
{
	private static final SparseArray<Drawable.ConstantState> sStates = new SparseArray<>();

	private StaticResourceCache()
	{
	}

	public static Drawable getDrawable(final Context context, final int resId)
	{
		synchronized (sStates)
		{
			final Drawable.ConstantState state = sStates.get(resId);
			if (state != null)
			{
				return state.newDrawable(context.getResources());
			}
			final Drawable drawable = ContextCompat.getDrawable(context, resId);
			if (drawable != null && drawable.getConstantState() != null)
			{
				sStates.put(resId, drawable.getConstantState());
			}
			return drawable;
		}
	}
}
