package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libwdyImageDecoder.so once.
 */
public class wdyImageDecoderLoader {
    static {
        SoContext.loadJNI("libwdyImageDecoder.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
