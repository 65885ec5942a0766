package com.brilaro.wdg;

import java.nio.ByteBuffer;

/**
 * A bitmap wrapper with a lifecycle; it can lock its pixel data and must be destroyed after use.
 */
public interface IBitmap extends IWDGObject {
    int getWidth();

    int getHeight();

    Dimension getDimension();


    /**
     * Locks the bitmap. Release the lock with {@link #unlockBitmap()} when done.
     */
    void lockBitmap();

    /**
     * Each lock must be paired with unlockData.
     */
    ByteBuffer lockData();

    int getDensity();

    void setDensity(int density);

    void unlockBitmap();

    void unlockData();

    PixelFormat getPixelFormat();

    void eraseColor(int color);

    @Override
    void destroy();

    /**
     * Lets a caller check that the bitmap has not been destroyed before using it.
     */
    void checkDestroyed();

    @Override
    boolean isDestroyed();
}
