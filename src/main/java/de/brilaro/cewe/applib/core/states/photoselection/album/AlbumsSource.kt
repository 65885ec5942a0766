/*
 * Adapts a SourceAlbums to the custom source interface of the all-sources list. Title, icon,
 * description and online flag are read from the source once at construction and returned
 * unchanged. The browsing view opens on the "mediastore" data source. No preview or alternative
 * selection is offered.
 */
package de.brilaro.cewe.applib.core.states.photoselection.album

import android.content.Context
import android.view.View

import de.brilaro.android.fileselection.IFileSelection
import de.brilaro.android.sourcemanager.BaseSources.SourceAlbums
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter
import de.brilaro.view_navigation.INavigation

import std.datasource.abstractions.dao.Id

class AlbumsSource(private val source: SourceAlbums) : AllSourcesAdapter.ICustomSource {

    private val titleStringId = source.getResIdName()
    private val previewIconId = source.getResIdIcon()
    private val descriptionStringId = source.getResIdDescription()
    private val isOnlineSource = source.isOnlineSource()

    override fun getTitleStringId(): Int {
        return titleStringId
    }

    override fun colorIcon(): Boolean {
        return false
    }

    override fun getPreviewIconId(): Int {
        return previewIconId
    }

    override fun getDescriptionStringId(): Int {
        return descriptionStringId
    }

    override fun getPreview(context: Context): Nothing? {
        return null
    }

    override fun getView(context: Context): View {
        val view = INav_AlbumPhotoSelection(context)
        view.setParent(Id.create("mediastore"))
        return view
    }

    /**
     * Does nothing for this source.
     */
    override fun startAlternativeSelection(context: Context, selection: IFileSelection?, frame: INavigation?) {
    }

    override fun isOnlineSource(): Boolean {
        return isOnlineSource
    }

    /**
     * Matches the root used by getView: any id whose data source is "mediastore" counts as
     * openable, whatever the rest of the id holds.
     */
    override fun canOpen(id: Id): Boolean {
        return "mediastore" == id.getDataSourceId()
    }
}
