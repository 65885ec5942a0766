/*
 * Shows a selectable list of SelectionDataInfo options for one configuration category, grouped
 * under optional header rows. The init block groups the incoming items by their header, flattens
 * them into header and data rows, and preselects the row whose article matches the current
 * article. Every selection change goes through the select override. That override recomputes the
 * category's preview drawable ids and broadcasts them to registered listeners through the Signals
 * event. Listeners registered later receive the last computed drawables at once.
 */
package de.brilaro.cewe.applib_book.assistent.config

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.cewe.applib_book.assistent.config.PhotobookConfigView.Category
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import java.lang.ref.WeakReference

internal class PhotobookConfigViewSubCategoryAdapter(val category: Category, items: List<SelectionDataInfo>, currentArticle: Int) : SelectableRecyclerViewAdapter<PhotobookConfigViewSubCategoryAdapter.ViewHolder>() {

    interface Signals {
        fun updateDrawables(resIds: List<Int>)
        fun itemSelected(item: SelectionDataInfo)
    }

    private val signals = SimpleEvent.create(Signals::class.java)
    private var drawables: List<Int> = emptyList()

    private enum class ViewType {
        Header,
        Data,
    }

    private data class Item(
        val header: String?,
        val data: SelectionDataInfo?
    )

    /**
     * Wraps exactly one of the two holders; if both are null, the data!! in the superclass
     * argument throws.
     */
    class ViewHolder(
        val header: SelectionDataCategoryViewHolder?,
        val data: SelectionDataViewHolder?
    ) : RecyclerView.ViewHolder(header?.itemView ?: data!!.itemView)

    //the given items, structured into list of headers and data
    //an item which contains header information is displayed above all items of its group
    private val items: List<Item>

    init {
        //create a group map (null means no header)
        val groups = mutableMapOf<String?, MutableList<SelectionDataInfo>>()
        /**
         * The map keeps insertion order, so groups appear in the order of their first element. For
         * example, headers A, null, A, B give the rows: header A, items 1 and 3, item 2, header B,
         * item 4.
         */
        items.forEach { element ->
            groups.getOrPut(element.header) { mutableListOf() }.add(element)
        }

        //only add headers if there are two or more groups
        val addHeaders = groups.size > 1

        //flatten the groups into one list, each group preceded by its header
        val sortedItems = mutableListOf<Item>()
        groups.entries.forEach { entry ->
            if (addHeaders && entry.key != null) sortedItems.add(Item(entry.key, null))
            sortedItems.addAll(entry.value.map { Item(null, it) })
        }

        /**
         * Items must be assigned before select below, because the select override reads them
         * through updateDrawables.
         */
        this.items = sortedItems

        //prepare selection by selecting the data item which matches the current article
        val currentArticleIndexOf = this.items.indexOfFirst { it.data?.data?.articleId == currentArticle }
        /**
         * With no matching article nothing is selected, but drawables is still set and broadcast,
         * as an empty list.
         */
        if (currentArticleIndexOf != -1) select(currentArticleIndexOf)
        else {
            updateDrawables()
        }
    }

    private fun updateDrawables() {
        // Only the first selected position is considered; no selection, or a header at that
        // position, yields no drawables.
        val selectedItemIndex = this.selected.firstOrNull()
        val selectedItem = if (selectedItemIndex != null) {
            this.item(selectedItemIndex)?.data
        } else {
            null
        }

        drawables = selectedItem?.let { item ->
            when (category) {
                // The size preview depends on both the category and the cover of the article;
                // categories not listed here get no drawables.
                Category.Size -> {
                    listOf(
                            UtilPhotobook.getSizeDrawableResId(item.articleCategory, item.articleCover)
                    )
                }
                Category.Paper -> listOf(UtilPhotobook.getPaperDrawableResId(item.articlePaper))
                Category.Cover -> listOf(UtilPhotobook.getCoverDrawableResId(item.articleCover))
                else -> emptyList()
            }
        } ?: emptyList()

        signals.updateDrawables(drawables)
    }


    /**
     * Runs updateDrawables after every selection attempt, whatever the super call returns.
     */
    override fun select(position: Int, batchMode: Boolean): Boolean = super.select(position, batchMode)
            .also {
                updateDrawables()
            }

    /**
     * Header rows and rows without a NewArticle can't be selected.
     */
    override fun isPositionSelectable(position: Int): Boolean = items[position].data?.data != null

    override fun getItemViewType(position: Int): Int {
        return if (items[position].header != null) ViewType.Header.ordinal else ViewType.Data.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Maps back the ordinal from getItemViewType, so the order of ViewType values must stay in
        // step with it.
        val type = ViewType.values()[viewType]
        return when (type) {
            ViewType.Header -> ViewHolder(SelectionDataCategoryViewHolder(parent), null)
            ViewType.Data -> ViewHolder(null, SelectionDataViewHolder(parent))
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context

        holder.header?.apply {
            item.header?.let { headerString ->
                setText(headerString)
            }
        }

        holder.data?.apply {
            item.data?.let { data ->
                bindData(data)
                // The bound state mirrors the adapter's selection, since recycled holders keep the
                // previous row's state.
                selectionView.isSelected = isPositionSelected(position)
                itemView.setOnClickListener {
                    this@PhotobookConfigViewSubCategoryAdapter.select(position)
                    if (data.warning != null) {
                        UtilDialog.showSingleOptionDialog(context, {
                            this@PhotobookConfigViewSubCategoryAdapter.select(position)
                        }, data.warning, context.getString(R.string.button_okay), null)
                    } else {
                        this@PhotobookConfigViewSubCategoryAdapter.select(position)
                    }
                }
                // Rows without a NewArticle stay unclickable, matching isPositionSelectable.
                itemView.isClickable = data.data != null
            }
        }

        adjustVerticalMargin(position, holder.itemView)
    }

    //every item gets a top margin, only the last item also gets a bottom margin
    private fun adjustVerticalMargin(position: Int, view: View) {
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        val spacing = view.context.resources.getDimensionPixelSize(R.dimen.hairline)

        layoutParams.topMargin = spacing
        if (position == itemCount - 1) {
            layoutParams.bottomMargin = spacing
        }
    }

    override fun getItemCount(): Int = items.size


    /**
     * Header rows return null, so only data rows have a view to mark as selected.
     */
    override fun viewToSelect(holder: ViewHolder?): View? = holder?.data?.selectionView

    //unwraps the SelectionDataInfo encapsulated in the Item at the given position
    fun item(position: Int): SelectionDataInfo? = items[position].data
    fun register(ref: WeakReference<Signals>) {
        SimpleEvent.register(signals, ref)
        // Pushes the current drawables to the new listener right away, so it need not wait for the
        // next selection; nothing happens if the referent is already collected.
        ref.get()?.apply {
            updateDrawables(drawables)
        }
    }

    fun unregister(ref: PhotobookConfigViewRootAdapter.Signals) {
        SimpleEvent.unregister(signals, ref)
    }
}
