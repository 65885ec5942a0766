/*
 * Gson-mapped shape of a media item, with nested photo or video metadata and contributor details.
 * Fields absent from the response stay null or zero. This matters because MediaItems requests only
 * a subset of fields.
 */
package de.brilaro.googlephotos.rest.v1;

public class MediaItem {
    public String id;
    public String productUrl;
    /**
     * UtilMediaItems appends size or download suffixes to this value to build fetchable URLs.
     */
    public String baseUrl;
    public String mimeType;
    public String description;
    public String filename;
    public MediaMetadata mediaMetadata;
    public ContributorInfo contributorInfo;
    public static class MediaMetadata {
        /**
         * Kept as raw text, including fractional seconds. UtilMediaItems.getDate turns it into a
         * Date.
         */
        public String creationTime;
        public long width;
        public long height;
        public Photo photo;
        public Video video;
        public static class Photo {
            public String cameraMake;
            public String cameraModel;
            public float focalLength;
            public float apertureFNumber;
            public float isoEquivalent;
            public String exposureTime;
        }
        public static class Video {
            public String cameraMake;
            public String cameraModel;
            public float fps;
            public String status;
        }
    }
    public static class ContributorInfo {
        public String profilePictureBaseUrl;
        public String displayName;
    }
}
