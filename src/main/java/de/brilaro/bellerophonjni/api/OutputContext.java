/*
 * Abstract base for native drawing targets: its static block loads the native libraries before any
 * native method can run. Subclasses create the native object, and their close implementations call
 * destroy. Finalization calls close, so every subclass's close has to cope with running on an
 * already closed context.
 */
package de.brilaro.bellerophonjni.api;

import android.graphics.Matrix;

import de.brilaro.jni.JNIObject;

import java.io.Closeable;

public abstract class OutputContext extends JNIObject implements Closeable {
    static {
        StaticInit.load();
    }

    protected OutputContext() {
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    protected native void destroy();

    public native Matrix getMatrix();

    public native void setMatrix(Matrix matrix);

    public native void setMatrixd(double[] matrix);

    public native void fillRect(final double[] rect, final float[] color);

    public native void strokeRect(final double[] rect, final float[] color, final double width);

    public native double width();

    public native double height();
}
