/*
 * Builds the metadata of one photo feed entry from its JSON once, in the constructor: a content
 * type taken from the media title, the byte size, an optional EXIF block and a pixel dimension.
 * isImage decides from the EXIF block or the content type whether a dimension is read at all, so
 * the constructor fills the EXIF and content type first. The getters then hand out the stored
 * values.
 */
package de.brilaro.picasa;

import com.brilaro.wdg.ImageFlip;
import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.MetaTags;
import com.brilaro.wdg.MetaTags.Exif;
import com.brilaro.wdg.RationalNumber;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.util.regex.Pattern;

import std.Optional;
import std.datasource.abstractions.dao.DTPixelRotatedDimension.Dimension;

public class MetaData {

    /**
     * The patterns match anywhere in the text and are case-sensitive, so "jpg" and "large.png"
     * match but "JPG" does not.
     */
    static Pattern sImagePattern = Pattern.compile("(.*jpg.*)|(.*jpeg.*)|(.*png.*)");
    private final Session mSession;
    private final String mContentType;
    private final String mHashMD5;
    private final long mSize;
    private final Optional<MetaTags.IExifRead> mExif;
    private final Dimension mDimension;


    MetaData(Session session, JSONObject entry) {
        mSession = session;
        // A wrapped response nests the entry under "feed"; unwrapping it first lets every later
        // lookup work on both shapes.
        if (entry.has("feed")) {
            entry = entry.getJSONObject("feed");
        }
        JSONArray mediaContent = entry.optJSONObject("media$group").optJSONArray("media$content");
        if (mediaContent != null) {
            String contentType = entry.optJSONObject("media$group").optJSONObject("media$title").getString("$t");
            // Keeps the text after the first dot of the title: "IMG.1.jpg" gives "1.jpg". A title
            // with no dot is kept whole, because indexOf returns -1 and the substring starts at 0.
            mContentType = contentType.substring(contentType.indexOf(".") + 1);
        } else {
            mContentType = "";
        }
        mHashMD5 = "1";
        mSize = entry.optJSONObject("gphoto$size").getLong("$t");

        JSONObject exifTags = entry.optJSONObject("exif$tags");

        // An EXIF block is built only when the tags object has at least two keys; absent tags or a
        // single key give Optional.none().
        if (exifTags != null && exifTags.length() > 1) {
            Exif exif = new Exif();
            if (exifTags.has("exif$fstop")) {
                exif.setAperture(RationalNumber.optParse(exifTags.optJSONObject("exif$fstop").optString("$t"), null));
            }
            if (exifTags.has("exif$exposure")) {
                exif.setExposureTime(RationalNumber.optParse(exifTags.optJSONObject("exif$exposure").optString("$t"), null));
            }


            if (exifTags.has("exif$time")) {
                // An unparsable exif$time falls back to 0L through parseDateOptAsLong.
                exif.setDateTimeOriginal(session.parseDateOptAsLong(exifTags.optJSONObject("exif$time").optString("$t"), 0L));
            }
            // Runs after the exif$time step, so a gphoto$timestamp, when present, replaces that
            // date.
            if (entry.has("gphoto$timestamp")) {
                exif.setDateTimeOriginal(entry.optJSONObject("gphoto$timestamp").getLong("$t"));
            }
            if (exifTags.has("exif$make")) {
                exif.setMake(exifTags.optJSONObject("exif$make").optString("$t"));
            }
            if (exifTags.has("exif$model")) {
                exif.setModel(exifTags.optJSONObject("exif$model").optString("$t"));
            }
            if (entry.has("gphoto$rotation")) {
                String rotate = entry.optJSONObject("gphoto$rotation").optString("$t");
                if (rotate != null) {
                    // The rotation text is parsed as degrees, 0 when unparsable, and mapped to an
                    // orientation with no flip.
                    exif.setOrientation(ImageOrientation.fromDegree(getSession().parseIntOpt(rotate, 0), ImageFlip.None));
                } else {
                    exif.setOrientation(ImageOrientation.TopLeftSide);
                }
            } else {
                exif.setOrientation(ImageOrientation.TopLeftSide);
            }


            if (exifTags.has("exif$focallength")) {
                exif.setFocalLength(RationalNumber.optParse(exifTags.optJSONObject("exif$focallength").optString("$t"), null));
            }

            if (entry.has("gphoto$width")) {
                exif.setImageWidth(entry.optJSONObject("gphoto$width").optInt("$t"));
            }
            if (entry.has("gphoto$height")) {
                exif.setImageHeight(entry.optJSONObject("gphoto$height").optInt("$t"));
            }
            if (exif.getOrientation() == null) {
                exif.setOrientation(ImageOrientation.TopLeftSide);
            }
            mExif = Optional.some((MetaTags.IExifRead) exif);
        } else {
            mExif = Optional.none();
        }

        // isImage reads mExif and mContentType, so this check must stay after both are assigned.
        if (isImage()) {
            Dimension dim = null;
            try {
                // The size comes first from gphoto$width and gphoto$height. On a JSONException it
                // falls back to the first media content item's width and height; if that also
                // fails, the dimension stays null.
                dim = new Dimension(entry.optJSONObject("gphoto$width").optInt("$t"), entry
                        .optJSONObject("gphoto$height").optInt("$t"));
            } catch (JSONException ex) {
                try {
                    JSONObject mediaObject = mediaContent.getJSONObject(0);
                    dim = new Dimension(mediaObject.getInt("width"), mediaObject.getInt("height"));
                } catch (JSONException ex2) {
                    //cannot find it
                }
            }
            mDimension = dim;
        } else {
            mDimension = null;
        }
    }

    public boolean isImage() {
        // && binds tighter than ||, so any present EXIF block makes the entry an image whatever
        // its content type.
        return mExif.isPresent() || mContentType != null && sImagePattern.matcher(mContentType).matches();
    }


    public Session getSession() {
        return mSession;
    }

    public Optional<MetaTags.IExifRead> getExif() {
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

    /**
     * The wrapped value is null for non-images, or when neither source gave a size.
     */
    public Optional<Dimension> getNonExifDimension() {
        return Optional.some(mDimension);
    }
}
