package de.brilaro.DataSourceGooglePhotos;

import de.brilaro.googlephotos.rest.v1.Album;

/**
 * The auto backup album: all media items of the library, listed first among the albums. Its id
 * "%%auto-backup%%" makes MediaItemsIterator search without an album id.
 */
public class AutoBackup {
    public static final String ID = "%%auto-backup%%";

    public static Album makeAutoBackupAlbum() {
        Album album = new Album();
        album.id = ID;
        album.title = "Auto Backup";
        return album;
    }
}
