package de.brilaro.android.core.app2;

import std.Features;

/**
 * Switches of the application and activity base classes.
 */
public enum FeaturesWDYApp implements Features.Feature
{
	/**
	 * A recreated activity drops the fragments saved by the fragment manager, so that they are not
	 * restored into a UI state that no longer exists.
	 */
	ClearFragmentManagerOnSavedInstance;

	public boolean isActive()
	{
		return Features.isActive(this);
	}
}
