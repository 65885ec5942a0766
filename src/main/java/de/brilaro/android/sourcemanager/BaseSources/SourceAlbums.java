/*
 * Describes a local, offline source backed by a media-store data source built from the stored
 * Android Context. It passes the "mediastore" key and the album name, icon and description
 * resources to the base class. It reports a metadata API and is always treated as online
 * internally.
 */
package de.brilaro.android.sourcemanager.BaseSources;

import android.content.Context;

import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.R;
import de.brilaro.ds.mediastore.DataSourceMediaStore;

public class SourceAlbums extends BaseSource<DataSourceMediaStore> {
    private final Context mContext;

    public SourceAlbums(Context c) {
        super("mediastore", R.string.filepicker_adaptersources_albums, R.drawable.ico_albums, R.string.vfs_album_description);
        mContext = c;
    }

    @Override
    public String getId() {
        return "SourceAlbums";
    }

    @Override
    public int getPreferredLocation() {
        // Preferred location 1; the camera roll uses 0 and the explorer 2.
        return 1;
    }

    @Override
    public boolean hasMetaDataAPI() {
        return true;
    }

    @Override
    public boolean isOnlineSource() {
        return false;
    }

    @Override
    public boolean isOnlineInternal(AuthCacheProvider authCache, boolean estimate) {
        return true;
    }

    @Override
    protected DataSourceMediaStore createDataSource() {
        return new DataSourceMediaStore(mContext);
    }
}
