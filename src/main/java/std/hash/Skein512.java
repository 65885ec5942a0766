package std.hash;

/**
 * Skein-512-512: 512-bit state, 64-byte digest.
 */
public class Skein512 {
    private final Skein mSkein = new Skein(512, 512);

    /** Hashes the first len bytes of in. */
    public void update(byte[] in, int len) {
        mSkein.update(in, 0, len);
    }

    /** Writes the 64-byte digest into result. */
    public void finalize(byte[] result) {
        byte[] digest = mSkein.doFinal();
        System.arraycopy(digest, 0, result, 0, Math.min(digest.length, result.length));
    }
}
