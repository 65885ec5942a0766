/*
 * Computes and holds a profile buffer that a V8 instance derives from a bitmap of the origin
 * image, along with that bitmap's width and height. getPrecalc turns the origin's source access
 * into a merged DataSourcePool with the VFS cache, loads a bitmap fitted inside the requested
 * dimension, and passes its locked pixel data to V8.Calc under PFCSemaphore. The loaded bitmap is
 * destroyed after the calculation whether it succeeds or throws. destroy hands the profile back
 * through ReleaseProfile, and finalize also calls it; afterwards getData returns null.
 */
package de.brilaro.athentech.welrano;

import WelraNo.V8;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.bitmap.StandardBitmapLoader;
import com.brilaro.wdg.filter.FilterContext;

import de.brilaro.wdg.android.AndroidGraphics;

import effects.PFCSemaphore;

import java.nio.ByteBuffer;

import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

class Precalc {
    private int mWidth;
    private int mHeight;
    private ByteBuffer mData;

    /**
     * V8 instance of its own, used by destroy when a null instance is passed and by finalize.
     */
    private V8 mPFC;

    Precalc(int width, int height, ByteBuffer profile) {
        mWidth = width;
        mHeight = height;
        mData = profile;
        mPFC = new V8();

    }


    /**
     * Any failure while loading the bitmap or calculating reaches the caller wrapped in a
     * RuntimeException.
     */
    public static Precalc getPrecalc(FilterContext<?>.Origin origin, Dimension originDim, Scale hqScale, V8 pfc, ByteBuffer engine) {
        return calculate(origin, originDim, pfc, engine);
    }

    private static Precalc calculate(FilterContext<?>.Origin origin, Dimension originDim, V8 pfc, ByteBuffer engine) {
        DataSourcePool sourceAccess;
        // A source that is already a pool is used as is; any other source is cast to DataSource
        // before it is wrapped, and this step runs outside the try.
        if(origin.getSourceAccess() instanceof DataSourcePool) {
            sourceAccess = (DataSourcePool) origin.getSourceAccess();
        } else {
            sourceAccess = DataSourcePool.create((DataSource) origin.getSourceAccess());
        }
        sourceAccess = DataSourcePool.merge(sourceAccess);
        sourceAccess.setCache(VFS.getCache());

        // Declared before the try so the finally block can destroy the bitmap even when loading or
        // the calculation throws.
        IBitmap inBitmap = null;
        try {
            inBitmap = BitmapLookAndFeelFactory
                    .fitInside(AndroidGraphics.getInstance(), originDim.getWidth(), originDim.getHeight())
                    .execute(sourceAccess, origin.getSourceDataObject().get(DTId.class).get(), StandardBitmapLoader.EXACT)
                    .getBitmap().get();
            return calculate(inBitmap, null, pfc, engine);


        } catch (Throwable t) {
            throw new RuntimeException(t);
        } finally {
            if (inBitmap != null) {
                inBitmap.destroy();
            }
        }
    }

    private static Precalc calculate(
            IBitmap inBitmap,
            IBitmap calcBitmap,
            V8 pc,
            ByteBuffer engine
    ) {
        // Calc runs inside PFCSemaphore.locked, the same wrapper WelraNoPro.applyParam uses around
        // Apply.
        return PFCSemaphore.locked( () -> {
            ByteBuffer data = inBitmap.lockData();
            try {


                // The row stride is width * 4, four bytes per pixel, so a 1200-pixel-wide bitmap
                // gives a stride of 4800 bytes.
                ByteBuffer mData = pc.Calc(inBitmap.getWidth(),
                        inBitmap.getHeight(),
                        inBitmap.getWidth() * 4,
                        WelraNoPro.PIXEL_FORMAT,
                        data,
                        0,
                        0,
                        0,
                        null,
                        engine,
                        0,
                        0
                );
                return new Precalc(inBitmap.getWidth(), inBitmap.getHeight(), mData);
            } finally {
                // Unlocking in finally releases the pixel data even when Calc throws.
                inBitmap.unlockData();
            }
        });
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public ByteBuffer getData() {
        return mData;
    }

    /**
     * A null argument falls back to the instance's own V8. mData is nulled after release, so a
     * second call, including the one from finalize, does nothing; synchronized keeps concurrent
     * calls from releasing the same buffer twice.
     */
    public synchronized void destroy(V8 pfc) {
        if(pfc == null) {
            pfc = mPFC;
        }
        if(pfc != null) {
            if(mData != null) {
                pfc.ReleaseProfile(mData);
                mData = null;
            }
        }
    }

    /**
     * Releases the profile through the own V8 when destroy has not already done so.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            destroy(mPFC);
        } finally {
            super.finalize();
        }


    }
}
