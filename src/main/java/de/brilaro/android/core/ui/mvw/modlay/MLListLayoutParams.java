package de.brilaro.android.core.ui.mvw.modlay;

import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;

/**
 * Layout params of the modular layouts; viewAdded tells that the view was added to the group
 * once, so that it is attached again instead of added a second time.
 */
public class MLListLayoutParams extends ModularLayoutParams
{
	public boolean viewAdded;

	public MLListLayoutParams(final int width, final int height)
	{
		super(width, height);
	}

	public MLListLayoutParams(final int width, final int height, final int viewType)
	{
		super(width, height, viewType);
	}
}
