/*
 * Read-through lookups for albums and media items. Each one checks the cache, fetches from the API
 * on a miss, and stores a non-null result. The cache may be null, in which case every call goes to
 * the API.
 */
package de.brilaro.DataSourceGooglePhotos;

import de.brilaro.google.exceptions.GoogleException;
import de.brilaro.googlephotos.PhotosClient;
import de.brilaro.googlephotos.rest.v1.Album;
import de.brilaro.googlephotos.rest.v1.Albums;
import de.brilaro.googlephotos.rest.v1.MediaItem;
import de.brilaro.googlephotos.rest.v1.MediaItems;

public class UtilCache {
    /**
     * Items are looked up by media id alone, so one cached item serves every album that contains
     * it.
     */
    public static MediaItem getMediaItem(final PhotosClient client, final DataSourceGooglePhotosCache cache, final String mediaItemId) throws InterruptedException, GoogleException {
        if (cache != null) {
            MediaItem mediaItem = cache.getItem(mediaItemId);
            if (mediaItem != null) {
                return mediaItem;
            }
        }
        MediaItem mediaItem = MediaItems.get(client, mediaItemId);
        // Null results are not cached, so a missing item is requested again on every call.
        if (mediaItem != null && cache != null) {
            cache.putItem(mediaItem);
        }
        return mediaItem;
    }

    public static Album getAlbum(final PhotosClient client, final DataSourceGooglePhotosCache cache, final String albumId) throws InterruptedException, GoogleException {
        if (cache != null) {
            Album album = cache.getAlbum(albumId);
            if (album != null) {
                return album;
            }
        }

        Album album = Albums.get(client, albumId);
        if (album != null && cache != null) {
            cache.putAlbum(album);
        }
        return album;
    }

}
