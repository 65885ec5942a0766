/*
 * Hosts the root photo-selection screen as a navigation frame around a
 * FragmentPhotoSelectionRootCMP. Once the fragment exists, its signals are wired to an object held
 * here. When the fragment signals open with an Id, a new INav_DSPhotoSelectionCMP is given that Id
 * as parent and pushed forward.
 */
package de.brilaro.cewe.applib.core.states.photoselection.cmp

import android.content.Context
import android.util.AttributeSet

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.states.photoselection.base.INav_BaseFrame
import de.brilaro.cewe.applib.core.ui.views.FragmentView
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProviderBarControl
import de.brilaro.cewe.applib.core.utils.SimpleEvent

import std.datasource.abstractions.dao.Id

import java.lang.ref.WeakReference

 class INav_PhotoSelectionRootCMP @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : INav_BaseFrame(context, attrs, defStyleAttr), FileSelectionProviderBarControl {



    private val fragmentView = FragmentView<FragmentPhotoSelectionRootCMP>(context)

    /**
     * Kept in a field because registration passes only a WeakReference; without this strong
     * reference the listener could be collected and stop receiving signals.
     */
    val fragmentSignals = object : FragmentPhotoSelectionRootCMP.Signals {
        override fun open(id: Id) {
            val nav = INav_DSPhotoSelectionCMP(context)
            nav.setParent(id)
            navigationFrame.forward(nav)
        }
    }

    init {
        fragmentView.id = R.id.INav_PhotoSelectionRootCMP
        fragmentView.fragmentFactory = ::FragmentPhotoSelectionRootCMP

        addView(fragmentView)
        fragmentView.withFragment({
                SimpleEvent.register(it.signals, WeakReference(fragmentSignals))
        }
        )
    }

    override fun isBarVisible(): Boolean {
        return super.isBarVisible()
    }

    /**
     * Resets the action bar title to the fixed string resource after every navigation change.
     */
    override fun navigationChanged() {
        navigationFrame.updateActionBarTitle(context.resources
                .getString(R.string.vfs_cwcloud))
    }

}
