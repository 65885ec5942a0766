package com.brilaro.wdg;

import java.nio.ByteBuffer;

/**
 * Native memory access of the graphics library: addresses of direct buffers, buffers over native
 * addresses, copies between buffers and the device's physical memory size.
 */
public class MemoryManager {

    private MemoryManager() {
    }

    /**
     * The native address of a direct buffer.
     */
    public static native long getAddress(ByteBuffer buffer);

    /**
     * A direct buffer over the given number of bytes of native memory at the given address.
     */
    public static native ByteBuffer getByteBufferFromAddress(long address, int size);

    /**
     * The physical memory of the device in bytes.
     */
    public static native long getPhysicalMemorySize();

    /**
     * Copies length bytes from src at srcOffset to dst at dstOffset; the buffers' positions are
     * not used or changed.
     */
    public static void memcpy(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int length) {
        ByteBuffer s = src.duplicate();
        s.clear().position(srcOffset).limit(srcOffset + length);
        ByteBuffer d = dst.duplicate();
        d.clear().position(dstOffset);
        d.put(s);
    }
}
