/*
 * Supplies a camera-roll source over the media store whose root directory is picked lazily by
 * searching entries returned from the store. getRootDirectory runs one query for the children of
 * the data source's empty id. It then asks tryFindRootInDtos for a match, first restricted to the
 * public DCIM directory and then unrestricted, and falls back to the base class root if nothing
 * matches. Both methods share mRootDirectory, so once it is set later calls reuse it without
 * querying again.
 */
package de.brilaro.android.sourcemanager.BaseSources;

import android.content.Context;
import android.os.Environment;

import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.R;
import de.brilaro.ds.mediastore.DataSourceMediaStore;

import java.io.File;
import java.util.List;

import std.Err;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;

public class SourceCameraRoll extends BaseSource<DataSourceMediaStore> {
    private final Context mContext;
    /**
     * Cached root id; null means not yet determined. tryFindRootInDtos writes it directly rather
     * than returning it.
     */
    private Id mRootDirectory = null;

    public SourceCameraRoll(Context c) {
        super("mediastore", R.string.filepicker_adaptersources_cameraroll, R.drawable.ico_photos, R.string.vfs_photolibrary_description);
        mContext = c;
    }

    @Override
    public Id getRootDirectory() {
        if (mRootDirectory == null) {
            // Queries with no isolation for the children of this data source's empty id,
            // projecting id, display name and local file, the three values the search reads.
            Result<List<DTO>, DSErr> result = getDataSource().execute(DataSource.IsolationLevel.None, transaction -> {
                DSQuery.Query lc = Queries.getMaster(QueryByFilterIdChildren.class)
                        .create(DSQuery.ProjectionBuilder.select(DTId.class, DTDisplayName.class, DTLocalFile.class), Id.createEmpty(getDataSource().getId()));
                return DS.query(getDataSource(), lc);
            });


            if (result.isOk()) {

                File firstPreference_PublicFolderNotSDCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // The first pass passes the public DCIM directory, so DCIM and pictures entries
                // count only if their local path contains it; the second pass, with null, accepts
                // them by name alone. A failed query skips both passes.
                if (!tryFindRootInDtos(result.get(), firstPreference_PublicFolderNotSDCard)) {
                    tryFindRootInDtos(result.get(), null);
                }
            }

            if (mRootDirectory == null) {
                mRootDirectory = super.getRootDirectory();
            }

        }

        return mRootDirectory;
    }

    /**
     * Tries three name rules in order, each only while no root is set: a "Camera" entry whose
     * parent folder has the newest modification time, then the first "DCIM" entry, then the first
     * entry named "pictures" in any letter case. The file argument restricts only the last two
     * rules. Returns whether a root is set, so it also returns true if one was already set before
     * the call.
     */
    private boolean tryFindRootInDtos(List<DTO> list, File file) {
        if (mRootDirectory == null) {
            // Starting at 0 means a Camera entry wins only if its parent's time is positive; with
            // times 100 and 250, the entry with 250 ends up as the root.
            long latestLastModified = 0;
            for (DTO dto : list) {
                Result<String, DSErr> displayName = dto.get(DTDisplayName.class);
                // Each "Camera" entry must carry a local file with a parent folder here, since the
                // value is read with get() and no default.
                if (displayName.isOk() && displayName.get().equals("Camera") &&
                        dto.get(DTLocalFile.class).get().getParentFile().lastModified() > latestLastModified) {
                    latestLastModified = dto.get(DTLocalFile.class).get().getParentFile().lastModified();
                    mRootDirectory = dto.get(DTId.class).get();
                }
            }
        }

        if (mRootDirectory == null) {
            for (DTO dto : list) {
                Result<String, DSErr> displayName = dto.get(DTDisplayName.class);
                if (displayName.isOk() && displayName.get().equals("DCIM")) {

                    // With a file given, the entry's local path must contain that file's path as a
                    // substring; an entry without a local file is then skipped.
                    if (file == null || (dto.get(DTLocalFile.class, null) != null && dto.get(DTLocalFile.class, null).getPath().contains(file.getPath()))) {
                        mRootDirectory = dto.get(DTId.class).get();
                        break;
                    }
                }
            }
        }
        if (mRootDirectory == null) {
            for (DTO dto : list) {
                Result<String, DSErr> displayName = dto.get(DTDisplayName.class);
                // Lower-casing lets "Pictures" or "PICTURES" match, unlike the exact "Camera" and
                // "DCIM" checks above.
                if (displayName.isOk() && displayName.get().toLowerCase().equals("pictures")) {
                    if (file == null || (dto.get(DTLocalFile.class, null) != null && dto.get(DTLocalFile.class, null).getPath().contains(file.getPath()))) {
                        mRootDirectory = dto.get(DTId.class).get();
                        break;
                    }
                }
            }
        }

        return mRootDirectory != null;
    }


    @Override
    protected DataSourceMediaStore createDataSource() {
        return new DataSourceMediaStore(mContext);
    }

    @Override
    public String getId() {
        return "SourceCameraRoll";
    }

    @Override
    public int getPreferredLocation() {
        // 0 is the lowest preferred location among these sources; albums use 1 and the explorer 2.
        return 0;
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
}
