/*
 * Builds DTO records for a three-level tree: a root directory, one directory per album, and media
 * items as regular entries inside their album. Every id comes from GooglePhotosId, so an item's id
 * and parent id both carry its album id. getSingleDto resolves one Id to a single record, loading
 * albums and items through UtilCache. getDtoIterator lists children lazily through the album or
 * media-item iterators.
 */
package de.brilaro.DataSourceGooglePhotos;

import de.brilaro.DataSourceGooglePhotos.iterators.AlbumsIterator;
import de.brilaro.DataSourceGooglePhotos.iterators.MediaItemsIterator;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
import de.brilaro.google.exceptions.GoogleException;
import de.brilaro.googlephotos.PhotosClient;
import de.brilaro.googlephotos.UtilMediaItems;
import de.brilaro.googlephotos.rest.v1.Album;
import de.brilaro.googlephotos.rest.v1.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;

import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;

public class GooglePhotosDTO {
    /**
     * The root has only an id and a directory type, with no parent, name or revision.
     */
    public static DTO rootDto(){
        DTOBuilder build = DTOBuilder.define("google");
        build.put(DTId.class, new DTId(GooglePhotosId.makeId(null, null)));
        build.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
        return build.create();
    }

    /**
     * The cover photo is referenced by an album-plus-item id, so it resolves as a child of this
     * same album. The revision is the constant "0", so album records never report a change through
     * it.
     */
    public static DTO toDto(Album album){
        DTOBuilder build = DTOBuilder.define("google");
        build.put(DTId.class, new DTId(GooglePhotosId.makeId(album.id, null)));
        build.put(DTParentId.class, new DTParentId(GooglePhotosId.makeId(null, null)));
        build.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
        if (album.title != null) {
            build.put(DTDisplayName.class, new DTDisplayName(album.title));
        }
        if (album.coverPhotoMediaItemId != null) {
            build.put(DTRepresentatives.class, new DTRepresentatives(Arrays.asList(GooglePhotosId.makeId(album.id, album.coverPhotoMediaItemId))));
        }
        build.put(DTRevision.class, new DTRevision("0"));
        return build.create();
    }

    /**
     * Because the id includes albumId, the same media item listed in two albums gets two distinct
     * ids.
     */
    public static DTO toDto(String albumId, MediaItem item){
        DTOBuilder build = DTOBuilder.define("google");
        build.put(DTId.class, new DTId(GooglePhotosId.makeId(albumId, item.id)));
        build.put(DTParentId.class, new DTParentId(GooglePhotosId.makeId(albumId, null)));
        build.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));
        if (item.filename != null) {
            build.put(DTDisplayName.class, new DTDisplayName(item.filename));
            build.put(DTMimeType.class, new DTMimeType(DTMimeType.MimeType.guess(item.filename)));
        }
        boolean dateSet = false;
        if (item.mediaMetadata != null) {
            // A parsed creation time fills taken-at and last-mod, and the raw string becomes the
            // revision, so the revision changes only when the timestamp does. A parse failure is
            // logged rather than thrown and leaves dateSet false.
            if (!UtilText.isBlank(item.mediaMetadata.creationTime)) {
                try {
                    final long ms = UtilMediaItems.getDate(item.mediaMetadata.creationTime).getTime();
                    build.put(DTTakenAt.class, new DTTakenAt(ms));
                    build.put(DTLastMod.class, new DTLastMod(ms));
                    build.put(DTRevision.class, new DTRevision(item.mediaMetadata.creationTime));
                    dateSet = true;
                } catch (Throwable e) {
                    Log.e(GooglePhotosDTO.class, e);
                }
            }

            // Dimensions are stored only when both are positive, and each is cast to int.
            if (item.mediaMetadata.width > 0 && item.mediaMetadata.height > 0) {
                build.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(new DTPixelRotatedDimension.Dimension((int) item.mediaMetadata.width, (int) item.mediaMetadata.height)));
            }
        }

        // Items without a usable creation time share the fixed last-mod 100 and revision "1".
        if (!dateSet) {
            build.put(DTLastMod.class, new DTLastMod(100L));
            build.put(DTRevision.class, new DTRevision("1"));
        }
        return build.create();
    }

    public static DTO getSingleDto(PhotosClient client, Id id, DataSourceGooglePhotosCache cache) throws GoogleException, InterruptedException {
        String albumId = GooglePhotosId.getAlbumId(id);
        String mediaItemId = GooglePhotosId.getMediaId(id);
        // An id with no segments is the root, whatever else it holds.
        if (albumId == null) {
            return rootDto();
        }


        if (mediaItemId == null) {
            //the album itself
            return toDto(UtilCache.getAlbum(client, cache, albumId));
        } else {

            //a media item inside the album
            return toDto(albumId, UtilCache.getMediaItem(client, cache, mediaItemId));

        }

    }

    public static Iterator<DTO> getDtoIterator(PhotosClient client, Id id, DataSourceGooglePhotosCache cache) {
        String albumId = GooglePhotosId.getAlbumId(id);
        String mediaItemId = GooglePhotosId.getMediaId(id);
        // Only the root and albums have children. Listing a media item logs the call with a stack
        // trace and returns an empty iterator.
        if (mediaItemId != null) {
            Log.e(GooglePhotosDTO.class, "Someone called DS.list() or something on a media-item. This is fishy...", new IllegalArgumentException());
            return DS.iteratorFrom(new ArrayList<DTO>());
        }
        if (albumId == null) {
            //the root, over all albums
            return new AlbumsIterator(client, cache);
        }


        return new MediaItemsIterator(client, cache, albumId);
    }
}
