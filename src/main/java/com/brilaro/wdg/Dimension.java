/*
 * Holds an immutable pixel width and height, converts them to the native vec2i type, and compares
 * by value, so it can serve as a map key.
 */
package com.brilaro.wdg;

import de.brilaro.android_native.vut_jni.vec2i;

/**
 * An immutable width and height in pixels.
 */
public class Dimension {
    private final int mWidth;
    private final int mHeight;

    public Dimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public Dimension(Dimension other) {
        this(other.mWidth, other.mHeight);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public vec2i vec2i() {
        return new vec2i(mWidth, mHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dimension && ((Dimension) o).mWidth == mWidth && ((Dimension) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal sizes hash alike; 3x4
        // gives 31 * 3 + 4 = 97.
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
