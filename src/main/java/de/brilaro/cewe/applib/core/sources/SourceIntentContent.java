/*
 * Exposes content received from other apps as a local, offline source backed by a
 * DataSourceIntentContent. The data source is built over the data sources registered as local-fs
 * and mediastore. Logging out first runs Common.onSourceLogout and then the base logout.
 */
package de.brilaro.cewe.applib.core.sources;

import android.content.Context;

import de.brilaro.android.core.app2.intent.ds.DataSourceIntentContent;
import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.ds.mediastore.DataSourceMediaStore;

import java.util.List;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.VFSUnix;

public class SourceIntentContent extends BaseSource<DataSourceIntentContent> {


    private final Context mContext;

    public SourceIntentContent(Context context) {
        super("intent-content", R.string.filepicker_sources_receivedfiles, R.drawable.ico_share, R.string.vfs_receivedfiles_description);
        mContext = context;
    }

    @Override
    public Result<None, DSErr> logoutInternal(ContextProvider cp) {
        Common.onSourceLogout(cp, getDataSource());
        return super.logoutInternal(cp);
    }

    public static final String ID = "SourceIntentContent";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getPreferredLocation() {
        return 8;
    }


    @Override
    protected DataSourceIntentContent createDataSource() {
        // Looks up the shared data sources by id at creation time, so both must already be
        // registered with SourceManager's provider; the casts assume local-fs is a VFSUnix and
        // mediastore is a DataSourceMediaStore.
        return new DataSourceIntentContent(mContext,
                (VFSUnix) SourceManager.getDSP().getDataSource("local-fs").get(),
                (DataSourceMediaStore) SourceManager.getDSP().getDataSource("mediastore").get());

    }

    @Override
    public boolean isOnlineSource() {
        return false;
    }

    @Override
    public boolean hasMetaDataAPI() {
        return false;
    }

    @Override
    public boolean isOnlineInternal(AuthCacheProvider context, boolean skipTest) {
        // Lists the root, addressed by an empty Id under the data source's own id; the source
        // counts as online only when the listing succeeds and holds at least one entry, so an
        // empty root or a failed listing both give false.
        Result<List<DTO>, DSErr> list = DS.list(getDataSource(), Id.createEmpty(getDataSource().getId()));
        if (list.isOk()) {
            if (list.get().size() > 0) {
                return true;
            }
        }

        return false;
    }
}
