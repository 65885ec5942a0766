package de.brilaro.c;

import java.io.File;

/**
 * Install the basic layer for C tracing into a file
 *
 */
public class Tracer {
    static void load() {
        // The loads run in this order, "backtrace" before "backtrace-lib", since the second
        // library may depend on symbols from the first.
        System.loadLibrary("backtrace");
        System.loadLibrary("backtrace-lib");
    }

    /**
     * Loads the native libraries on every call. Returns whatever the native installer reports. A
     * null file throws before anything is installed.
     */
    public static boolean setup(File out, int... uidsWithTraceOption) {
        load();
        return installTracer(out.getAbsolutePath(), uidsWithTraceOption);
    }

    static native boolean installTracer(String out, int[] uidsWithTraceOption);

}
