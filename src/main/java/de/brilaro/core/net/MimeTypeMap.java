/*
 * Looks up a file extension for a MIME type in a fixed table, filled once when the single shared
 * instance is created. Nothing changes the table afterwards, so lookups only read it.
 */
package de.brilaro.core.net;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File name extensions of the MIME types that photos, videos and documents of the app have.
 */
public final class MimeTypeMap {
    private static final MimeTypeMap sSingleton = new MimeTypeMap();

    private final Map<String, String> mExtensions = new HashMap<>();

    private MimeTypeMap() {
        mExtensions.put("image/jpeg", "jpg");
        // Both spellings of JPEG map to the same extension, as do the two XML types below.
        mExtensions.put("image/jpg", "jpg");
        mExtensions.put("image/png", "png");
        mExtensions.put("image/gif", "gif");
        mExtensions.put("image/bmp", "bmp");
        mExtensions.put("image/webp", "webp");
        mExtensions.put("image/heic", "heic");
        mExtensions.put("image/heif", "heif");
        mExtensions.put("image/tiff", "tif");
        mExtensions.put("video/mp4", "mp4");
        mExtensions.put("video/quicktime", "mov");
        mExtensions.put("video/3gpp", "3gp");
        mExtensions.put("application/pdf", "pdf");
        mExtensions.put("application/zip", "zip");
        mExtensions.put("application/json", "json");
        mExtensions.put("application/xml", "xml");
        mExtensions.put("text/xml", "xml");
        mExtensions.put("text/plain", "txt");
    }

    public static MimeTypeMap getSingleton() {
        return sSingleton;
    }

    /** The extension (without dot) for mimeType, or null when none is known. */
    public String getExtensionFromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // The type is lower-cased with Locale.ROOT and trimmed first, so "IMAGE/PNG " gives "png".
        // A type with parameters, like "text/plain; charset=utf-8", is not in the table and gives
        // null.
        return mExtensions.get(mimeType.toLowerCase(Locale.ROOT).trim());
    }
}
