/*
 * Adapts a SourceMaicEvents to the all-sources list. It copies the source's title, icon and
 * description resource ids and its online flag when it is built, and answers the list from those
 * copies. Opening it shows the events-overview navigator, and its preview is a
 * ViewMaicEventsSourceWithPreviews.
 */
package de.brilaro.cewe.applib.core.states.photoselection.maic

import android.content.Context
import android.view.View

import de.brilaro.android.fileselection.IFileSelection
import de.brilaro.cewe.applib.core.maic.service.datasource.SourceMaicEvents
import de.brilaro.cewe.applib.core.maic.views.ViewMaicEventsSourceWithPreviews
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter
import de.brilaro.view_navigation.INavigation

import std.datasource.abstractions.dao.Id

class MaicSource(
    private val source: SourceMaicEvents
) : AllSourcesAdapter.ICustomSource {
    /**
     * These values are read only once, here, so any later change on source does not show through
     * the getters.
     */
    private val titleStringId: Int = source.resIdName
    private val previewIconId: Int = source.resIdIcon
    private val descriptionStringId: Int = source.resIdDescription
    private val isOnlineSource: Boolean = source.isOnlineSource

    override fun getTitleStringId(): Int = titleStringId

    override fun getPreviewIconId(): Int =
        previewIconId

    override fun getDescriptionStringId(): Int = descriptionStringId

    /**
     * Only the data source id is compared, so any Id from the MaicEvents data source is accepted
     * whatever else it holds, and all other Ids give false.
     */
    override fun canOpen(id: Id): Boolean = "MaicEvents" == id.dataSourceId

    override fun getPreview(context: Context): View =
        ViewMaicEventsSourceWithPreviews(context)

    override fun colorIcon(): Boolean = false

    override fun getView(context: Context): View = INav_PhotoSelectionMaicEventsOverview(context)

    override fun isOnlineSource(): Boolean = isOnlineSource

    /**
     * This method does nothing, so calling it has no effect.
     */
    override fun startAlternativeSelection(
        context: Context,
        selection: IFileSelection?,
        frame: INavigation?
    ) {
        // Not needed at this moment
    }
}
