/*
 * Turns the JSON content properties of a stored item into a read-only record of content type, MD5
 * hash and size. When an "image" object is present, its fields fill an Exif record, and that
 * record's presence is what marks the item as an image. The session supplies the date and number
 * parsing. A session option can force the orientation that was read back to upright.
 */
package de.brilaro.acd;

import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.MetaTags;
import com.brilaro.wdg.MetaTags.Exif;
import com.brilaro.wdg.MetaTags.IExifRead;
import com.brilaro.wdg.RationalNumber;

import de.brilaro.core.json.JSONObject;

import std.Optional;

public class MetaData {
    private final Session mSession;
    private final String mContentType;
    private final String mHashMD5;
    private final long mSize;
    private final Optional<IExifRead> mExif;

    /**
     * Content type, md5 and size are read with the required getters. Every image field uses an
     * optional getter, so a missing image field leaves that Exif property at its default instead
     * of stopping the parse.
     */
    MetaData(Session session, JSONObject jsonObject) {
        mSession = session;
        JSONObject json = jsonObject.getJSONObject("contentProperties");
        mContentType = json.getString("contentType");
        mHashMD5 = json.getString("md5");
        mSize = json.getLong("size");
        JSONObject image = json.optJSONObject("image");
        if (image != null) {
            Exif exif = new Exif();
            exif.setAperture(RationalNumber.optParse(image.optString("apertureValue"), null));
            exif.setExposureTime(RationalNumber.optParse(image.optString("exposureTime"), null));
            exif.setSoftware(image.optString("software"));
            // 0L is passed as the value used when the date is absent or cannot be parsed.
            exif.setDateTimeOriginal(session.parseDateOptAsLong(image.optString
                    ("dateTimeOriginal"), 0L));
            String strOrientation = image.optString("orientation");
            // An orientation string that cannot be parsed as an int falls back to the EXIF code of
            // TopLeftSide, so fromExif gets the upright value.
            if (strOrientation != null) {
                exif.setOrientation(ImageOrientation.fromExif(getSession().parseIntOpt
                        (strOrientation, ImageOrientation.TopLeftSide.getEXIFOrientationValue())));
            }
            exif.setFlash(MetaTags.Flash.parse(image.optString("flash")));
            exif.setFocalLength(RationalNumber.optParse(image.optString("focalLength"), null));
            exif.setImageWidth(image.optInt("width"));
            exif.setImageHeight(image.optInt("height"));


            // This runs after the orientation is set, so it only replaces an orientation that was
            // actually read. When the session simulates pre-rotated images, callers then treat the
            // pixels as already upright.
            if (getSession().isOptionSimulateImagePreRotate() && exif.getOrientation() != null) {
                exif.setOrientation(ImageOrientation.TopLeftSide);
            }
            mExif = Optional.some(exif);
        } else {
            mExif = Optional.none();
        }
    }

    /**
     * True exactly when the JSON carried an "image" object.
     */
    public boolean isImage() {
        return mExif.isPresent();
    }

    public Session getSession() {
        return mSession;
    }

    public Optional<IExifRead> getExif() {
        return mExif;
    }

    public long getSize() {
        return mSize;
    }

    @Override
    public String toString() {
        return "MetaData{" +
                ", mContentType='" + mContentType + '\'' +
                ", mHashMD5='" + mHashMD5 + '\'' +
                ", mExif=" + mExif +
                ", mSize=" + mSize +
                '}';
    }
}
