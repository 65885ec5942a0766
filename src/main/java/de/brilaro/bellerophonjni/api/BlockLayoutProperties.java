/*
 * Native-backed set of block layout options that is handed to Bellerophon.layout. The constructor
 * creates the native object and each setter forwards its values to it unchanged. Alignment values
 * are passed to the native side as enum objects.
 */
package de.brilaro.bellerophonjni.api;

import de.brilaro.jni.JNIObject;

import java.io.Closeable;

public class BlockLayoutProperties extends JNIObject implements Closeable {
    public enum Alignment {
        START, CENTER, END;
    }

    private native void create();

    public BlockLayoutProperties() {
    	create();
    }
    
    /**
     * Finalization closes the native object again even if close was already called, so close is
     * called a second time in that case.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }


    @Override
    public native void close();

    public native void setHorizontalAlignment(Alignment align);
    
    public native void setVerticalAlignment(Alignment align);
    
    public native void setAutoFitTextSizes(double min, double max);

    public native void setAutoFitSize(boolean useMaxSizeAndScale);
    
    public native void setEqualizeLineLength(boolean equalize);

    public native void setMargin(double left, double right, double top, double bottom);

    public native void setRelativeMargin(double left, double right, double top, double bottom);

}
