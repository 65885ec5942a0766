package com.brilaro.wdg;

import java.io.File;
import java.util.List;

/**
 * The runtime that the graphics run in: its directories and screens. The one instance is the
 * platform's implementation, which the application initialises at start.
 */
public abstract class RuntimeContext {

    public enum VM {
        ANDROID,
        JVM
    }

    /**
     * A display: its index, its density (pixels per dip), its size and whether it is a secondary
     * display.
     */
    public static class Screen {
        private final int mIndex;
        private final float mDensity;
        private final Scalar<Scalar.UnitLength> mWidth;
        private final Scalar<Scalar.UnitLength> mHeight;
        private final boolean mSecondary;

        public Screen(int index, float density, Scalar<Scalar.UnitLength> width, Scalar<Scalar.UnitLength> height, boolean secondary) {
            mIndex = index;
            mDensity = density;
            mWidth = width;
            mHeight = height;
            mSecondary = secondary;
        }

        public int getIndex() {
            return mIndex;
        }

        public float getDensity() {
            return mDensity;
        }

        public Scalar<Scalar.UnitLength> getWidth() {
            return mWidth;
        }

        public Scalar<Scalar.UnitLength> getHeight() {
            return mHeight;
        }

        public boolean isSecondary() {
            return mSecondary;
        }

        /**
         * Device independent pixels to pixels of this screen, rounded.
         */
        public int dipToPix(float dip) {
            return Math.round(dip * mDensity);
        }
    }

    private static final String ANDROID_CONTEXT = "de.brilaro.wdg.android.AndroidRuntimeContext";
    private static RuntimeContext sInstance;

    /**
     * The Android runtime context, created on first use.
     */
    public static synchronized RuntimeContext getInstance() {
        if (sInstance == null) {
            try {
                sInstance = (RuntimeContext) Class.forName(ANDROID_CONTEXT).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no runtime context available", e);
            }
        }
        return sInstance;
    }

    /**
     * ANDROID on an Android runtime (Dalvik or ART), else JVM.
     */
    public static VM getVirtualMachine() {
        String vm = String.valueOf(System.getProperty("java.vm.name"));
        return vm.contains("Dalvik") || vm.contains("ART") ? VM.ANDROID : VM.JVM;
    }

    public abstract File getPrivateDirectory();

    public abstract File getCacheDirectory();

    public abstract List<Screen> getScreens();
}
