/*
 * Maps each EXIF field the views can show to its tag key string and the Android string resource
 * that labels it. Each constant is built once by the private constructor and exposes both values
 * through read-only getters.
 */
package de.brilaro.android.views.exif;

import de.brilaro.android.views.R;

public enum ExifTags
{
    DateTimeOriginal("DateTimeOriginal", R.string.exif_tag_datetaken),
    ImageWidth("ImageWidth", R.string.exif_tag_width),
    Orientation("Orientation", R.string.exif_tag_orientation),
    Make("Make", R.string.exif_tag_make),
    Model("Model", R.string.exif_tag_model),
    FocalLength("FocalLength", R.string.exif_tag_focallength),
    ShutterSpeedValue("ShutterSpeedValue", R.string.exif_tag_shutterspeed),
    ISOSpeedRatings("ISOSpeedRatings", R.string.exif_tag_iso),
    Flash("Flash", R.string.exif_tag_flash),
    ApertureValue("ApertureValue", R.string.exif_tag_aperture),
    ExposureTime("ExposureTime", R.string.exif_tag_exposure),
    Software("Software", R.string.exif_tag_software),
    Copyright("Copyright", R.string.exif_tag_copyright),
    GPSLatitude("GPSLatitude", R.string.exif_tag_gpslatitude),
    GPSLongitude("GPSLongitude", R.string.exif_tag_gpslongitude),
    GPSAltitude("GPSAltitude", R.string.exif_tag_altitude),
    FileSize("FileSize", R.string.exif_tag_filesize),
    ColorProfile("ColorProfile", R.string.exif_tag_color_profile);

    /**
     * Key string given at construction; for every constant here it equals the constant's own name.
     */
    private String tagName;
    /**
     * R.string resource id of the field's label, resolved against a Context by callers.
     */
    private int resId;

    private ExifTags(String tagName, int resId)
    {
        this.tagName = tagName;
        this.resId = resId;
    }

    public String getTagName()
    {
        return tagName;
    }

    public int getResId()
    {
        return resId;
    }

}
