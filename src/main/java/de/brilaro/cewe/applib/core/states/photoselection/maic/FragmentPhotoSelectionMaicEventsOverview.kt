/*
 * Hosts a ViewMaicEvents2 in a fragment and passes on the view's open(id) signal through the
 * fragment's own signals. Listeners register on the fragment and never need to reach the view.
 */
package de.brilaro.cewe.applib.core.states.photoselection.maic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.maic.views.eventselection.ViewMaicEvents2
import de.brilaro.cewe.applib.core.utils.SimpleEvent

import java.lang.ref.WeakReference

import std.datasource.abstractions.dao.Id

class FragmentPhotoSelectionMaicEventsOverview : Fragment(){
    interface Signals {
        fun open(id: Id)
    }

    val signals: Signals = SimpleEvent.create(Signals::class.java)

    /**
     * The view's open is forwarded unchanged to this fragment's signals.
     */
    private val viewSignals = object : ViewMaicEvents2.Signals {
        override fun open(id: Id) {
            signals.open(id)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = ViewMaicEvents2(requireContext())
        view.id = R.id.viewMaicEvents
        // Only a weak reference is registered. The viewSignals field keeps the listener strongly
        // reachable for as long as the fragment exists.
        SimpleEvent.register(view.signals, WeakReference(viewSignals))
        return view
    }

}
