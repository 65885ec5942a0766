/*
 * Holds the integer ids of string resources as static constants, covering texts for login and
 * logout buttons, error messages, file search messages and source descriptions. Each name maps to
 * one fixed int that resource lookups take in place of the text itself.
 */
package de.brilaro.android.sourcemanager;

public final class R$string {
    public static final int button_login = 2132017433;
    public static final int button_okay = 2132017436;
    public static final int cancel = 2132017527;
    public static final int dserr_not_logged_in = 2132017979;
    public static final int error_noservers_generic = 2132018090;
    public static final int filepicker_adaptersources_albums = 2132018183;
    public static final int filepicker_adaptersources_cameraroll = 2132018186;
    public static final int filepicker_adaptersources_explorer = 2132018187;
    public static final int filesearch_done_message_x_from_y_found = 2132018198;
    public static final int filesearch_search_title = 2132018203;
    public static final int filesearch_start_message = 2132018204;
    public static final int filesearch_start_title = 2132018205;
    public static final int out_of_memory = 2132019083;
    public static final int retry = 2132019834;
    public static final int sc_button_logout = 2132019841;
    public static final int vfs_album_description = 2132020438;
    public static final int vfs_explorer_description = 2132020447;
    public static final int vfs_photolibrary_description = 2132020454;

    /**
     * Instances carry no state; every member is static.
     */
    public R$string() {
    }
}
