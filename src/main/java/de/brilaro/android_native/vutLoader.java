package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libvut.so once.
 */
public class vutLoader {
    static {
        SoContext.loadJNI("libvut.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
