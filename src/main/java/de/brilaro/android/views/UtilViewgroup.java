package de.brilaro.android.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks view trees.
 */
public final class UtilViewgroup
{
	private UtilViewgroup()
	{
	}

	public interface Visitor
	{
		/** @return false to stop the walk */
		boolean visit(View view);
	}

	/**
	 * Visits every view below the group, depth first, until the visitor returns false.
	 *
	 * @return false if the walk was stopped
	 */
	public static boolean visitAll(final ViewGroup group, final Visitor visitor)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			final View child = group.getChildAt(i);
			if (!visitor.visit(child))
			{
				return false;
			}
			if (child instanceof ViewGroup && !visitAll((ViewGroup) child, visitor))
			{
				return false;
			}
		}
		return true;
	}
}
