package com.brilaro.wdg;

import de.brilaro.image_decoder.ExifData;

/**
 * What is known of an image without its pixels: its stored size, its EXIF orientation and its EXIF
 * data, if any.
 */
public class ImageInfo {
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

    @Override
    public String toString() {
        return "ImageInfo(" + mDimension + ", " + mOrientation + ")";
    }
}
