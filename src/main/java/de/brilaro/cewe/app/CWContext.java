/*
 * An empty class with no fields or methods.
 */
package de.brilaro.cewe.app;

public class CWContext {
}
