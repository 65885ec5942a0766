package de.brilaro.core.codec.binary;

/**
 * Base64 with the flags of android.util.Base64 (DEFAULT 0, NO_PADDING 1, NO_WRAP 2, CRLF 4,
 * URL_SAFE 8, NO_CLOSE 16), which does the work.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
