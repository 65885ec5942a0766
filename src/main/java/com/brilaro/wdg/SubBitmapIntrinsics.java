package com.brilaro.wdg;

import de.brilaro.property.Factory;

import java.util.Arrays;

/**
 * Tells a filter that its bitmap shows only a part of the original image: the matrix maps the
 * original image's pixels into the area that the bitmap shows, and width and height are the size
 * of that area. Empty intrinsics mean the bitmap is the whole image.
 */
public final class SubBitmapIntrinsics {
    /**
     * Makes empty intrinsics, the default of the settings: the whole image.
     */
    public static class EmtpyFactory implements Factory {
        @Override
        public Object createObject() {
            return new SubBitmapIntrinsics(null, 0, 0);
        }
    }

    private final float[] mMatrix;
    private final float mWidth;
    private final float mHeight;

    public SubBitmapIntrinsics(float[] matrix, float width, float height) {
        mMatrix = matrix == null ? null : Arrays.copyOf(matrix, 9);
        mWidth = width;
        mHeight = height;
    }

    public boolean isEmpty() {
        return mMatrix == null || mWidth <= 0 || mHeight <= 0;
    }

    /**
     * A new matrix of the given graphics from the original image to the area.
     */
    public IMatrix getMatrix(IGraphics graphics) {
        IMatrix m = graphics.createMatrix();
        m.setValues(mMatrix);
        return m;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SubBitmapIntrinsics)) {
            return false;
        }
        SubBitmapIntrinsics s = (SubBitmapIntrinsics) o;
        return Arrays.equals(mMatrix, s.mMatrix) && mWidth == s.mWidth && mHeight == s.mHeight;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mMatrix) * 31 + Float.floatToIntBits(mWidth) * 7 + Float.floatToIntBits(mHeight);
    }
}
