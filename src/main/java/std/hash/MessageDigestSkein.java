/*
 * Exposes one Skein instance, built with 256-bit state and 256-bit output, as a MessageDigest,
 * forwarding update, final and reset calls to it.
 */
package std.hash;

import java.security.MessageDigest;

public class MessageDigestSkein extends MessageDigest {
    private Skein skein=new Skein(256,256);

    public MessageDigestSkein() {super("Skein-256-256");}

    @Override protected void engineUpdate(byte input) {skein.update(input);}
    @Override protected void engineUpdate(byte[] input, int offset, int len) {skein.update(input,offset,len);}
    @Override protected byte[] engineDigest() {return skein.doFinal();}
    @Override protected void engineReset() {skein.reset();}
    /**
     * Reports 32 bytes, matching the 256-bit output.
     */
    @Override protected int engineGetDigestLength() {return 32;}

}
