/*
 * RecyclerView adapter that lists the cloud root elements as cards with a title, a description and
 * an optional image. Each bound row forwards its click through the SimpleEvent-based signals
 * proxy, which a listener must register with to hear anything. The element list is fixed when the
 * adapter is built.
 */
package de.brilaro.cewe.applib.core.states.photoselection.cmp

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.cewe.applib.core.databinding.PhotoSelectionRootEntryBinding
import de.brilaro.cewe.applib.core.sources.SourceCWCloudRootElement
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.resourceId
import de.brilaro.http_utils.Header

class AdapterPhotoSelectionRootCMP(val elements: List<SourceCWCloudRootElement>) :
    RecyclerView.Adapter<AdapterPhotoSelectionRootCMP.ViewHolder>() {

    interface Signals {
        fun clicked(element: SourceCWCloudRootElement)
    }

    /**
     * Proxy made by SimpleEvent for the Signals interface; calling clicked on it reaches whatever
     * listeners are registered.
     */
    val signals: Signals = SimpleEvent.create(Signals::class.java)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val b =
            PhotoSelectionRootEntryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(b)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = elements[position]
        holder.binding.title.text = element.title
        holder.binding.description.text = element.description

        // Only the first representative is shown; a null list or an empty list leaves the image
        // view as it is.
        val imageId = element.representatives?.firstOrNull()
        if (imageId != null) {
            // A non-null result means the id maps to a bundled drawable, which takes priority over
            // loading by URI.
            val r = imageId.resourceId()
            if (r != null) {
                // clear any previously loaded URI before showing the bundled resource
                holder.binding.imageView.setImageURI(null as String?, null as Header?)
                holder.binding.imageView.setImageResource(r)
            } else {
                // Without a bundled drawable, the id's string form is used as the image URI.
                holder.binding.imageView.setImageURI(imageId.toString())
            }
        }
        holder.binding.root.setOnClickListener { signals.clicked(element) }
    }

    override fun getItemCount() = elements.size

    class ViewHolder(val binding: PhotoSelectionRootEntryBinding) :
        RecyclerView.ViewHolder(binding.root)
}
