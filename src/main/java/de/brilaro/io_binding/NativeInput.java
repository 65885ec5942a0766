/*
 * Java handle owning a native input, built either over a NativeInputDelegate (InputStreams are
 * wrapped in InputStreamDelegate) or directly over a MemBuffer. Code elsewhere checks and passes
 * the native object through getSharedPtr. The static block initialises Loader by reflection, so
 * the IO libraries are loaded before any constructor runs, and other IO classes call init() to
 * trigger it.
 */
package de.brilaro.io_binding;

import de.brilaro.jni.JNIObject;

import java.io.Closeable;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Java handle for a native input stream.
 */
public class NativeInput extends JNIObject implements Closeable {

    public NativeInput(NativeInputDelegate d) {
        createNative(d);
    }

    /**
     * Passes ownership to the delegate, unlike the two-argument form called with close set to
     * false.
     */
    public NativeInput(InputStream inputStream) {
        this(new InputStreamDelegate(inputStream, true));
    }

    public NativeInput(InputStream inputStream, boolean close) {
        this(new InputStreamDelegate(inputStream, close));
    }

    public NativeInput(MemBuffer memBuffer) {
        createNativeMemBuffer(memBuffer);
    }

    private native long createNative(NativeInputDelegate nativeInputDelegate);

    private native long createNativeMemBuffer(MemBuffer memBuffer);

    /**
     * Native internal method, don't touch or use
     */
    public synchronized native long getSharedPtr();

    /**
     * Rethrows any failure from close as an unchecked RuntimeException so callers need no try
     * block.
     */
    public synchronized void release() {
        try {
            close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static {
        //load the loader
        try {
            // Calling Loader.init through reflection runs Loader's static block; any reflective
            // failure aborts this class's initialisation.
            Class<?> cls = Class.forName("de.brilaro.io_binding.Loader");
                Method m = cls.getMethod("init");
                m.invoke(cls);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void init(){} //just triggers the static block, if needed

    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }

    }

    public native void close();
}
