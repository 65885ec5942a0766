/*
 * Checks the ConcatAdapter of this package by putting two child adapters into one RecyclerView and
 * reading the texts of the rows laid out. Sections reports its own view types 7 and 8 and throws
 * on any other. Plain does not override getItemViewType, so it reports the default 0. Each child
 * tags its views with the type it was asked to create. The text shown thus proves which child made
 * and bound each row, and for which view type.
 */
package de.brilaro.cewe.applib.core.utils.recyclerView

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A list of two children, the first with a header and rows of view types of its own, the second
 * with one view type: each item is made and bound by its own child for its own view type.
 */
@RunWith(RobolectricTestRunner::class)
class ConcatAdapterTest {

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** A header (view type 7) above rows (8), each made only for its own type. */
    private class Sections(val rows: List<String>) : RecyclerView.Adapter<Holder>() {
        /**
         * One extra position for the header: two rows give three items, with the header at 0.
         */
        override fun getItemCount() = rows.size + 1
        override fun getItemViewType(position: Int) = if (position == 0) 7 else 8
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
            7 -> Holder(TextView(parent.context).apply { tag = "header" })
            8 -> Holder(TextView(parent.context).apply { tag = "row" })
            else -> throw IllegalArgumentException("no view type $viewType")
        }
        override fun onBindViewHolder(holder: Holder, position: Int) {
            (holder.itemView as TextView).text =
                if (position == 0) "${holder.itemView.tag}: Sections" else "${holder.itemView.tag}: ${rows[position - 1]}"
        }
    }

    private class Plain(val rows: List<String>) : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = rows.size
        /**
         * Plain keeps the default view type 0, which shows in the tag as "plain 0".
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(TextView(parent.context).apply { tag = "plain $viewType" })
        override fun onBindViewHolder(holder: Holder, position: Int) {
            (holder.itemView as TextView).text = "${holder.itemView.tag}: ${rows[position]}"
        }
    }

    @Test
    fun eachChildMakesItsItemsForItsOwnViewTypes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = ConcatAdapter(Sections(listOf("a", "b")), Plain(listOf("c", "d")))
        // A 1000 by 2000 px window is tall enough for all five rows to be laid out as children of
        // the list.
        activity.setContentView(list, ViewGroup.LayoutParams(1000, 2000))
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)

        val shown = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // Sections' header and two rows come first, then Plain's two rows, whose positions start
        // again at 0 for "c".
        assertEquals(listOf("header: Sections", "row: a", "row: b", "plain 0: c", "plain 0: d"), shown)
    }
}
