package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libwdyVutJava.so once.
 */
public class wdyVutJavaLoader {
    static {
        SoContext.loadJNI("libwdyVutJava.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
