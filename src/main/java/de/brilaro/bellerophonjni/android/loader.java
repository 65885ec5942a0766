/*
 * Its static block loads the native libraries, the C++ runtime first and the JNI bridge last;
 * load() exists only to trigger that block.
 */
package de.brilaro.bellerophonjni.android;

import de.brilaro.android_native.wdyBellerophonLoader;
import de.brilaro.android_native.wdyNdkSupportLoader;
import de.brilaro.sohandler.SoContext;

public class loader {
    static {
        SoContext.loadJNI("libc++_shared.so");
        wdyNdkSupportLoader.load();
        wdyBellerophonLoader.load();
        SoContext.loadJNI("libwdyBellerophonJni.so");
    }

    public static void load() {

    }
}
