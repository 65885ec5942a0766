/*
 * Loading this class loads the JNI, IO and IO-JNI native libraries once; init() exists only to
 * trigger that.
 */
package de.brilaro.io_binding;

import de.brilaro.android_native.wdyIoLoader;
import de.brilaro.android_native.wdyJniLoader;
import de.brilaro.sohandler.SoContext;

/**
 * Forces all libraries properly initialized
 */
public class Loader {
    static {
        wdyJniLoader.load();
        wdyIoLoader.load();
        SoContext.loadJNI("libwdyIoJni.so");
    }

    public static void init(){
        
    }
}
