/*
 * Gson-mapped shape of an album as returned by the Photos API. Sharing details, when absent from
 * the response, stay null.
 */
package de.brilaro.googlephotos.rest.v1;

public class Album {

    public String id;
    public String title;
    public String productUrl;
    public boolean isWriteable;
    public ShareInfo shareInfo;
    public long mediaItemsCount;
    public String coverPhotoBaseUrl;
    public String coverPhotoMediaItemId;

    public static class ShareInfo {
        public boolean isJoined;
        public String shareableUrl;
        public String shareToken;
        /**
         * Package-private, but Gson still fills it because Gson sets fields by reflection.
         */
        SharedAlbumOptions sharedAlbumOptions;
        public static class SharedAlbumOptions {
            public boolean isCollaborative;
            public boolean isCommentable;
        }
    }

}
