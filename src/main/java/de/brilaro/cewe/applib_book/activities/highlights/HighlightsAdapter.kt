/*
 * Shows a list of RefinementData as selectable tiles, with selection state kept by
 * SelectableRecyclerViewAdapter. On construction it preselects the first entry whose refinement
 * type is NONE. Binding fills each tile, reflects whether its position is selected and selects
 * that position on click. Callers can map an add-on id and type back to a position, or a position
 * back to its data.
 */
package de.brilaro.cewe.applib_book.activities.highlights

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.HighlightsTileBinding
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.cewe.wdyppm.v1.RefinementType

class HighlightsAdapter(val highlights: List<RefinementData>) :
	SelectableRecyclerViewAdapter<HighlightsAdapter.ViewHolder>() {

	class ViewHolder(val binding: HighlightsTileBinding)
		: RecyclerView.ViewHolder(binding.root)

	/**
	 * indexOfFirst yields -1 when no entry matches; that is turned into null so nothing is
	 * preselected. For types [A, NONE, NONE], index 1 is selected.
	 */
	init {
		// preselect the first entry without a refinement
		highlights
			.indexOfFirst { it.refinementType == RefinementType.NONE }
			.let { if (it == -1) null else it }
			?.also { select(it) }
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val binding = HighlightsTileBinding.inflate(
				LayoutInflater.from(parent.context), parent, false)
		return ViewHolder(binding)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val data = highlights[position]

		holder.binding.content.apply {
			setRefinementData(data)
			isSelected = isPositionSelected(position)
			setOnClickListener { select(position) }
			adjustVerticalMargin(position, this@HighlightsAdapter, this)
		}
	}

	/**
	 * Every tile gets a hairline top margin, and only the last one also gets a hairline bottom
	 * margin. With 3 items, position 2 gets both margins.
	 */
	private fun adjustVerticalMargin(position: Int, adapter: HighlightsAdapter, view: View) {
		val lp = (view.layoutParams as ViewGroup.MarginLayoutParams)
		val res = view.context.resources
		val hairline = res.getDimensionPixelSize(R.dimen.hairline)
		lp.topMargin = hairline
		if (position == adapter.itemCount - 1) {
			lp.bottomMargin = hairline
		}
	}

	override fun getItemCount(): Int = highlights.size

	override fun viewToSelect(holder: ViewHolder?): View? = holder?.binding?.content

	/**
	 * Returns the index of the first entry matching both addOnId and refinement type, or null
	 * instead of -1 when none matches.
	 */
	fun position(refinementId: Int, refinementType: RefinementType): Int? {
		return highlights.indexOfFirst {
			it.addOnId == refinementId && it.refinementType == refinementType
		}.let { if (it == -1) null else it }
	}

	fun refinement(position: Int): RefinementData = highlights[position]
}
