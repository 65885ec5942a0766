/*
 * Digests files, streams, byte arrays or strings with a named MessageDigest algorithm and returns
 * the digest as lowercase hex; also combines object hash codes. Every digest path ends in the same
 * hex conversion, and any failure, an unknown algorithm name included, is rethrown as a
 * RuntimeException that wraps the cause.
 */
package de.brilaro.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.CRC32;

public class UtilHash {
    private static final ThreadLocal<MessageDigest> md5Digest = new ThreadLocal<MessageDigest>();
    private static final ThreadLocal<CRC32> crc32 = new ThreadLocal<CRC32>();

    /**
     * Each byte is masked to 0..255 and written as two hex digits: 0x0A becomes "0a" after padding
     * and -1 becomes "ff". The string is therefore twice as long as the digest.
     */
    private static String getHashSumFromDigest(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            String h = Integer.toHexString(0xFF & digest[i]);
            if (h.length() == 1) {
                sb.append('0');
            }
            sb.append(h);
        }
        return sb.toString();
    }


    public static String getHashSum(File src, String hashSum) {
        try {
            FileInputStream in = new FileInputStream(src);
            try {
                return getHashSum(in, hashSum);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads to end of stream but does not close it; the caller keeps ownership of in.
     */
    public static String getHashSum(InputStream in, String hashSum) {
        try {
            MessageDigest digest = MessageDigest.getInstance(hashSum);
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) > 0) {
                digest.update(buf, 0, read);
            }
            return getHashSumFromDigest(digest.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getHashSum(byte[] bytes, String hashSum) {
        try {
            MessageDigest digest = MessageDigest.getInstance(hashSum);
            digest.update(bytes, 0, bytes.length);
            return getHashSumFromDigest(digest.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null yields the fixed string "0" instead of a digest. Other strings are encoded with the
     * platform default charset, so non-ASCII text can hash differently across platforms.
     */
    public static String getHashSum(String s, String hashSum) {
        if (s == null) {
            return "0";
        }
        return getHashSum(s.getBytes(), hashSum);
    }

    public static String getSHA1(byte[] bytes) {
        // "SHA" is the standard Java alias for SHA-1.
        return getHashSum(bytes, "SHA");
    }

    public static String getMD5(File src) {
        return getHashSum(src, "MD5");
    }

    public static String getMD5(String s) {
        return getHashSum(s, "MD5");
    }

    /**
     * Folds the hash codes as 31*hc + next, starting from 1: hashes 2 and 3 give 31*1+2 = 33, then
     * 31*33+3 = 1026. Every element must be non-null.
     */
    public static int hashCode(Object... o) {
        int hc = 1;
        for (int i = 0, s = o.length; i < s; i++) {
            hc = 31 * hc + o[i].hashCode();
        }
        return hc;
    }
}
