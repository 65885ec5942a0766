/*
 * Holds the integer ids of drawable resources as static constants for icons and images.
 */
package de.brilaro.android.sourcemanager;

public final class R$drawable {
    public static final int btn_log_inout = 2131230882;
    public static final int closed_network = 2131230912;
    public static final int ic_broken_image_white_36dp = 2131231083;
    public static final int ic_search_white_48dp = 2131231233;
    public static final int ico_albums = 2131231246;
    public static final int ico_micro_sd = 2131231268;
    public static final int ico_photos = 2131231272;
    public static final int ssllogo = 2131231606;
    public static final int tile = 2131231637;

    /**
     * Instances carry no state; every member is static.
     */
    public R$drawable() {
    }
}
