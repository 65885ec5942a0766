/*
 * Hosts a style selection view and carries its state, plus a selectable adapter's selection,
 * across view save and restore. onSaveInstanceState packs the parent state, the child view state
 * and the adapter state into one Bundle. onRestoreInstanceState only stores that Bundle; the next
 * display call then hands its parts to the child view and adapter and drops it. Restored state
 * therefore applies only if display runs after restore, and only once.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.core.databinding.StyleSelectionControllerViewBinding
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.view_utils.ViewState

/**
 * The StyleSelectionControllerView provides a StyleSelectionView and is responsible
 * of remember the childViewState.
 */
class StyleSelectionControllerView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding : StyleSelectionControllerViewBinding = StyleSelectionControllerViewBinding.inflate(LayoutInflater.from(context), this, true)

    private var savedInstanceState: Bundle? = null

    val gridLayoutManager: GridLayoutManager = binding.styleSelectionView.gridLayoutManager

    fun display(adapter : RecyclerView.Adapter<*>) {
        var childViewState: Bundle? = null
        savedInstanceState?.let {
            childViewState = it.getBundle("styleSelectionView")
        }

        binding.styleSelectionView.display(adapter, childViewState)
        if(adapter is SelectableRecyclerViewAdapter<*>) {
            (adapter as SelectableRecyclerViewAdapter<*>)
                    .restore(savedInstanceState?.getBundle("styleAdapter"))
        }
        // Clearing ensures that a later display with another adapter starts fresh instead of
        // reapplying old state.
        savedInstanceState = null
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().also {
            it.putParcelable("super", super.onSaveInstanceState())
            it.putBundle("styleSelectionView", ViewState.save(binding.styleSelectionView))
            (binding.styleSelectionView.adapter() as? SelectableRecyclerViewAdapter<*>)?.let { selectableAdapter ->
                it.putBundle("styleAdapter", selectableAdapter.save())
            } ?: run {
                // Writes an explicit null entry; if the next display gets a selectable adapter,
                // restore is then called with null.
                it.putBundle("styleAdapter", null)
            }
        }
    }

    override fun onRestoreInstanceState(state : Parcelable?) {
        // Throws IllegalArgumentException for any state not produced by onSaveInstanceState above.
        require(state is Bundle)
        state.apply {
            super.onRestoreInstanceState(getParcelable("super"))
            savedInstanceState = this
        }
    }
}
