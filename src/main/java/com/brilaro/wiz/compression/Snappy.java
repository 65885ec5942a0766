package com.brilaro.wiz.compression;

import java.io.IOException;

/**
 * Snappy block compression for the nodes of a pack, done by the served org.xerial.snappy.
 */
public final class Snappy {
    private static final Snappy INSTANCE = new Snappy();

    private Snappy() {
    }

    public static Snappy getSnappy() {
        return INSTANCE;
    }

    public int getMaxCompressedLength(int length) {
        return org.xerial.snappy.Snappy.maxCompressedLength(length);
    }

    /** Returns the compressed length. */
    public int compress(byte[] src, int off, int len, byte[] dst, int dstOff) throws IOException {
        return org.xerial.snappy.Snappy.compress(src, off, len, dst, dstOff);
    }

    /** Returns the uncompressed length. */
    public int uncompress(byte[] src, int off, int len, byte[] dst, int dstOff) throws IOException {
        return org.xerial.snappy.Snappy.uncompress(src, off, len, dst, dstOff);
    }

    public byte[] uncompress(byte[] src, int off, int len) throws IOException {
        byte[] dst = new byte[org.xerial.snappy.Snappy.uncompressedLength(src, off, len)];
        org.xerial.snappy.Snappy.uncompress(src, off, len, dst, 0);
        return dst;
    }
}
