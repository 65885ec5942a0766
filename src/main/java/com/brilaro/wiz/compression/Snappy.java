package com.brilaro.wiz.compression;

import java.io.IOException;

/**
 * Snappy block compression for the nodes of a pack: the served org.xerial.snappy, until the
 * application installs its own codec with setSnappy.
 */
public final class Snappy {
    /** A Snappy codec. */
    public interface CompDecomp {
        /** Returns the uncompressed bytes. */
        byte[] uncompress(byte[] input, int inOffset, int inLen) throws IOException;

        /** Returns the uncompressed length. */
        int uncompress(byte[] input, int inOffset, int inLen, byte[] dst, int outOffset) throws IOException;

        int getMaxCompressedLength(int maxSourceLength);

        /** Returns the compressed length. */
        int compress(byte[] input, int inOff, int inLen, byte[] dst, int outOff) throws IOException;
    }

    private static volatile CompDecomp sSnappy = new CompDecomp() {
        @Override
        public int getMaxCompressedLength(int length) {
            return org.xerial.snappy.Snappy.maxCompressedLength(length);
        }

        @Override
        public int compress(byte[] src, int off, int len, byte[] dst, int dstOff) throws IOException {
            return org.xerial.snappy.Snappy.compress(src, off, len, dst, dstOff);
        }

        @Override
        public int uncompress(byte[] src, int off, int len, byte[] dst, int dstOff) throws IOException {
            return org.xerial.snappy.Snappy.uncompress(src, off, len, dst, dstOff);
        }

        @Override
        public byte[] uncompress(byte[] src, int off, int len) throws IOException {
            byte[] dst = new byte[org.xerial.snappy.Snappy.uncompressedLength(src, off, len)];
            org.xerial.snappy.Snappy.uncompress(src, off, len, dst, 0);
            return dst;
        }
    };

    private Snappy() {
    }

    public static CompDecomp getSnappy() {
        return sSnappy;
    }

    public static void setSnappy(CompDecomp snappy) {
        sSnappy = snappy;
    }
}
