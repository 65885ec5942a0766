/*
 * Integer resource identifiers for the picker's folder, file and movie icons, used as opaque ids.
 */
package de.brilaro.android.filepicker;

public final class R$drawable
{
    public static final int ic_folder_stretch_48dp = 2131231119;
    public static final int ic_folder_white_48dp = 2131231120;
    public static final int ic_insert_drive_file_white_48dp = 2131231171;
    public static final int ic_movie_white_48dp = 2131231185;
}
