package com.renreria.ink.willformat;

/**
 * ContentType represents WILL content types.
 *
 */
public enum ContentType {
    IMAGE_PNG("image/png", new String[] {"png"}),
    IMAGE_JPEG("image/jpeg", new String[] {"jpeg", "jpg"}),
    WILL_PATHS("application/vnd.willfileformat.path+protobuf", new String[] {"protobuf"}),
    /**
     * These three have no extension list. They are recognised only by the end of their fixed file
     * path.
     */
    WILL_PAINTS("application/vnd.willfileformat.paint+protobuf", Format.PAINTS_FILEPATH),
    CORE_PROPERTIES("application/vnd.openxmlformats-package.core-properties+xml", Format.CORE_PROPERTIES_FILEPATH),
    EXTENDED_PROPERTIES("application/vnd.willfileformat.extended-properties+xml", Format.EXTENDED_PROPERTIES_FILEPATH),
    SECTION("image/svg+xml", new String[] {"svg"});

    private String contentType;
    private String[] extension;
    private String filenameOverride;

    private ContentType(String contentType, String[] extension) {
        this.contentType = contentType;
        this.extension = extension;
        filenameOverride = null;
    }

    private ContentType(String contentType, String filenameOverride) {
        this.contentType = contentType;
        this.extension = null;
        this.filenameOverride = filenameOverride;
    }

    /**
     * Get the content type as string.
     * @return content type as string.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Get a file name override for the content type.
     * @return the file name override
     */
    public String getFilenameOverride() {
        return filenameOverride;
    }

    /**
     * Get the first supported extension for the content type.
     * @return the extension
     */
    public String getExtension() {
        // The first extension is the preferred one, e.g. "jpeg" for IMAGE_JPEG. Returns null for
        // path-based types.
        return extension == null ? null : extension[0];
    }

    /**
     * Get all supported extensions for the content type as array.
     * @return extensions array
     */
    public String[] getExtensions() {
        // Returns the enum's own array, which all callers share; it must not be modified.
        return extension;
    }

    /**
     * Return content type associated with provided file name.
     * @param fileName the file name with extension
     * @return the enum of known type, or null, when unknown
     */
    public static ContentType getContentTypeByFileName(String fileName) {
        String extension = getExtensionFromFilename(fileName);
        for (ContentType ct : ContentType.values()) {
            // Fixed-path types are checked first, so a name ending in one of those paths resolves
            // to that type even if its extension also matches. A null fileName throws
            // NullPointerException.
            if (ct.getExtensions() == null && fileName.endsWith(ct.getFilenameOverride())) {
                return ct;
            }
        }
        for (ContentType ct : ContentType.values()) {
            if (ct.getExtensions() != null) {
                for (String ext : ct.getExtensions()) {
                    // The match ignores case, so "photo.JPG" gives IMAGE_JPEG. A name with no
                    // extension never matches.
                    if (extension.equalsIgnoreCase(ext)) {
                        return ct;
                    }
                }
            }
        }
        return null;
    }

    private static String getExtensionFromFilename(String filename) {
        int dot = filename.lastIndexOf('.');
        String extension = "";
        // Because the test is dot > 0, a leading dot counts as no extension: ".png" gives "",
        // while "a.b.png" gives "png".
        if (dot > 0) {
            extension = filename.substring(dot + 1);
        }
        return extension;
    }

}
