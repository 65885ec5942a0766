/*
 * Declares one integer resource identifier for an array resource.
 */
package de.brilaro.android.emojicompat;

public final class R$array {
    public static final int com_google_android_gms_fonts_certs = 2130903042;
}
