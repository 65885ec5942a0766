/*
 * Integer resource identifiers for the file picker's colors, looked up by name; code treats the
 * values only as opaque ids.
 */
package de.brilaro.android.filepicker;

public final class R$color
{
    public static final int filepicker_background_color = 2131099811;
    public static final int filepicker_in_folder = 2131099812;
    public static final int filepicker_selection_counter_color = 2131099813;
    public static final int filepicker_source_default = 2131099814;
    public static final int filepicker_source_offline = 2131099815;
    public static final int filepicker_source_online = 2131099816;
}
