package de.brilaro.core.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers: emptiness checks, joining and splitting, and UTF-8 text files.
 */
public final class UtilText {
    private UtilText() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True for null, "" and a string of white space only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static String join(Iterable<?> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object part : parts) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(part);
        }
        return sb.toString();
    }

    public static String join(Iterable<?> parts, char separator) {
        return join(parts, String.valueOf(separator));
    }

    public static String join(String[] parts, char separator) {
        return join(java.util.Arrays.asList(parts), String.valueOf(separator));
    }

    /** The pieces of s between the separators, without empty ones. */
    public static String[] split(String s, char separator) {
        return split(s, separator, false);
    }

    /**
     * The pieces of s between the separators; keepEmpty keeps the empty ones too (so "a,,b" gives
     * "a", "", "b" and a trailing separator gives a last empty piece).
     */
    public static String[] split(String s, char separator, boolean keepEmpty) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                String part = s.substring(start, i);
                if (keepEmpty || !part.isEmpty()) {
                    parts.add(part);
                }
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * s without the characters that an XML 1.0 document can't hold (control characters other than
     * tab, line feed and carriage return, unpaired surrogates, U+FFFE and U+FFFF).
     */
    public static String sanitize(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
                sb.append(c).append(s.charAt(++i));
            } else if (c == '\t' || c == '\n' || c == '\r'
                    || (c >= 0x20 && c < 0xD800) || (c > 0xDFFF && c < 0xFFFE)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The UTF-8 bytes of s. */
    public static byte[] asBytesUTFCustom(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static InputStream asInputStream(String s, String charsetName) throws UnsupportedEncodingException {
        return new ByteArrayInputStream(s.getBytes(charsetName));
    }

    /** A date format of the given pattern in the user's locale. */
    public static SimpleDateFormat createSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /** The whole stream as UTF-8 text; the stream stays open. */
    public static String readUTF(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String readUTF(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readUTF(in);
        }
    }

    /** Replaces the file's content with text as UTF-8. */
    public static void writeUTF(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
