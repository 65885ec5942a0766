package de.brilaro.bellerophonjni.api;

import de.brilaro.jni.JNIObject;

import java.io.Closeable;

/**
 * An ordered chain of fonts for the text layout: each character is set in the first font of the
 * chain that has it; fallback fonts serve only characters that the main fonts lack.
 */
public class FontChain extends JNIObject implements Closeable {
    static {
        StaticInit.load();
    }

    public FontChain() {
        create();
    }

    private native void create();

    public native void addFont(RawFont font, boolean fallback);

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
}
