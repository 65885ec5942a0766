/*
 * Loads a list of DTOs from a cache when constructed, groups them into rows with section headers,
 * and serves them to a RecyclerView as folder, file and header views; creating and binding views
 * is handed to DSListRecyclerViewAdapterBinder. Selection state lives in an external
 * FileSelectionProvider organised by FileSelectionKey. select, deselect and toggle turn an adapter
 * position into an id through the grouping, update the provider, then refresh just that row's
 * selection icon, or the whole row if its holder can't be found. Provider events reach the owner
 * as Signals.contentChanged. The adapter also supplies aspect ratios and row breaks for the
 * layout, and date labels for a fast-scroll track and handle.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.fileselection.IFileSelection
import de.brilaro.cewe.applib.core.databinding.PhotoSelectionFileBinding
import de.brilaro.cewe.applib.core.databinding.PhotoSelectionFolderBinding
import de.brilaro.cewe.applib.core.databinding.PhotoSelectionSectionHeaderBinding
import de.brilaro.cewe.applib.core.ui.views.filepicker.FastScrollView
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionKey
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProvider
import de.brilaro.cewe.applib.core.utils.recyclerView.ConcatAdapter
import de.brilaro.xperience_layout.ViewAspectRatioProvider

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

import org.slf4j.LoggerFactory

import std.datasource.DTO
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTPixelRotatedDimension
import std.datasource.abstractions.dao.DTTakenAt
import std.datasource.abstractions.dao.Id

class DSListRecyclerViewAdapter(
    val config: DSListRecyclerViewAdapterConfig,
) : RecyclerView.Adapter<DSListRecyclerViewAdapter.ViewHolder>(), ViewAspectRatioProvider, FastScrollView.FastScrollLabeler {
    /**
     * Changing the provider moves the listener from the old provider to the new one and rebinds
     * every row, because selection marks may differ. The provider receives only a weak reference,
     * so the listener stays reachable only through the strongly held field below.
     */
    var fileSelectionProvider: FileSelectionProvider? = null
        set(value) {
            field?.removeListener(fileSelectionProviderListener)
            field = value
            field?.addListener(WeakReference(fileSelectionProviderListener))
            this.notifyDataSetChanged()
        }

    private var recyclerView: RecyclerView? = null

    /**
     * Held weakly, so callbacks are silently dropped when this is null or the owner has been
     * collected.
     */
    var signals: WeakReference<Signals>? = null

    private val binder = DSListRecyclerViewAdapterBinder

    /**
     * Maps each DTO id to its adapter position; it is filled once in init, and header positions
     * have no entry; changeSelection reads it.
     */
    var positionById = hashMapOf<Id, Int>()

    // holds all positions that are selectable
    val selectablePositions = hashSetOf<Int>()

    // the listener is installed to the fileSelectionProvider
    private val fileSelectionProviderListener: FileSelectionProvider.SelectionChangeListener = object : FileSelectionProvider.SelectionChangeListener {
        // All three callbacks only report contentChanged to the owner; the adapter redraws nothing
        // itself here.
        override fun onFilesSelected(key: FileSelectionKey, container: IFileSelection, ids: List<Id>) {
            signals?.get()?.contentChanged()
        }

        override fun onFilesDeselected(key: FileSelectionKey, container: IFileSelection, ids: List<Id>) {
            signals?.get()?.contentChanged()
        }

        override fun currentKeyChanged(oldKey: FileSelectionKey, newKey: FileSelectionKey) {
            signals?.get()?.contentChanged()
        }
    }

    var dtos: List<DTO> = emptyList()
        private set

    enum class ViewType {
        Folder, File, SectionHeader,
    }

    /**
     * These are the values mapCount returns, which select branches on.
     */
    private interface SelectionType {
        companion object {
            const val disabled = 0
            const val last = -2
            const val all = -1
        }
    }

    interface Signals {
        fun clicked(position: Int, viewType: ViewType, dto: DTO)
        fun longPress(position: Int, viewType: ViewType, dto: DTO): Boolean
        fun contentChanged()
    }

    val grouping: DSListRecyclerViewAdapterGrouping<DTO>

    /**
     * The order matters: dtos must exist before grouping is built, and itemCount and
     * getItemViewType read grouping. query reads the cache synchronously, so construction is
     * rejected on the main thread.
     */
    init {
        main.assertNotInMain()
        dtos = query()

        grouping = DSListRecyclerViewAdapterGrouping(dtos, config.grouping)
        grouping.adapter.forEach {
            val pos = it.key
            // Entries without an item are section headers and get no id mapping.
            val dto = it.value.item ?: return@forEach
            positionById[dto.get(DTId::class.java).get()] = pos
        }
        // Extract all selectable positions
        (0..<itemCount).forEachIndexed { index, _ ->
            if (getItemViewType(index) == ViewType.File.ordinal) {
                // Only File rows are selectable. Because getItemViewTypeFromDTO maps every
                // non-directory type, including a missing one, to File, such DTOs are selectable
                // too.
                selectablePositions.add(index)
            }
        }
    }

    val selectableItemCount: Int
        get() {
            return selectablePositions.size
        }

    val selectedCount: Int
        get() {
            return fileSelectionProvider?.getNumberOfSelectedFiles() ?: 0
        }

    val isMultiSelectionAllowed: Boolean
        get() {
            // True only when the current key's limit is 0, which mapCount treats as unlimited; a
            // missing provider gives false.
            return fileSelectionProvider?.currentKey?.maximumNumberOfFilesAllowed == 0
        }

    /**
     * The year format feeds trackLabels, and the day.month.year format feeds the handle label.
     */
    private val yearFormatter = SimpleDateFormat("y", Locale.getDefault())
    private val handleFormatter = SimpleDateFormat("d.M.yyyy", Locale.getDefault())


    internal fun query(parent: Id = config.parent): List<DTO> {
        return config.cache.list(config.pool, parent, config.manipulator)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return binder.onCreateViewHolder(this, parent, viewType)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        binder.onBindViewHolder(this, holder, position)
    }


    override fun getItemCount(): Int {
        return grouping.adapterSize
    }

    /**
     * Directory becomes Folder; any other or absent entry type becomes File.
     */
    fun getItemViewTypeFromDTO(dto: DTO): Int {

        val type = dto.get(DTEntryType::class.java).getOrNull()

        return when (type) {
            DTEntryType.EntryType.Directory -> ViewType.Folder.ordinal

            else -> ViewType.File.ordinal
        }
    }


    /**
     * A grouping position without a DTO is rendered as a section header.
     */
    override fun getItemViewType(position: Int): Int {
        val item = grouping.item(position)
        val dto = item?.item
        if (dto != null) {
            return getItemViewTypeFromDTO(dto)
        }
        return ViewType.SectionHeader.ordinal
    }


    /**
     * Only file holders carry a selection icon, so folders, headers and missing holders return
     * null, which makes notifySelectionChanged fall back to a full row update.
     */
    fun viewToSelect(holder: ViewHolder?): View? {
        if (holder != null) {
            if (holder.file != null) {
                return holder.file.selectionIcon
            }
        }
        return null
    }

    fun isPositionSelectable(position: Int): Boolean {
        return selectablePositions.contains(position)
    }

    fun isPositionSelected(position: Int): Boolean {
        return isPositionSelectedInCurrent(position).isSelected
    }

    data class IsSelected(val isSelected: Boolean, val isCurrentSelection: Boolean)

    /**
     * Looks up the position's id, then takes the first entry with that id among the provider's
     * selected files. isSelected says whether any key holds it, and isCurrentSelection whether
     * that entry's key is the current key; for example, an id chosen under another key yields
     * (true, false). Headers, missing ids or no provider yield (false, false).
     */
    fun isPositionSelectedInCurrent(position: Int): IsSelected {


        val provider = fileSelectionProvider ?: return IsSelected(false, false)

        val item = grouping.item(position)
        val dtos = item?.item
        val id = dtos?.get(DTId::class.java)?.getOrNull()
        if (item == null || dtos == null || id == null) {
            return IsSelected(false, false)
        }
        val selectedPair = provider.getSelectedFiles().firstOrNull { it.id == id }
        return IsSelected(selectedPair != null, (selectedPair?.key ?: null) == provider.currentKey)
    }

    /**
     * If the id is selected under the current key, it is deselected. Otherwise any selection under
     * another key is removed first, since isPositionSelected in _select would reject it, and then
     * it is selected under the current key.
     */
    fun toggle(position: Int): Boolean {
        val selectedInCurrent = isPositionSelectedInCurrent(position)
        if (!(selectedInCurrent.isSelected && selectedInCurrent.isCurrentSelection)) {
            if (selectedInCurrent.isSelected) {
                deselect(position)
            }
            return select(position)
        }
        return deselect(position)
    }

    /**
     * The current key's limit and count decide the mode. With a limit of 3 and 3 already chosen,
     * nothing is selected and false is returned. With a limit of 1, every other position is
     * removed from the current selection first, so the new pick replaces the old one.
     */
    fun select(position: Int): Boolean {
        if (!isPositionSelectable(position)) {
            return false
        }
        val provider = fileSelectionProvider ?: return false
        when (mapCount(provider.currentKey.maximumNumberOfFilesAllowed, provider.currentFileSelection.countSelectedFiles)) {
            SelectionType.disabled -> return false
            SelectionType.all -> {

            }

            SelectionType.last -> {
                (0 ..< itemCount).forEachIndexed { x, i ->
                    if (position != x) {
                        deselect(x, true)
                    }
                }
            }
        }
        return _select(position)
    }

    /**
     * Rejects negative positions and ids already selected under any key, and notifies the view
     * only if the provider accepted the id.
     */
    private fun _select(position: Int): Boolean {
        if (position < 0 || isPositionSelected(position)) {
            return false
        }
        val provider = fileSelectionProvider ?: return false
        val item = grouping.item(position)
        val id = item?.item?.get(DTId::class.java)?.getOrNull() ?: return false
        val result = provider.currentFileSelection.select(id)
        if (result) {
            notifySelectionChanged(position)
        }
        return result
    }


    /**
     * By default this walks availableKeys in order and removes the id from the first selection
     * that contains it; onlyCurrentSelection restricts removal to the current key. Positions
     * without an id return false.
     */
    fun deselect(position: Int, onlyCurrentSelection: Boolean = false): Boolean {
        val provider = fileSelectionProvider ?: return false
        val item = grouping.item(position)
        val id = item?.item?.get(DTId::class.java)?.getOrNull() ?: return false
        val result = if (!onlyCurrentSelection) {
            // deselect the id in the first selection of all available keys that contains it
            var res = false
            val availableChoices = provider.availableKeys
            for (key in availableChoices) {
                val selection = provider.fileSelection(key)
                if (selection != null && selection.deselect(id)) {
                    res = true
                    break
                }
            }
            res
        } else {
            provider.currentFileSelection.deselect(id)
        }
        if (result) {
            notifySelectionChanged(position)
        }
        return result
    }


    /**
     * Non-file positions are refused by select. With a limit, positions beyond the limit are
     * refused once it is reached; with a limit of 1, each select clears the others, so only the
     * last file remains chosen.
     */
    fun selectAll() {
        (0 ..< itemCount).forEach { position ->
            select(position)
        }
    }

    /**
     * Clears only the current key's selection; ids chosen under other keys stay.
     */
    fun deselectAll() {
        (0 ..< itemCount).forEach { position ->
            deselect(position, true)
        }
    }

    private fun notifySelectionChanged(position: Int) {
        notifySelectionChanged(listOf(position))
    }

    /**
     * Toggling the icon's selected state directly avoids a full rebind; when the holder is off
     * screen or has no icon, the row is rebound instead.
     */
    private fun notifySelectionChanged(changedPositions: List<Int>) {

        changedPositions.forEach { position ->
            val viewHolder = findViewHolderForPosition(position)
            val view = viewToSelect(viewHolder)
            if (view != null) {
                view.isSelected = isPositionSelected(position)
            } else {
                notifyItemChanged(position)
            }
        }
    }

    // Finds the ViewHolder for a position of this adapter, mapping the position if the adapter is wrapped in a ConcatAdapter.
    private fun findViewHolderForPosition(position: Int): ViewHolder? {
        if (recyclerView == null) {
            return null
        }

        // With stable ids the holder is found by item id, which needs no position mapping.
        if (hasStableIds()) {
            return recyclerView?.findViewHolderForItemId(getItemId(position)) as? ViewHolder?
        }

        val adapter = recyclerView?.adapter
        return when (adapter) {
            // Override to map position
            is ConcatAdapter -> {
                return recyclerView?.findViewHolderForAdapterPosition(adapter.getPosition(this, position)) as? ViewHolder?
            }

            this -> {
                return recyclerView?.findViewHolderForAdapterPosition(position) as? ViewHolder?
            }

            null -> {
                return null
            }

            else -> {
                LoggerFactory.getLogger(DSListRecyclerViewAdapter::class.java)
                    .debug("Failed to find correct ViewHolder position provider for adapter with position $position")
                return null
            }
        }

    }


    /**
     * Handle labels are computed once per position and then reused from this map.
     */
    private val labelCache = mutableMapOf<Int, FastScrollView.HandleLabel>()

    override fun getHandleLabelByPos(pos: Int): FastScrollView.HandleLabel {
        return labelCache.getOrPut(pos) {
            when (getItemViewType(pos)) {
                ViewType.SectionHeader.ordinal -> {
                    // A header has no date of its own, so it takes the date of the entry right
                    // after it.
                    val label = handleLabel(grouping.items[pos + 1].item, pos, this)
                    label

                }

                ViewType.File.ordinal -> {
                    val label = handleLabel(grouping.items[pos].item, pos, this)
                    label
                }

                ViewType.Folder.ordinal -> emptyHandleLabel()
                else -> emptyHandleLabel()
            }
        }
    }

    /**
     * The RecyclerView is remembered only while attached; findViewHolderForPosition returns null
     * otherwise.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Ids not shown in this list are ignored. Every listed position is selected, and every other
     * position is deselected under whichever key first holds it.
     */
    fun changeSelection(ids: Set<Id>) {
        val positions = mutableListOf<Int>()
        ids.forEach { id ->
            val position = positionById[id]
            if (position != null) {
                positions.add(position)
            }
        }
        (0..<itemCount).forEach {
            if (positions.contains(it)) {
                select(it)
            } else {
                deselect(it)
            }
        }
    }

    /**
     * Adds a year label at its grouping index for each item with a taken-at time other than -1; a
     * missing time also gives no label.
     */
    override val trackLabels: MutableList<FastScrollView.TrackLabel> get() {
        val labels = mutableListOf<FastScrollView.TrackLabel>()

        val track = grouping.items.size - 1
        for (i in 0..track) {
            val item = grouping.items[i].item
            if (item != null) {
                val takenAt = item.get(DTTakenAt::class.java).getOrNull()
                val date = takenAt.takeIf { takenAt != -1L }
                if (date != null) {

                    val label = yearFormatter.format(date)
                    labels.add(FastScrollView.TrackLabel(i, label))
                }
            }
        }
        return labels
    }

    /**
     * Headers get 0, rows without a DTO get 1, and non-regular entries such as folders get 1. A
     * regular entry uses height over width, for example 3000 / 4000 = 0.75, and 0.75 also when its
     * dimension is missing.
     */
    override fun getAspectRatio(position: Int): Float {
        if (grouping.isSectionHeader(position)) {
            return 0f
        }
        val item = grouping.item(position)
        val dto = item?.item ?: return 1f

        val ratio = when (dto.get(DTEntryType::class.java).getOrNull()) {
            DTEntryType.EntryType.Regular -> {
                val dim = dto.get(DTPixelRotatedDimension::class.java).getOrNull() ?: return 0.75f
                (dim.height / dim.width.toFloat())
            }

            else -> null
        }
        return ratio ?: 1f
    }

    /**
     * A header always starts a row, and so does the first entry after it, so each section begins
     * on a fresh line.
     */
    override fun isStartOfNewRow(position: Int): Boolean {
        return grouping.isSectionHeader(position) || grouping.isAfterSectionHeader(position)

    }

    // returns: -2 if only one item is allowed; -1 if more items may be selected; 0 if no more items may be selected
    private fun mapCount(max: Int, current: Int): Int {
        // A limit of 0 means unlimited (all), and a limit of 1 means replace (last). A limit of 5
        // with 2 chosen gives all, and with 5 chosen gives disabled.
        return when (max) {
            0 -> SelectionType.all
            1 -> SelectionType.last
            else -> if (max <= current) {
                // limit reached
                SelectionType.disabled
            } else {
                SelectionType.all
            }
        }
    }

    companion object {
        /**
         * Position -1 with empty text marks "no label".
         */
        private fun emptyHandleLabel() = FastScrollView.HandleLabel(-1, "", false)

        /**
         * A null DTO or a taken-at time of 0, which is also the default when it is absent, gives
         * the empty label. Note that trackLabels skips -1 instead.
         */
        private fun handleLabel(dto: DTO?, i: Int, adapter: DSListRecyclerViewAdapter): FastScrollView.HandleLabel {
            dto ?: return emptyHandleLabel()
            val date = dto.get(DTTakenAt::class.java).getOrDefault(0L)
            if (date == 0L) {
                return emptyHandleLabel()
            }
            return FastScrollView.HandleLabel(i, adapter.handleFormatter.format(date))

        }

    }

    /**
     * The binding fields are nullable, and viewToSelect relies on file being non-null only for
     * file rows.
     */
    class ViewHolder(
        view: View,
        val sectionHeader: PhotoSelectionSectionHeaderBinding? = null,
        val folder: PhotoSelectionFolderBinding? = null,
        val file: PhotoSelectionFileBinding? = null,
        var currentId: Id? = null,
        var currentPos: Int = -1,
    ) : RecyclerView.ViewHolder(view)


}
