/*
 * A navigation frame that embeds the events-overview fragment through a FragmentView. When that
 * fragment signals open(id), it pushes an album-content navigator for that Id onto
 * navigationFrame. Each time the navigation changes it sets the action-bar title to the top-events
 * string. The fragment listener is connected in init through withFragment.
 */
package de.brilaro.cewe.applib.core.states.photoselection.maic

import android.content.Context
import android.util.AttributeSet

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.states.photoselection.album.INav_AlbumContentPhotoSelection
import de.brilaro.cewe.applib.core.states.photoselection.base.INav_BaseFrame
import de.brilaro.cewe.applib.core.ui.views.FragmentView
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProviderBarControl
import de.brilaro.cewe.applib.core.utils.SimpleEvent

import java.lang.ref.WeakReference

import std.datasource.abstractions.dao.Id

class INav_PhotoSelectionMaicEventsOverview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : INav_BaseFrame(context, attrs, defStyleAttr), FileSelectionProviderBarControl {
    private val fragmentView = FragmentView<FragmentPhotoSelectionMaicEventsOverview>(context)

    val fragmentSignals = object  : FragmentPhotoSelectionMaicEventsOverview.Signals{
        override fun open(id: Id) {
            // Each open builds a new navigator, and setParent runs before forward so that the
            // pushed navigator already carries the chosen Id.
            val iNav_PhotoSelectionMaicEventElements = INav_AlbumContentPhotoSelection(context)
            iNav_PhotoSelectionMaicEventElements.setParent(id)
            navigationFrame.forward(iNav_PhotoSelectionMaicEventElements)
        }

    }

    override fun navigationChanged() {
        val title = context.resources.getString(R.string.vfs_topevents)
        navigationFrame.updateActionBarTitle(title)
    }

    init {
        fragmentView.id = R.id.INav_PhotoSelectionMaicEventsOverview

        // The factory is set before addView, so the FragmentView has a way to create its fragment.
        fragmentView.fragmentFactory = { FragmentPhotoSelectionMaicEventsOverview() }
        addView(fragmentView)

        fragmentView.withFragment {
            // Only a weak reference is registered, and the fragmentSignals property keeps the
            // listener reachable while this frame lives.
            SimpleEvent.register(it.signals, WeakReference(fragmentSignals))
        }
    }
}
