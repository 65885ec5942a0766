/*
 * Declares a public class with no fields, constructors or methods.
 */
package de.brilaro.cewe.applib.core;

public class LoadDexedClassesWorkaround
{
}
