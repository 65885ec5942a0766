/*
 * Stand-in for the ink engine's buffer helpers (the engine is not available here): direct float
 * buffers in native byte order, as the engine hands its paths over.
 */
package com.renreria.ink.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Utils {
    private Utils() {
    }

    public static FloatBuffer createNativeFloatBufferBySize(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * A copy of size floats of the source from the offset.
     */
    public static FloatBuffer createNativeFloatBuffer(FloatBuffer source, int offset, int size) {
        FloatBuffer copy = createNativeFloatBufferBySize(size);
        for (int i = 0; i < size; i++) {
            copy.put(i, source.get(offset + i));
        }
        return copy;
    }
}
