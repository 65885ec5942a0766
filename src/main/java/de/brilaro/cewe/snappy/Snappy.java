/*
 * Exposes native encode and decode routines over byte-array ranges. Loading the class runs
 * Seq.touch() and the native _init, and the empty touch() exists to force that loading.
 */
package de.brilaro.cewe.snappy;

import go.Seq;

public abstract class Snappy {
    private Snappy() {
    }

    public static void touch() {}

    private static native void _init();

    static {
        Seq.touch();
        _init();
    }

    public static native int decode1(byte[] src, int src_offset, int src_len, byte[] dst, int dst_offset) throws Exception;

    public static native byte[] decode2(byte[] src, int src_offset, int src_len) throws Exception;

    public static native int encode1(byte[] src, int src_offset, int src_len, byte[] dst, int dst_offset) throws Exception;
}
