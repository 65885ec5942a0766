/*
 * Wraps Skein512 as a MessageDigest giving 64-byte digests. A single byte is copied into a
 * one-byte buffer and sent through the array overload. Reset replaces the instance with a new one
 * rather than clearing it.
 */
package std.hash;

import java.security.MessageDigest;

import std.Panic;

/** Skein hash function as MessageDigest provider
  */
public class MessageDigestSkein512 extends MessageDigest {
    private Skein512 instance;
    public MessageDigestSkein512() {super("Skein-512-512");  instance=new Skein512();}

    /** single-byte buffer for the byte overload */
    private final byte[] b=new byte[1];
    @Override protected void engineUpdate(byte input) { b[0]=input; engineUpdate(b,0,1);}
    @Override protected void engineUpdate(byte[] input, int offset, int len) {
        // The array update takes only the array and a length, so any nonzero offset raises Panic.
        if(offset!=0)throw new Panic("not implemented");
        instance.update(input, len);
    }

    @Override
    protected byte[] engineDigest() {
        // The buffer handed to finalize is sized from engineGetDigestLength, which is 64 bytes.
        byte[]result=new byte[engineGetDigestLength()];
        instance.finalize(result);
        return result;
    }

    @Override protected void engineReset() {instance=new Skein512();}
    @Override protected int engineGetDigestLength() {return 64;}

}
