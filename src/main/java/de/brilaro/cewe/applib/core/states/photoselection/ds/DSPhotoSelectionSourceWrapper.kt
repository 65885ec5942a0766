/*
 * Presents an ISourceManager.ISource as an AllSourcesAdapter.ICustomSource by delegating to a
 * WrapperISource built around it. Title, preview icon, description and the online flag are read
 * from the wrapper once, at construction. The preview, alternative selection, icon colouring and
 * canOpen are forwarded to the wrapper on every call. Subclasses such as the Dropbox source add
 * getView.
 */
package de.brilaro.cewe.applib.core.states.photoselection.ds

import android.content.Context
import android.view.View

import de.brilaro.android.fileselection.IFileSelection
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter
import de.brilaro.cewe.applib.core.ui.views.filepicker.WrapperISource
import de.brilaro.view_navigation.INavigation

import std.datasource.abstractions.dao.Id

abstract class DSPhotoSelectionSourceWrapper constructor(val source: ISourceManager.ISource) : AllSourcesAdapter.ICustomSource {

    val wrappedSource = WrapperISource(source)

    /**
     * These values are cached when the object is built, so later changes in the wrapper are not
     * seen. Kotlin runs property initializers in order, which is why wrappedSource must stay
     * declared above them.
     */
    private val titleStringId: Int = wrappedSource.getTitleStringId()
    private val previewIconId: Int = wrappedSource.getPreviewIconId()

    private val descriptionStringId: Int = wrappedSource.getDescriptionStringId()
    private val isOnlineSource: Boolean = wrappedSource.isOnlineSource()

    override fun getTitleStringId(): Int = titleStringId
    override fun getPreviewIconId(): Int = previewIconId
    override fun getDescriptionStringId(): Int = descriptionStringId
    override fun isOnlineSource(): Boolean = isOnlineSource

    override fun getPreview(context: Context): View? {
        return wrappedSource.getPreview(context)
    }


    override fun startAlternativeSelection(context: Context, selection: IFileSelection?, frame: INavigation?) {
        wrappedSource.startAlternativeSelection(context, selection, frame)
    }

    override fun colorIcon(): Boolean {
        return wrappedSource.colorIcon()
    }

    override fun canOpen(id: Id): Boolean {
        return wrappedSource.canOpen(id)
    }


}
