/*
 * Shows a horizontal, one-page-at-a-time carousel of preview images for a style, with a loading
 * view shown while the preview ids are fetched. display enters the loading state and waits on the
 * loader's result inside a switchThread block. In a main block it then builds an Adapter from the
 * ids, attaches it, refreshes the tab-layout handle and leaves the loading state. init sets the
 * layout manager and snap helper, and the tab dots appear only when there are at least two
 * previews.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.core.databinding.StyleSelectionPreviewImageViewBinding
import de.brilaro.cewe.applib.core.databinding.StyleSelectionPreviewOverlayViewBinding
import de.brilaro.cewe.applib.core.utils.UtilTabLayout
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.uni_image.UniImage

import java.util.concurrent.atomic.AtomicInteger

import std.datasource.DTO
import std.datasource.abstractions.dao.Id

class StyleSelectionPreviewOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = StyleSelectionPreviewOverlayViewBinding.inflate(
        LayoutInflater.from(getContext()), this, true
    )

    private val snap = PagerSnapHelper()
    private val tabLayoutHandle = UtilTabLayout.setupWithRecyclerView(binding.recyclerView, binding.tabLayout)

    fun display(loader: StyleSelectionPreviewView.PreviewLoader, style: DTO) {
        // Shows only the loading view, hiding the list and dots, until the main block below ends
        // loading.
        loading(true)
        getViewThreads(this).switchThread {
            // get() waits for the loader's result before any adapter exists.
            val ids = loader.loadPreviews(context, style).get()
            val adapter = Adapter(ids)
            getViewThreads(this).main {
                binding.recyclerView.adapter = adapter
                // With zero or one preview the list cannot scroll, so overscroll is off; with 3 it
                // applies only when content scrolls.
                binding.recyclerView.overScrollMode = if (adapter.itemCount <= 1) {
                    View.OVER_SCROLL_NEVER
                } else {
                    View.OVER_SCROLL_IF_CONTENT_SCROLLS
                }
                tabLayoutHandle.update()
                // This must follow the adapter assignment, since loading reads the adapter's count
                // to decide on the dots.
                loading(false)
            }
        }
    }

    init {
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        manager.isItemPrefetchEnabled = true

        binding.recyclerView.layoutManager = manager
        // The snap helper stops each fling on a single item, so the horizontal list pages like a
        // pager.
        snap.attachToRecyclerView(binding.recyclerView)
    }

    private fun loading(loading: Boolean) {
        binding.loadingView.isVisible = loading
        binding.recyclerView.isVisible = !loading
        // A missing adapter counts as 0, so the dots stay hidden; with 1 item they are hidden, and
        // with 2 they show.
        binding.tabLayout.isVisible = !loading && (binding.recyclerView.adapter?.itemCount
            ?: 0) > 1 //dots are only shown when there are at least 2 items
    }

    class Adapter(val ids: List<Id>) : RecyclerView.Adapter<Adapter.ViewHolder>() {
        class ViewHolder(val view: UniImage, var generation: AtomicInteger = AtomicInteger(0)) :
            RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                StyleSelectionPreviewImageViewBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).root
            )
        }

        override fun getItemCount(): Int {
            return ids.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Every bind first puts the image into its loading state, then loads it from the
            // string form of the id at that position.
            holder.view.setLoading()
            holder.view.setImageURI(ids[position].toString())
        }
    }
}
