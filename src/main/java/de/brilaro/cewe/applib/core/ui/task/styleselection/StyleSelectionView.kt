/*
 * Shows a list from an inflated binding on a grid with two spans, one item per row in portrait and
 * two per row in landscape. The init block sets up the grid manager, span lookup and spacing once,
 * and display() later attaches the caller's adapter. The list is reached only through a safe cast,
 * so if the bound view is not a RecyclerView, every call does nothing.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.StyleSelectionViewBinding
import de.brilaro.cewe.applib.core.utils.SpacingItemDecoration
import de.brilaro.view_utils.ViewState

class StyleSelectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val binding = StyleSelectionViewBinding.inflate(LayoutInflater.from(getContext()), this)

    private fun getRecyclerView() =
        binding.recyclerView as? RecyclerView

    /**
     * This is declared above the init block, and Kotlin runs initializers in order, so it already
     * exists when init assigns it.
     */
    val gridLayoutManager: GridLayoutManager = GridLayoutManager(context, 2)

    init {
        getRecyclerView()?.layoutManager = gridLayoutManager

        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Orientation is read on each lookup: landscape gives 1 of 2 spans (two items per
                // row), anything else gives 2 of 2 (one per row).
                return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    1
                } else {
                    2
                }
            }
        }

        // getDimension returns pixels as a float and toInt truncates, so 12.75 becomes 12.
        val verticalSpaceItems = context.resources.getDimension(R.dimen.view_photobook_assist_title_input_padding_vertical)
            .toInt()
        getRecyclerView()?.addItemDecoration(SpacingItemDecoration(verticalSpaceItems))
    }

    fun display(adapter: RecyclerView.Adapter<*>, savedInstanceState: Parcelable?) {
        getRecyclerView()?.adapter = adapter

        if (savedInstanceState != null) {
            // A non-null state must be a Bundle, or this cast throws.
            ViewState.restore(this, savedInstanceState as Bundle)
        }
    }

    fun adapter() = getRecyclerView()?.adapter
}
