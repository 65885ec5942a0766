/*
 * Holds the integer identifier of a boolean resource, referenced by name.
 */
package de.brilaro.android.core;

/** Boolean resources
    */
public final class R$bool {
    public static final int statusbar_invisible = 2131034167;
}
