package de.brilaro.io_binding;

import de.brilaro.jni.JNIObject;

import java.io.OutputStream;

/**
 * Binds a java output stream to a native output
 */
public class NativeOutput extends JNIObject implements AutoCloseable {
    public NativeOutput(OutputStream out) {
        // By default closing this output also closes the given stream.
        this(out, true);
    }

    static {
        NativeInput.init();
    }

    public NativeOutput(OutputStream out, boolean closeWithClose) {
        // Whether the Java stream is closed together with this object is fixed at construction.
        createNative(out, closeWithClose);
    }

    native long createNative(OutputStream out, boolean closeWithClose);

    @Override
    protected void finalize() throws Throwable {
        try {
            // Frees the native object when the caller forgot to close it.
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Native internal method, don't touch or use
     */
    public synchronized native long getSharedPtr();

    @Override
    public native void close();
}
