package de.brilaro.android_native.vut_jni;

/**
 * Loads the native libraries by initializing {@link PlatformLoader} through reflection.
 */
public class Loader {

    static {
        // Reflection keeps this class free of a compile-time dependency on PlatformLoader; any
        // lookup or invocation failure aborts class initialization.
        try {
            Class c = Class.forName("de.brilaro.android_native.vut_jni.PlatformLoader");
            c.getMethod("init").invoke(c);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Empty on purpose: calling it only forces the static initializer above to run once.
     */
    public static void init() {

    }
}
