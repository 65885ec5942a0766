package de.brilaro.android.core.ui.dnd;

import android.content.Context;
import android.view.View;

public abstract class DnDView extends View
{
	/**
	 * State numbers as used by DnDViewLayer: 0 at start, 1 outside a target, 2 over an accepting
	 * target, and 3 or 4 for a successful or failed end.
	 */
	protected int mState = 0;

	public DnDView(Context context)
	{
		super(context);
	}

	/**
	 * Which state should this view have
	 * 
	 * @param state
	 */
	public abstract void switchState(int state, boolean fledLeft);

}
