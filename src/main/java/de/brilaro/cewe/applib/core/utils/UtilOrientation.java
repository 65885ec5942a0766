package de.brilaro.cewe.applib.core.utils;

/**
 * The screen orientation helpers of de.brilaro.android.core.utils.UtilOrientation, under the name
 * that the applib's callers import.
 */
public class UtilOrientation extends de.brilaro.android.core.utils.UtilOrientation {
}
