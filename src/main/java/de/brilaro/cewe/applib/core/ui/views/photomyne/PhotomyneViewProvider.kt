/*
 * Acts as a fixed custom source entry: title, description and icon come from resources, it opens
 * no ids, is not online, has no preview and does nothing for alternative selection. Its view is
 * decided on each getView call: when PhotomyneDetector finds the album, a file picker loaded at
 * that album, otherwise the Photomyne advert.
 */
package de.brilaro.cewe.applib.core.ui.views.photomyne

import android.content.Context
import android.view.View
import de.brilaro.android.filepicker.IFilePicker
import de.brilaro.android.filepicker.IFilePicker.LocationSettings
import de.brilaro.android.fileselection.IFileSelection
import de.brilaro.android.sourcemanager.BaseSources.SourceAlbums
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience
import de.brilaro.view_navigation.INavigation
import std.datasource.abstractions.dao.Id

/**
 * Provides the corresponding view depending on whether we have a Photomyne source available or not
 */
class PhotomyneViewProvider : AllSourcesAdapter.ICustomSource {

    override fun canOpen(id: Id): Boolean = false

    override fun isOnlineSource(): Boolean = false

    override fun getPreviewIconId(): Int = R.drawable.photomyne_app_icon_square

    override fun getView(context: Context): View {
        var view: View
        // The album lookup runs on every call, so the returned view follows whether the album is
        // present at that moment.
        PhotomyneDetector.getPhotomyneId()?.let { photomyneId ->
            ViewFilePickerExperience(context).also {
                // The album id fills both id positions, and the album source is named by its
                // simple class name, the same key the detector uses to find it.
                val settings = LocationSettings(
                    SourceAlbums::class.java.simpleName,
                    photomyneId,
                    null,
                    photomyneId
                )
                it.withPicker { iFilePicker: IFilePicker ->
                    iFilePicker.load(settings)
                }
            }.also { view = it }
        } ?: PhotomyneViewAd(context).also { view = it }

        return view
    }

    override fun colorIcon(): Boolean = false

    override fun getPreview(context: Context): View? = null

    override fun startAlternativeSelection(
        context: Context,
        selection: IFileSelection?,
        frame: INavigation?
    ) = Unit

    override fun getTitleStringId(): Int = R.string.photomyne_title
    override fun getDescriptionStringId(): Int = R.string.photomyne_description
}
