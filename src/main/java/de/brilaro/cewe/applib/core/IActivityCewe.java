/*
 * Exposes an activity's module manager through a single accessor.
 */
package de.brilaro.cewe.applib.core;

import de.brilaro.cewe.app.CWModuleManager;

public interface IActivityCewe
{
	public CWModuleManager getCEWE();
	
}
