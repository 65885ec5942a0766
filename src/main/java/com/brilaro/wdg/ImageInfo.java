package com.brilaro.wdg;

import de.brilaro.core.json.JSONObject;
import de.brilaro.image_decoder.ExifData;

import std.Optional;

/**
 * What is known of an image without its pixels: its stored size, its EXIF orientation and its EXIF
 * data, if any.
 */
public class ImageInfo {
    private static final String KEY_WIDTH = "imageInfoWidth";
    private static final String KEY_HEIGHT = "imageInfoHeight";
    private static final String KEY_ORIENTATION = "imageInfoOrientation";
    private static final String KEY_EXIF = "imageInfoExif";

    private final Dimension mDimension;
    private final ImageOrientation mOrientation;
    private final ExifData mExif;

    public ImageInfo(Dimension unrotatedSize, ImageOrientation orientation, ExifData exif) {
        mDimension = unrotatedSize;
        mOrientation = orientation == null ? ImageOrientation.TopLeftSide : orientation;
        mExif = exif;
    }

    public ImageInfo(Dimension size) {
        this(size, ImageOrientation.TopLeftSide, null);
    }

    public ImageInfo(int width, int height) {
        this(new Dimension(width, height));
    }

    public ImageInfo(ImageInfo other) {
        this(other.mDimension, other.mOrientation, other.mExif);
    }

    /**
     * The size of the stored pixels.
     */
    public Dimension getUnrotatedSize() {
        return mDimension;
    }

    /**
     * The size as shown, with the orientation applied.
     */
    public Dimension getRotatedSize() {
        if (mOrientation.isSwappingDimensions()) {
            return new Dimension(mDimension.getHeight(), mDimension.getWidth());
        }
        return mDimension;
    }

    /**
     * The size as shown, the same as {@link #getRotatedSize()}.
     */
    public Dimension getSize() {
        return getRotatedSize();
    }

    public ImageOrientation getOrientation() {
        return mOrientation;
    }

    public ExifData getExif() {
        return mExif;
    }

    /**
     * Reads what {@link #toJson(JSONObject)} wrote; none when the object holds no image size.
     */
    public static Optional<ImageInfo> fromJson(JSONObject in) {
        if (!in.has(KEY_WIDTH) || !in.has(KEY_HEIGHT)) {
            return Optional.none();
        }
        String exif = in.optString(KEY_EXIF, null);
        return Optional.some(new ImageInfo(new Dimension(in.optInt(KEY_WIDTH), in.optInt(KEY_HEIGHT)),
                ImageOrientation.fromExif(in.optInt(KEY_ORIENTATION, ImageOrientation.TopLeftSide.getEXIFOrientationValue())),
                exif == null ? null : new ExifData(exif)));
    }

    /**
     * Writes the stored size, the EXIF orientation value and the EXIF data (base64) into out.
     */
    public void toJson(JSONObject out) {
        out.put(KEY_WIDTH, mDimension.getWidth());
        out.put(KEY_HEIGHT, mDimension.getHeight());
        out.put(KEY_ORIENTATION, mOrientation.getEXIFOrientationValue());
        if (mExif != null) {
            out.put(KEY_EXIF, mExif.toBase64());
        }
    }

    @Override
    public String toString() {
        return "ImageInfo(" + mDimension + ", " + mOrientation + ")";
    }
}
