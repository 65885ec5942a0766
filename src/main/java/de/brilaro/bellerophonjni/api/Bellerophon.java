/*
 * Native-backed text engine bound to the OutputContext given at construction, which lays out,
 * renders and measures text using a TextFormat. Its native object is created in the constructor
 * and released by close.
 */
package de.brilaro.bellerophonjni.api;

import de.brilaro.jni.JNIObject;

import java.io.Closeable;

public class Bellerophon extends JNIObject implements Closeable {
    public native void create(final OutputContext outputContext);
    
    public Bellerophon(final OutputContext outputContext) {
    	create(outputContext);
    }
    
    /**
     * close runs again here even after an explicit close, so the native close has to accept being
     * called twice.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    public native void layout(final String text, final TextFormat textFormat, final double[] size, final BlockLayoutProperties properties);

    public native void render(final double x, final double y, final String text, final TextFormat textFormat);

    public native double[] measure(final String text, final TextFormat textFormat);
    
    @Override
    public native void close();        

}
