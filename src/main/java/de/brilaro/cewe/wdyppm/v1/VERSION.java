/*
 * Exposes model version 1 as a constant; the class cannot be instantiated.
 */
package de.brilaro.cewe.wdyppm.v1;

public class VERSION
{
	public static final int MODELVERSION = 1;

	private VERSION()
	{
	}
}
