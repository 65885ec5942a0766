/*
 * Supplies one process-wide BitmapPool, which disablePooling swaps from a reusing pool to a
 * non-pooling one. The reusing pool keeps up to MAX_POOLED returned mutable bitmaps in a list
 * under its own lock. A borrow with the same width, height and config gets one of them back,
 * erased to transparent; otherwise a new bitmap is allocated.
 */
package de.brilaro.wdg.android;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gives the bitmap pool of the graphics: returned bitmaps are handed out again (cleared) for the
 * same size and config, up to a bounded number; with pooling disabled every bitmap is new and a
 * returned one is recycled.
 */
public final class BitmapPoolFactory {
    private static final int MAX_POOLED = 8;

    /**
     * Volatile, so the swap in disablePooling is seen by other threads on their next
     * getDefaultPool.
     */
    private static volatile BitmapPool sDefaultPool = new ReusingPool();

    private BitmapPoolFactory() {
    }

    public static BitmapPool getDefaultPool() {
        return sDefaultPool;
    }

    public static void disablePooling() {
        BitmapPool old = sDefaultPool;
        sDefaultPool = new NoPool();
        // Swapping before clearing means any caller that reads the field after the swap gets the
        // non-pooling pool.
        old.clear();
    }

    /**
     * Base of the pools handed out here; with debug on, every borrow and return is logged.
     */
    public abstract static class AbsAndroidPool implements BitmapPool {
        private volatile boolean mDebug;

        public void setDebug(boolean debug) {
            mDebug = debug;
        }

        protected void log(String what, int width, int height) {
            if (mDebug) {
                Log.d("BitmapPool", what + " " + width + "x" + height);
            }
        }
    }

    private static final class NoPool extends AbsAndroidPool {
        @Override
        public Bitmap borrowBitmap(int width, int height, Bitmap.Config cfg) {
            log("borrow", width, height);
            return Bitmap.createBitmap(width, height, cfg);
        }

        @Override
        public void returnBitmap(Bitmap bmp) {
            // Without pooling a returned bitmap is recycled at once, so the caller must not use it
            // after returning it.
            bmp.recycle();
        }

        @Override
        public void clear() {
        }
    }

    private static final class ReusingPool extends AbsAndroidPool {
        private final List<Bitmap> mFree = new ArrayList<>();

        @Override
        public synchronized Bitmap borrowBitmap(int width, int height, Bitmap.Config cfg) {
            log("borrow", width, height);
            for (Iterator<Bitmap> it = mFree.iterator(); it.hasNext(); ) {
                Bitmap b = it.next();
                if (b.getWidth() == width && b.getHeight() == height && b.getConfig() == cfg) {
                    it.remove();
                    // Erasing with 0 sets every pixel to transparent, so the borrower starts from
                    // a blank bitmap.
                    b.eraseColor(0);
                    return b;
                }
            }
            return Bitmap.createBitmap(width, height, cfg);
        }

        @Override
        public synchronized void returnBitmap(Bitmap bmp) {
            log("return", bmp.getWidth(), bmp.getHeight());
            // Recycled bitmaps cannot be reused and immutable ones cannot be erased, so both are
            // dropped here without being pooled.
            if (bmp.isRecycled() || !bmp.isMutable()) {
                return;
            }
            mFree.add(bmp);
            // The oldest entry is evicted and recycled. For example, returning a ninth bitmap
            // while eight are pooled recycles the first one returned.
            if (mFree.size() > MAX_POOLED) {
                mFree.remove(0).recycle();
            }
        }

        @Override
        public synchronized void clear() {
            for (Bitmap b : mFree) {
                b.recycle();
            }
            mFree.clear();
        }
    }
}
