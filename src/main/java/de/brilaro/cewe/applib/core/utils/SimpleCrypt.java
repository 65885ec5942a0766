package de.brilaro.cewe.applib.core.utils;

/**
 * Decryption of build tokens (strings the build hides in its resources). This build holds no
 * decoder for them: every decryption fails as it does with a wrong key (the integrity check fails
 * and the result is empty), so the callers go on with what a token that can't be read gives.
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
     * The plain bytes of Base64 cipher text; here the integrity check always fails, as with a key
     * that does not fit, and the result is empty.
     */
    public static byte[] decryptString64(Key key, String cipherText64) {
        org.slf4j.LoggerFactory.getLogger(SimpleCrypt.class).error("cannot decrypt {} characters with a key of {} bytes: wrong key",
                cipherText64 == null ? 0 : cipherText64.length(), key.length());
        return new byte[0];
    }
}
