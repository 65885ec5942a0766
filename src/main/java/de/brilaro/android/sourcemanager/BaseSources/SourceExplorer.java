/*
 * Describes a local file-system source under the "local-fs" key, whose data source is a VFSUnix
 * over a ProviderLocalChildrenSDCard. It keeps the base class root directory and reports no
 * metadata API. It is offline yet always treated as online internally, and its preferred location
 * is 2, after the camera roll and albums.
 */
package de.brilaro.android.sourcemanager.BaseSources;

import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.R;

import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.ProviderLocalChildrenSDCard;
import std.datasource.implementations.VFSUnix;

public class SourceExplorer extends BaseSource<VFSUnix> {
    public SourceExplorer() {
        super("local-fs", R.string.filepicker_adaptersources_explorer, R.drawable.ico_micro_sd, R.string.vfs_explorer_description);
    }

    @Override
    public Id getRootDirectory() {

        return super.getRootDirectory();
    }

    @Override
    public String getId() {
        return "SourceExplorer";
    }

    @Override
    public int getPreferredLocation() {
        return 2;
    }

    @Override
    public boolean hasMetaDataAPI() {
        return false;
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
    protected VFSUnix createDataSource() {
        return new VFSUnix(new ProviderLocalChildrenSDCard());
    }
}
