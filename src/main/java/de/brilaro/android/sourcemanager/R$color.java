/*
 * Holds the integer ids of color resources as static constants.
 */
package de.brilaro.android.sourcemanager;

public final class R$color {
    public static final int filepicker_source_online = 2131099816;
    public static final int text_on_cd_main = 2131100411;

    public R$color() {
    }
}
