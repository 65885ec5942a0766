/*
 * Encodes tree positions as "google" Ids with up to two segments, the album id and then the media
 * id. Each getter returns null when its segment is absent.
 */
package de.brilaro.DataSourceGooglePhotos;

import std.datasource.abstractions.dao.Id;

public class GooglePhotosId {
    /**
     * A media id without an album id is dropped, which yields the root id.
     */
    public static Id makeId(final String albumId, final String mediaId) {
        if (albumId != null) {
            if (mediaId != null) {
                return Id.create("google", albumId, mediaId);
            }
            return Id.create("google", albumId);
        }
        return Id.create("google");
    }

    public static String getAlbumId(final Id id){
        if (id.getSegmentCount() < 1) {
            return null;
        }
        return id.getSegment(0);
    }

    public static String getMediaId(final Id id){
        if (id.getSegmentCount() < 2) {
            return null;
        }
        return id.getSegment(1);
    }
}
