/*
 * Integer identifiers for two of the picker's text resources, used as opaque ids.
 */
package de.brilaro.android.filepicker;

public final class R$string
{
    public static final int file_picker_loading_dto_progress = 2132018182;
    public static final int fp_flattenout_showmore = 2132018304;
}
