package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libwdyImageCache.so once.
 */
public class wdyImageCacheLoader {
    static {
        SoContext.loadJNI("libwdyImageCache.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
