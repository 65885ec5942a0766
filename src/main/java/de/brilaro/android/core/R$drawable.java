/*
 * Holds integer identifiers for drawable resources: a drawer shadow, a rectangle shadow, and icons
 * for airplane mode, a back arrow, check marks, clear, and several no-connection states.
 */
package de.brilaro.android.core;

public final class R$drawable {
    public static final int drawer_shadow = 2131230968;
    public static final int ic_airplanemode_active_black = 2131231067;
    public static final int ic_arrow_back_white = 2131231068;
    public static final int ic_check_black = 2131231090;
    public static final int ic_check_grey = 2131231093;
    public static final int ic_clear_black = 2131231096;
    public static final int ic_cloud_off_black = 2131231099;
    public static final int ic_signal_cellular_connected_no_internet_4_bar_black = 2131231236;
    public static final int ic_signal_wifi_off_black = 2131231237;
    public static final int shadow_rect = 2131231569;
}
