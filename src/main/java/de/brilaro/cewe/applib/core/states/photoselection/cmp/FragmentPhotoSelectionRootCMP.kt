/*
 * Fragment that shows the cloud root elements as a spaced list and turns a click on one into an
 * open signal carrying that element's root id. Clicks travel from the adapter's signals proxy to
 * adapterSignals and then out through this fragment's own signals proxy. Whoever hosts the
 * fragment must register on signals to act on them.
 */
package de.brilaro.cewe.applib.core.states.photoselection.cmp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.PhotoSelectionRootBinding
import de.brilaro.cewe.applib.core.sources.SourceCWCloud
import de.brilaro.cewe.applib.core.sources.SourceCWCloudRootElement
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.SpacingItemDecoration
import std.datasource.abstractions.dao.Id
import java.lang.ref.WeakReference

class FragmentPhotoSelectionRootCMP : Fragment() {

    interface Signals {
        fun open(rootId: Id)
    }

    val signals: Signals = SimpleEvent.create(Signals::class.java)
    /**
     * Kept as a field because it is registered only through a WeakReference; a local listener
     * could be collected and clicks would then go nowhere.
     */
    val adapterSignals: AdapterPhotoSelectionRootCMP.Signals = object : AdapterPhotoSelectionRootCMP.Signals {
        override fun clicked(element: SourceCWCloudRootElement) {
            signals.open(element.rootId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val b = PhotoSelectionRootBinding.inflate(inflater, container, false)
        val r = requireContext().resources
        // Adds spacing between items, sized from the defaultPadding dimension and truncated to
        // whole pixels.
        b.recyclerView.addItemDecoration(
            SpacingItemDecoration(
                r.getDimension(R.dimen.defaultPadding).toInt()
            )
        )
        // The root elements are read once, when the view is created, and a fresh adapter is made
        // every time.
        val adapter = AdapterPhotoSelectionRootCMP(SourceCWCloud.getRootElements())
        SimpleEvent.register(adapter.signals, WeakReference(adapterSignals))
        b.recyclerView.adapter = adapter

        return b.root
    }


}
