/*
 * A global on/off registry for feature flags. A flag that has never been set, or has been switched
 * off, reads as inactive.
 */
package std;

import java.util.Map;
import java.util.WeakHashMap;

public class Features
{
	/**
	 * Weak keys let a feature object that is no longer referenced elsewhere drop out of the map.
	 */
	private static final Map<Feature, Boolean> sFeatures = new WeakHashMap<>();

	public static boolean isActive(Feature feature)
	{
		Boolean b = sFeatures.get(feature);
		if (b == null)
		{
			return false;
		}
		else
		{
			return b;
		}
	}

	public static void setActive(Feature feature, boolean on)
	{
		if (on)
		{
			sFeatures.put(feature, true);
		}
		else
		{
			// Switching a flag off removes its entry instead of storing false.
			sFeatures.remove(feature);
		}
	}

	public static interface Feature
	{

	}
}
