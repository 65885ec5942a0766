package com.brilaro.wdg;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Memory layouts of bitmap pixels. PM_ formats are premultiplied, RGBA_8888 and BGRA_8888 are not;
 * N32 is the native 32 bit format and N8 the native one-channel (alpha) format.
 */
public enum PixelFormat {
    N32(32),
    PM_RGBA_8888(32),
    PM_BGRA_8888(32),
    RGBA_8888(32),
    BGRA_8888(32),
    GRAY8(8),
    N8(8);

    /**
     * Every format.
     */
    public static final Set<PixelFormat> ALL = Collections.unmodifiableSet(EnumSet.allOf(PixelFormat.class));

    /**
     * The premultiplied 32 bit formats in both byte orders.
     */
    public static final Set<PixelFormat> DEFAULT_BI_ENDIAN = Collections.unmodifiableSet(EnumSet.of(PM_RGBA_8888, PM_BGRA_8888));

    private final int mBitsPerPixel;

    PixelFormat(int bitsPerPixel) {
        mBitsPerPixel = bitsPerPixel;
    }

    public int getBitsPerPixel() {
        return mBitsPerPixel;
    }
}
