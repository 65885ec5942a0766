package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libwdyNdkSupport.so once.
 */
public class wdyNdkSupportLoader {
    static {
        SoContext.loadJNI("libwdyNdkSupport.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
