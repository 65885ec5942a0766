package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libwdyBellerophon.so once.
 */
public class wdyBellerophonLoader {
    static {
        SoContext.loadJNI("libwdyBellerophon.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
