package de.brilaro.cewe.applib.core;

/**
 * This class holds some global configuration fields
 * @deprecated use the {@link IAppLibSpecifics} interface
 *
 */
@Deprecated
public class GlobalConfig
{
	private GlobalConfig()
	{ }

	/**
	 * Disables the online address check for postcards. Defaults to false.
	 */
	public static boolean DISABLE_POSTCARD_ONLINE_ADDRESS_CHECK = false;

	/**
	 * Global mutable flag with a default of false; any code may change it at runtime.
	 */
	public static boolean WDY_ACTION = false;

}
