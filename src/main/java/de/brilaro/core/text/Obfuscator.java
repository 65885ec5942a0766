package de.brilaro.core.text;

/**
 * Makes values that may hold personal or secret data (URLs with tokens, cart properties) safe to
 * log: only a short head of the text stays readable.
 */
public final class Obfuscator {
    private Obfuscator() {
    }

    /** The first quarter (at most 8 characters) of s, then one '*' per hidden character. */
    public static String obfuscateString(String s) {
        if (s == null) {
            return "null";
        }
        int keep = Math.min(8, s.length() / 4);
        StringBuilder sb = new StringBuilder(s.length());
        sb.append(s, 0, keep);
        for (int i = keep; i < s.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
