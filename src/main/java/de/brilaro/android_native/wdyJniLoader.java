package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libwdyJni.so once.
 */
public class wdyJniLoader {
    static {
        SoContext.loadJNI("libwdyJni.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
