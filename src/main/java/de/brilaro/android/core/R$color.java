/*
 * Holds integer identifiers for color resources, referenced by name.
 */
package de.brilaro.android.core;

public final class R$color {
    public static final int actionbar_text_color = 2131099676;
    public static final int white = 2131100431;
}
