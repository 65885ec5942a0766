/*
 * Adapts one ISource to the ICustomSource entry used by AllSourcesAdapter, forwarding its name,
 * icon, description and online flag. getView creates a new ViewISource for the source on each
 * call. There is no preview, and the alternative selection does nothing.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.view.View;

import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.view_navigation.INavigation;

import std.datasource.abstractions.dao.Id;

public class WrapperISource implements AllSourcesAdapter.ICustomSource {

    private ISourceManager.ISource mSource;

    public WrapperISource(final ISourceManager.ISource source) {
        mSource = source;
    }

    @Override
    public int getTitleStringId() {
        return mSource.getResIdName();
    }

    @Override
    public int getPreviewIconId() {
        return mSource.getResIdIcon();
    }

    @Override
    public int getDescriptionStringId() {
        return mSource.getResIdDescription();
    }

    @Override
    public View getPreview(final Context context) {
        return null;
    }

    @Override
    public View getView(final Context context) {
        // Passes no saved state, so the picker loads its start location once navigation supplies a
        // selection.
        return new ViewISource(context).setSource(mSource, null);
    }

    @Override
    public boolean isOnlineSource() {
        return mSource.isOnlineSource();
    }

    @Override
    public void startAlternativeSelection(final Context context,
                                          final IFileSelection selection,
                                          final INavigation newNav) {

    }

    @Override
    public boolean colorIcon() {
        // Inverts the source's flag, so an icon is coloured unless the source forbids it.
        return !mSource.isIconForbiddenToBeColored();
    }

    @Override
    public boolean canOpen(final Id id) {
        // Opens only ids whose data source id equals this source's data source id.
        return mSource.getDataSource().getId().equals(id.getDataSourceId());
    }

    public ISourceManager.ISource getSource() {
        return mSource;
    }
}
