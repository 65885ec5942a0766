package io;

/**
 * Base64 in the URL- and file-name-safe alphabet ('-' and '_' for '+' and '/'), so that encoded
 * names can serve as file names.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getUrlEncoder().encodeToString(data);
    }

    /** @throws IllegalArgumentException if text is not Base64 of this alphabet */
    public static byte[] decode(String text) {
        return java.util.Base64.getUrlDecoder().decode(text);
    }
}
