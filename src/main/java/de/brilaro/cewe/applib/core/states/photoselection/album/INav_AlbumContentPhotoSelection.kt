/*
 * Navigation frame that shows the contents of one album through a hosted
 * FragmentAlbumContentPhotoSelection. Every call into the fragment goes through withFragment, and
 * the fragment's signals return via a listener that sets the action bar title or steps back on
 * error. setParent chooses the album, and navigationChanged pushes the article category and file
 * selection state into the fragment.
 */
package de.brilaro.cewe.applib.core.states.photoselection.album

import android.content.Context
import android.util.AttributeSet

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.states.photoselection.base.INav_BaseFrame
import de.brilaro.cewe.applib.core.ui.views.FragmentView
import de.brilaro.cewe.applib.core.utils.SimpleEvent

import java.lang.ref.WeakReference

import std.datasource.abstractions.dao.Id

class INav_AlbumContentPhotoSelection @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : INav_BaseFrame(context, attrs, defStyleAttr) {

    private val fragmentView: FragmentView<FragmentAlbumContentPhotoSelection> = FragmentView(context)

    private val fragmentSignals = object : FragmentAlbumContentPhotoSelection.Signals {

        override fun updateTitle(title: String) {
            navigationFrame.updateActionBarTitle(title)
        }

        override fun onError(t: Throwable) {
            // Back navigation is deferred with main.runLater rather than done inside the error
            // callback itself.
            main.runLater { navigationFrame.back() }
        }
    }

    init {
        fragmentView.id = R.id.INav_AlbumContentPhotoSelection
        fragmentView.fragmentFactory = ::FragmentAlbumContentPhotoSelection
        addView(fragmentView)
        // The listener is registered through a WeakReference, so it stays reachable only because
        // this view holds fragmentSignals as a field.
        fragmentView.withFragment { SimpleEvent.register(it.signals, WeakReference(fragmentSignals)) }
    }

    fun setParent(parent: Id) {
        fragmentView.withFragment { it.display(parent) }
    }

    override fun navigationChanged() {
        fragmentView.withFragment {
            it.articleCategory   = articleInformation.getCategory()
            it.setFileSelectionProvider(fileSelectionProvider)
            fileSelectionFrame?.let(it::onNewNavigation)
        }
    }

    fun bottomBarNext() {
        fragmentView.withFragment { it.showSelectionBar() }
    }
}
