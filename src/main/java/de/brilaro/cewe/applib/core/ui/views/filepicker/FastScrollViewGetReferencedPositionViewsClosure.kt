package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Implementation of Function1<View, Boolean> which checks if a view's vertical center lies at or
 * below the minimum y-coordinate, and its top lies above the height of the RecyclerView.
 */
internal class FastScrollViewGetReferencedPositionViewsClosure(
    private val minValue: Int,
    private val recyclerView: RecyclerView
) : (View) -> Boolean {
    /**
     * A view counts once at least half of it lies at or below minValue and its top is inside the
     * list. Example: y 90, height 40, minValue 100 gives 110 >= 100, so it counts.
     */
    override fun invoke(it: View): Boolean =
        (
            ((it.y + it.height / 2) >= minValue)
                && (it.y < recyclerView.height)
            )
}
