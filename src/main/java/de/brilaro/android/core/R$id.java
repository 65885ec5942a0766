/*
 * Holds integer identifiers for views: a toolbar and the OK button of a fullscreen dialog.
 */
package de.brilaro.android.core;

public final class R$id {
    public static final int fullscreen_dialog_ok_button = 2131427858;
    public static final int toolbar = 2131428640;
}
