/*
 * Holds integer identifiers for theme attributes, referenced in code by name.
 */
package de.brilaro.android.core;

public final class R$attr {
    public static final int buttonBarStyle = 2130968721;
    public static final int colorPrimaryDark = 2130968823;
    public static final int toolbarStyle = 2130969818;
}
