package de.brilaro.bellerophonjni.api;

import de.brilaro.jni.JNIObject;

import java.io.Closeable;

/**
 * An index of the font files in some folders by the characters they cover, for finding fallback
 * fonts; it can be saved and read again.
 */
public class FontIndex extends JNIObject implements Closeable {
    static {
        StaticInit.load();
    }

    public FontIndex() {
        create();
    }

    private native void create();

    public native void readIndex(String path);

    public native void writeIndex(String path);

    /**
     * Adds the fonts of the folders that the index does not know yet and drops the vanished ones.
     */
    public native void updateDirectories(String[] directories);

    /**
     * The parent chain followed by indexed fonts that cover the characters of the text which the
     * parent lacks.
     */
    public native FontChain prepareFontChainFor(FontChain parent, String text);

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
