package de.brilaro.android.core.api;

import android.os.Build;

/**
 * Static helpers for asking which Android API level the app is running on.
 */
public class API
{

	/**
	 * The current Android API level
	 */
	public static final int	SDK_CURRENT	= android.os.Build.VERSION.SDK_INT;

	/**
	 * Returns the SDK_INT from the {@code Build.VERSION} class.
	 * 
	 * @return As described
	 */
	public static int getSdkVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * True on API level 11 and above, so this also holds on every later release.
	 */
	public static boolean isHoneycomb()
	{
		return getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB;
	}

}
