/*
 * Builds and caches BitmapLookAndFeel instances whose rasterizer shrinks bitmaps to fit a target
 * box without cropping. fitInside first looks for a cached instance keyed by rasterizer class,
 * graphics context, width, height and a color value, and only on a miss builds new options and a
 * rasterizer and stores them. The cache is one static list guarded by its own monitor and capped
 * by random eviction. The options class exposes its values through public getters, which the
 * reflection-based toString here reads.
 */
package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.Panic;

/**
 * A simple cache and factory for look and feel stuff.
 */
@Deprecated
public class BitmapLookAndFeelFactory {
    /**
     * Shared by all callers, and every read and write synchronizes on this list. Lookups compare
     * type and graphics by identity, so an equal but distinct graphics object misses.
     */
    private static final List<CachedLnF> sLnfCache = new ArrayList<>();

    /**
     * A bitmap look and feel which will fit into the specified boundaries without cropping.
     * This will give you a suitable bitmap look and feel for rendering. This will also apply
     * caching behaviour.
     *
     * @param graphics
     * @param targetWidth
     * @param targetHeight
     * @return is always not null.
     */
    public static BitmapLookAndFeel<?> fitInside(IGraphics graphics, int targetWidth, int targetHeight) {
        // The color slot is -1 because this look and feel uses no color; the same -1 must be
        // passed to add so the key matches.
        BitmapLookAndFeel<?> res = get(LnFFitInside.class, graphics, targetWidth, targetHeight, -1);
        if (res == null) {
            // Options use version 1 and prefer both pre-rotation and quality; the width and height
            // given here are also the bounds the rasterizer scales against.
            res = new BitmapLookAndFeel<OptsFitInside>(graphics, new OptsFitInside(Scale.scaleToFitInside(targetWidth, targetHeight), 1, true, true, targetWidth, targetHeight), new LnFFitInside());
            add(LnFFitInside.class, graphics, targetWidth, targetHeight, -1, res);
        }

        return res;
    }

    /**
     * Linear scan that returns the first entry matching all five key parts, or null on a miss;
     * callers treat null as the signal to build.
     */
    private static BitmapLookAndFeel<?> get(Class<?> type, IGraphics g, int w, int h, int color) {
        synchronized (sLnfCache) {
            for (int i = 0, l = sLnfCache.size(); i < l; i++) {
                CachedLnF c = sLnfCache.get(i);
                if (c.mType == type && c.mGraphics == g && c.mWidth == w && c.mHeight == h && c.mColor == color) {
                    return c.mLnF;
                }
            }
            return null;
        }
    }

    private static void add(Class<?> type, IGraphics g, int w, int h, int color, BitmapLookAndFeel<?> lnf) {
        synchronized (sLnfCache) {
            // Re-checks under the lock, so a key already stored keeps its first instance and a
            // second add for it is dropped; the reentrant monitor lets this nested get take the
            // same lock.
            if (get(type, g, w, h, color) == null) {
                // Eviction starts once 51 entries are held: one random entry is removed before
                // adding, so the list holds 51 entries at most.
                if (sLnfCache.size() > 50) {
                    sLnfCache.remove((int) (Math.random() * sLnfCache.size()));
                }
                sLnfCache.add(new CachedLnF(type, g, w, h, color, lnf));
            }
        }
    }

    private static class OptsFitInside extends AbsLookAndFeelOptions {
        private final int mWidth;
        private final int mHeight;

        public OptsFitInside(Scale scale, int version, boolean preferPreRotate, boolean preferQuality, int width, int height) {
            super(scale, version, preferPreRotate, preferQuality);
            mWidth = width;
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }
    }

    private static class CachedLnF {
        private final Class<?> mType;
        private final IGraphics mGraphics;
        private final int mWidth;
        private final int mHeight;
        private final int mColor;
        private final BitmapLookAndFeel<?> mLnF;

        public CachedLnF(Class<?> type, IGraphics graphics, int width, int height, int color, BitmapLookAndFeel<?> lnf) {
            mColor = color;
            this.mType = type;
            mGraphics = graphics;
            mWidth = width;
            mHeight = height;
            mLnF = lnf;
        }
    }

    private static class LnFFitInside implements BitmapLookAndFeel.BitmapRasterizer<OptsFitInside> {

        @Override
        public IBitmap createBitmap(OptsFitInside opts, IBitmap input) throws OutOfMemoryError {
            // Width is checked first. For example, 800x600 into 400x400 gives factor 0.5 and
            // 400x300. The height branch runs when the width already fits or when width-based
            // scaling would still be too tall, so a 300x900 input into 400x400 gives 133x400.
            if (input.getWidth() > opts.getWidth() && (int) ((opts.getWidth() / (float) input.getWidth()) * input.getHeight()) <= opts.getHeight()) {
                float factor = opts.getWidth() / (float) input.getWidth();
                return UtilBitmap.createBitmap(input, opts.getWidth(), (int) (factor * input.getHeight()), true);
            } else if (input.getHeight() > opts.getHeight()) {
                float factor = opts.getHeight() / (float) input.getHeight();
                return UtilBitmap.createBitmap(input, (int) (factor * input.getWidth()), opts.getHeight(), true);
            } else {
                // An input that already fits both sides is returned as is, neither copied nor
                // enlarged; for example 200x100 into 400x400 stays 200x100.
                return input;
            }
        }
    }

    private abstract static class AbsLookAndFeelOptions implements BitmapLookAndFeel.LookAndFeelOptions {

        private final boolean mPreferPreRotate;
        private final boolean mPreferQuality;

        private final Scale mScale;
        /**
         * Has no getter, so unlike the other values it is left out of toString and of hashes built
         * from getters.
         */
        private final int mVersion;

        public AbsLookAndFeelOptions(Scale scale, int version, boolean preferPreRotate, boolean preferQuality) {
            mPreferPreRotate = preferPreRotate;
            mPreferQuality = preferQuality;
            mScale = scale;
            mVersion = version;
        }

        @Override
        public final boolean isPreferPreRotate() {
            return mPreferPreRotate;
        }

        @Override
        public final boolean isPreferQuality() {
            return mPreferQuality;
        }

        @Override
        public Scale getScale() {
            return mScale;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getName());
            sb.append("[");

            // Picks up every public method without type parameters whose name starts with get or
            // is, inherited ones included, so the output reads like ClassName[getHeight=400,...,]
            // with a trailing comma.
            Method[] methods = getClass().getMethods();
            // sort methods in order to make the output stable (kind of order agnostic)
            Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));

            for (Method m : methods) {
                if ((m.getTypeParameters().length > 0) || (!m.getName().startsWith("get") && !m.getName().startsWith("is"))) {
                    continue;
                }
                try {
                    Object o = m.invoke(this);
                    sb.append(m.getName());
                    sb.append("=");
                    sb.append(o);
                    sb.append(",");

                } catch (IllegalAccessException e) {
                    throw new Panic(e);
                } catch (InvocationTargetException e) {
                    throw new Panic(e);
                }
            }

            sb.append("]");

            return sb.toString();
        }

    }
}
