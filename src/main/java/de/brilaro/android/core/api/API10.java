/*
 * Declares no members; it serves only as the superclass that API11 extends.
 */
package de.brilaro.android.core.api;

public class API10
{
}
