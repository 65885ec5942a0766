package de.brilaro.android.core.app2;

import android.os.Bundle;

/**
 * Base class of the app's activities.
 */
public class WDYActivity extends WDYAppCompatActivity
{
	/** Where FragmentActivity keeps the fragment manager's state, inside the saved state registry's bundle. */
	private static final String FRAGMENTS_TAG = "android:support:fragments";
	private static final String SAVED_STATE_REGISTRY_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState != null && FeaturesWDYApp.ClearFragmentManagerOnSavedInstance.isActive())
		{
			final Bundle registry = savedInstanceState.getBundle(SAVED_STATE_REGISTRY_KEY);
			if (registry != null)
			{
				registry.remove(FRAGMENTS_TAG);
			}
		}
		super.onCreate(savedInstanceState);
	}
}
