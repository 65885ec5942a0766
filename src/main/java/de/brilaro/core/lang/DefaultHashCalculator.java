/*
 * Feeds values into a MessageDigest and renders the finished digest as lowercase hex. Primitives
 * become fixed-width big-endian bytes through Bits, strings go through UtilText, and Hashable
 * values hash themselves back into this same instance. Reading getHash completes and resets the
 * digest, so the calculator can be reused afterwards.
 */
package de.brilaro.core.lang;

import de.brilaro.core.text.UtilText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * The default implementation of a {@link de.brilaro.core.lang.HashCalculator}.
 *
 */
public final class DefaultHashCalculator implements HashCalculator {

    private final MessageDigest digest;
    private final byte[] _true = new byte[]{1};
    private final byte[] _false = new byte[]{0};

    public DefaultHashCalculator(String hashAlgorithmName) {
        try {
            // An unknown algorithm name is rethrown unchecked, so the constructor declares no
            // checked exception.
            digest = MessageDigest.getInstance(hashAlgorithmName);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void update(String val) {
        // Null strings, like the null boxed values, hashables, collections and elements below, add
        // nothing, so passing null hashes the same as skipping the call.
        if (val != null) {
            digest.update(UtilText.asBytesUTFCustom(val));
        }
    }

    @Override
    public void update(long val) {
        digest.update(Bits.getBytes(val));
    }

    @Override
    public void update(int val) {
        digest.update(Bits.getBytes(val));
    }

    @Override
    public void update(float val) {
        // Raw bits keep distinct NaN payloads distinct; a float then goes in as four bytes and a
        // double below as eight.
        update(Float.floatToRawIntBits(val));
    }

    @Override
    public void update(double val) {
        update(Double.doubleToRawLongBits(val));
    }

    @Override
    public void update(boolean val) {
        // A boolean adds a single byte, 1 for true and 0 for false.
        digest.update(val ? _true : _false);
    }

    public void reset() {
        digest.reset();
    }

    @Override
    public void update(Boolean val) {
        if (val != null) {
            update(val.booleanValue());
        }
    }

    @Override
    public void update(Float val) {
        if (val != null) {
            update(val.floatValue());
        }
    }

    public void update(byte[] bytes, int start, int stop) {
        if (bytes != null) {
            // MessageDigest.update takes an offset and a length, so stop counts bytes from start.
            digest.update(bytes, start, stop);
        }
    }

    @Override
    public String getHash() {
        byte[] result = digest.digest();
        StringBuilder hexHash = new StringBuilder();
        for (int i = 0; i < result.length; i++) {
            // Masking makes the byte unsigned and the zero pad keeps two digits per byte, e.g.
            // 0x0A gives "a", then "0a"; an MD5 digest yields 32 characters.
            String hex = Integer.toHexString(0xFF & result[i]);
            if (hex.length() == 1) {
                hexHash.append('0');
            }
            hexHash.append(hex);
        }
        return hexHash.toString();
    }

    @Override
    public void update(Hashable hashable) {
        if (hashable != null) {
            hashable.hash(this);
        }
    }

    @Override
    public void update(Collection<? extends Hashable> collection) {
        if (collection != null) {
            for (Hashable hashable : collection) {
                if (hashable != null) {
                    hashable.hash(this);
                }
            }
        }
    }
}
