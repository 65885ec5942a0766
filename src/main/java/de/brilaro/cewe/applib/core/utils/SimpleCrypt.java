package de.brilaro.cewe.applib.core.utils;

/**
 * Decryption of build tokens (strings the build hides in its resources). This build holds no
 * decoder for them: every decryption fails as it does with a wrong key, so the callers take
 * their own way for a token that can't be read.
 */
public final class SimpleCrypt {

    /** A decryption failure, such as a wrong key gives. */
    public static class CryptException extends RuntimeException {
        public CryptException(String message) {
            super(message);
        }
    }

    /** The key that a secret makes. */
    public static final class Key {
        private final byte[] mSecret;

        private Key(byte[] secret) {
            mSecret = secret.clone();
        }

        int length() {
            return mSecret.length;
        }
    }

    private SimpleCrypt() {
    }

    public static Key makeKey(byte[] secret) {
        return new Key(secret);
    }

    /**
     * The plain bytes of Base64 cipher text; here it always fails with a CryptException, as with a
     * key that does not fit.
     */
    public static byte[] decryptString64(Key key, String cipherText64) {
        throw new CryptException("cannot decrypt " + (cipherText64 == null ? 0 : cipherText64.length())
                + " characters with a key of " + key.length() + " bytes: wrong key");
    }
}
