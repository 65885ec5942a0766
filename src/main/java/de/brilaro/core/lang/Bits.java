/*
 * Converts longs and ints to and from big-endian byte arrays, most significant byte first, as
 * java.io data streams do. The allocating getBytes overloads delegate to the offset-taking
 * writers, and getLong reads back exactly what the long writer produces.
 */
package de.brilaro.core.lang;

/**
 *
 * Uses the standard format Big Endian (as in Java Stream IO).
 *
 */
public class Bits {

    public static byte[] getBytes(long val) {
        byte[] data = new byte[8];
        getBytesBE(val, data, 0);
        return data;
    }

    /**
     * Writes eight bytes into data[i..i+7], so the caller must leave that much room or get an
     * ArrayIndexOutOfBoundsException. Each unsigned shift brings one byte to the low end and the
     * cast keeps it, e.g. 0x0102030405060708L yields 01,02,...,08.
     */
    public static void getBytesBE(long val, byte[] data, int i) {
        data[i + 0] = (byte) (val >>> 56);
        data[i + 1] = (byte) (val >>> 48);
        data[i + 2] = (byte) (val >>> 40);
        data[i + 3] = (byte) (val >>> 32);
        data[i + 4] = (byte) (val >>> 24);
        data[i + 5] = (byte) (val >>> 16);
        data[i + 6] = (byte) (val >>> 8);
        data[i + 7] = (byte) (val >>> 0);
    }

    public static long getLong(byte[] data) {
        return getLongBE(data, 0);
    }

    /**
     * Reads the eight bytes starting at index i, the first one becoming the most significant.
     */
    public static long getLongBE(byte[] data, int i) {
        return getLong(data[i], data[i + 1], data[i + 2], data[i + 3], data[i + 4], data[i + 5], data[i + 6], data[i + 7]);
    }

    public static byte[] getBytes(int val) {
        byte[] data = new byte[4];
        getBytesBE(val, data, 0);
        return data;
    }

    public static void getBytesBE(int val, byte[] data, int i) {
        data[i + 0] = (byte) (val >>> 24);
        data[i + 1] = (byte) (val >>> 16);
        data[i + 2] = (byte) (val >>> 8);
        data[i + 3] = (byte) (val >>> 0);
    }

    static long getLong(byte b7, byte b6, byte b5, byte b4,
                        byte b3, byte b2, byte b1, byte b0) {
        // Masking with 0xFF stops sign extension: a byte of -1 would otherwise widen to all ones
        // and smear them over the higher bytes after the shift.
        return ((((long) b7 & 0xFF) << 56) |
                (((long) b6 & 0xFF) << 48) |
                (((long) b5 & 0xFF) << 40) |
                (((long) b4 & 0xFF) << 32) |
                (((long) b3 & 0xFF) << 24) |
                (((long) b2 & 0xFF) << 16) |
                (((long) b1 & 0xFF) << 8) |
                (((long) b0 & 0xFF) << 0));
    }

}
