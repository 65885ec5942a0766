/*
 * Holds integer identifiers for layouts: a toolbar and a fullscreen dialog toolbar.
 */
package de.brilaro.android.core;

public final class R$layout {
    public static final int alc_fullscreen_dialog_toolbar = 2131623982;
    public static final int toolbar = 2131624377;
}
