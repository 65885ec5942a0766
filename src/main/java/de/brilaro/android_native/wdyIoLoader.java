package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libwdyIo.so once.
 */
public class wdyIoLoader {
    static {
        SoContext.loadJNI("libwdyIo.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
