package de.brilaro.bellerophonjni.api;

import android.graphics.Bitmap;

public class ImageOutputContext extends OutputContext {
    static {
        StaticInit.load();
    }

    private native void create(final double width, final double height, final double dpi, final Object colorFormat);

    public enum ColorFormat {
        ALPHA, RGBA
    }

    /**
     * Integer size at a dpi of 1.0.
     */
    public ImageOutputContext(int width, int height, ColorFormat pixelFormat) {
        this(width, height, 1.0, pixelFormat);
    }

    public ImageOutputContext(double width, double height, double dpi, ColorFormat pixelFormat) {
        create(width, height, dpi, pixelFormat);
    }

    public ImageOutputContext(double width, double height, double dpi, Bitmap.Config format) {
        this(width, height, dpi, mapAndroidConfig(format));
    }

    /**
     * Only ARGB_8888 and ALPHA_8 are supported; any other config throws IllegalArgumentException.
     */
    private static ColorFormat mapAndroidConfig(Bitmap.Config format) {
        switch (format) {
            case ARGB_8888:
                return ColorFormat.RGBA;
            case ALPHA_8:
                return ColorFormat.ALPHA;
        }

        throw new IllegalArgumentException("cannot map Bitmap.config " + format.name());
    }

    /**
     * Produces a bitmap from the context's native pixel data.
     */
    public native Bitmap createBitmap();

    /**
     * After closing, the graphics context may not be used anymore. The context is also closed
     * on finalization, but closing it explicitly releases the native resources right away.
     */
    @Override
    public void close() {
        destroy();
    }
}
