/*
 * Tells the RecyclerView selection library which project row lies under a touch. It finds the
 * child view at the event's coordinates and reads its adapter position. The selection key is the
 * project name that the adapter returns for that position.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace.selectiontracker

import android.view.MotionEvent

import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.core.ui.task.workspace.RecyclerAdapterProjects

class ItemDetailsLookupProjects( private val recyclerView: RecyclerView,
                                 private val adapter: RecyclerAdapterProjects)
    : ItemDetailsLookup<String>() {
    var mSelectionActive = false

    override fun getItemDetails(e: MotionEvent) : ItemDetails<String>? {
        val view = recyclerView.findChildViewUnder(
            e.x,
            e.y)
        if (view != null) {
            val position = recyclerView.getChildAdapterPosition(view)
            // A child that currently has no adapter position can't be selected, so null reports
            // that no item is under the touch.
            if (position == RecyclerView.NO_POSITION) return null
            val projectName = adapter.getItem(position)
            // The key returned here is the project name. It has to match the key the tracker's key
            // provider gives for the same position, or selection will not line up with rows.
            return object : ItemDetails<String>() {
                override fun getPosition(): Int {
                    return position
                }

                override fun getSelectionKey(): String {
                    return projectName
                }
            }
        }
        return null
    }
}
