package de.brilaro.DataSourceGooglePhotos;

import de.brilaro.googlephotos.rest.v1.Album;
import de.brilaro.googlephotos.rest.v1.MediaItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The albums and media items that the data source has fetched, by their ids, so that a look-up
 * after a listing needs no request.
 */
public class DataSourceGooglePhotosCache {
    private final Map<String, Album> albums = new ConcurrentHashMap<>();
    private final Map<String, MediaItem> items = new ConcurrentHashMap<>();

    public Album getAlbum(String albumId) {
        return albums.get(albumId);
    }

    public void putAlbum(Album album) {
        albums.put(album.id, album);
    }

    public MediaItem getItem(String mediaItemId) {
        return items.get(mediaItemId);
    }

    public void putItem(MediaItem item) {
        items.put(item.id, item);
    }
}
