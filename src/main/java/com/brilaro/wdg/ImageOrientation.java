package com.brilaro.wdg;

/**
 * The eight EXIF orientations: where row 0 and column 0 of the stored image are to be shown.
 * The declaration order follows the EXIF values 1 to 8.
 */
public enum ImageOrientation {
    TopLeftSide(1, 0, ImageFlip.None),
    TopRightSide(2, 0, ImageFlip.Horizontal),
    BottomRightSide(3, 180, ImageFlip.None),
    BottomLeftSide(4, 0, ImageFlip.Vertical),
    LeftSideTop(5, 270, ImageFlip.Horizontal),
    RightSideTop(6, 90, ImageFlip.None),
    RightSideBottom(7, 90, ImageFlip.Horizontal),
    LeftSideBottom(8, 270, ImageFlip.None);

    private final int mExif;
    private final int mDegree;
    private final ImageFlip mFlip;

    ImageOrientation(int exif, int degree, ImageFlip flip) {
        mExif = exif;
        mDegree = degree;
        mFlip = flip;
    }

    public int getEXIFOrientationValue() {
        return mExif;
    }

    /**
     * The clockwise rotation in degrees that shows the image upright.
     */
    public int getDegree() {
        return mDegree;
    }

    public ImageFlip getFlip() {
        return mFlip;
    }

    /**
     * True when the shown image has width and height swapped against the stored one.
     */
    public boolean isSwappingDimensions() {
        return mDegree % 180 != 0;
    }

    /**
     * An unknown EXIF value gives TopLeftSide, the orientation of an image without the tag.
     */
    public static ImageOrientation fromExif(int exifValue) {
        for (ImageOrientation o : values()) {
            if (o.mExif == exifValue) {
                return o;
            }
        }
        return TopLeftSide;
    }

    /**
     * The degree is normalised to 0, 90, 180 or 270 (rounded to the nearest quarter turn). A vertical
     * flip is a horizontal flip turned by 180 degrees.
     */
    public static ImageOrientation fromDegree(int degree, ImageFlip flip) {
        int d = ((Math.round(degree / 90f) * 90) % 360 + 360) % 360;
        if (flip == ImageFlip.Vertical) {
            flip = ImageFlip.Horizontal;
            d = (d + 180) % 360;
        }
        if (flip == ImageFlip.Horizontal && d == 180) {
            return BottomLeftSide;
        }
        for (ImageOrientation o : values()) {
            if (o.mDegree == d && o.mFlip == (flip == null ? ImageFlip.None : flip)) {
                return o;
            }
        }
        return TopLeftSide;
    }
}
