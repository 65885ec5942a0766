package de.brilaro.android_native.vut_jni;

import de.brilaro.android_native.vutLoader;
import de.brilaro.android_native.wdyJniLoader;
import de.brilaro.android_native.wdyVutJavaLoader;
import de.brilaro.sohandler.SoContext;

/**
 * Loads the native libraries this module depends on, followed by its own JNI library.
 */
public class PlatformLoader {

    static {
        // Dependencies load before the module's own JNI library so its native symbols resolve at
        // load time.
        vutLoader.load();

        wdyJniLoader.load();

        wdyVutJavaLoader.load();

        SoContext.loadJNI("wdyvut_jni");
    }

    /**
     * Empty on purpose: calling it only triggers the static loading block.
     */
    public static void init() {

    }
}
