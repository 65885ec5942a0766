package de.brilaro.cewe.applib.core;

import android.content.Context;

/**
 * This interface defines the methods that are shared between different applications. 
 * Least common denominator.
 * 
 *
 */
public interface IApplicationCewe
{
	/**
	 * Shared subset of application methods, so library code can run in different apps.
	 */
	public Context getApplicationContext();

	public long getElapsedTime();
}
