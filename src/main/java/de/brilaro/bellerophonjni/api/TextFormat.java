/*
 * Native text style handed to Bellerophon's layout, render and measure. Setters forward to the
 * native object created in the constructor, and setFonts takes a FontChain such as the one
 * FontDatabase.createFontChainFor returns.
 */
package de.brilaro.bellerophonjni.api;

import de.brilaro.jni.JNIObject;

import java.io.Closeable;

public class TextFormat extends JNIObject implements Closeable {
    static {
        StaticInit.load();
    }

    public TextFormat() {
    	create();
    }

    /**
     * Finalization calls close again even after an explicit close, so the native close runs twice
     * in that case.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    private native void create();
    
    @Override
    public native void close();

    public native void setSize(final double percentOfWidth);

    public native void setStrokeWidth(final float percentOfSize);

    public native void setStrokeColor(final float[] rgba);

    public native void setFillColor(final float[] rgba);

    public native void setFonts(FontChain fc);

}
