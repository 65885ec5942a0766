// Stand-in for the Go snappy library behind de.brilaro.cewe.snappy.Snappy (a gomobile binding
// whose native library is not available): the same block format, done by the served
// org.xerial.snappy.
package de.brilaro.cewe.snappy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "de.brilaro.cewe.snappy.Snappy")
public class ShadowSnappy {
    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static int decode1(byte[] src, int src_offset, int src_len, byte[] dst, int dst_offset) throws Exception {
        return org.xerial.snappy.Snappy.uncompress(src, src_offset, src_len, dst, dst_offset);
    }

    @Implementation
    protected static byte[] decode2(byte[] src, int src_offset, int src_len) throws Exception {
        byte[] dst = new byte[org.xerial.snappy.Snappy.uncompressedLength(src, src_offset, src_len)];
        org.xerial.snappy.Snappy.uncompress(src, src_offset, src_len, dst, 0);
        return dst;
    }

    @Implementation
    protected static int encode1(byte[] src, int src_offset, int src_len, byte[] dst, int dst_offset) throws Exception {
        return org.xerial.snappy.Snappy.compress(src, src_offset, src_len, dst, dst_offset);
    }
}
