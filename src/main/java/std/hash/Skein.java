package std.hash;

import org.bouncycastle.crypto.digests.SkeinDigest;

/**
 * Skein hash of a given state and output size in bits; the work is done by BouncyCastle's
 * SkeinDigest.
 */
public class Skein {
    private final SkeinDigest mDigest;

    public Skein(int stateBits, int outputBits) {
        mDigest = new SkeinDigest(stateBits, outputBits);
    }

    public void update(byte b) {
        mDigest.update(b);
    }

    public void update(byte[] in, int offset, int len) {
        mDigest.update(in, offset, len);
    }

    /** The digest of all input so far; the state starts over. */
    public byte[] doFinal() {
        byte[] out = new byte[mDigest.getDigestSize()];
        mDigest.doFinal(out, 0);
        return out;
    }

    public void reset() {
        mDigest.reset();
    }
}
