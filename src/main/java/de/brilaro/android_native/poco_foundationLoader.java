package de.brilaro.android_native;

import de.brilaro.sohandler.SoContext;

/**
 * Loads the native library libpoco_foundation.so once.
 */
public class poco_foundationLoader {
    static {
        SoContext.loadJNI("libpoco_foundation.so");
    }

    /**
     * Calling it runs the static block above once.
     */
    public static void load() {
    }
}
