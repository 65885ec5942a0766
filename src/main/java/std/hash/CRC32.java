/*
 * Adapts java.util.zip.CRC32 to the MessageDigest API so CRC-32 is computed through the usual
 * digest calls; reset and both update forms pass straight to the wrapped checksum.
 */
package std.hash;

import java.security.MessageDigest;

public class CRC32 extends MessageDigest {
    java.util.zip.CRC32 crc=new java.util.zip.CRC32();
    public CRC32() {super("CRC32");}
    @Override protected void engineReset() {crc.reset();}
    @Override protected void engineUpdate(byte input) {crc.update(input);}
    @Override protected void engineUpdate(byte[] input, int offset, int len) {crc.update(input,offset,len);}

    @Override
    protected byte[] engineDigest() {
        long l=crc.getValue();
        // Emits the 32-bit checksum big-endian, most significant byte first; for example
        // 0x12345678 becomes bytes 12 34 56 78.
        return new byte[]{
                (byte)((l& 0xffffffff_ff000000L) >> (3*8)),
                (byte)((l& 0x00000000_00ff0000L) >> (2*8)),
                (byte)((l& 0x00000000_0000ff00L) >> (1*8)),
                (byte)((l& 0x00000000_000000ffL) >> (0*8)),
        };
    }
}//class
