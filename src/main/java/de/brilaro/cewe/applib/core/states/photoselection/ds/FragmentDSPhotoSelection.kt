/*
 * Shows the contents of one data-source folder in a RecyclerView. Users can open subfolders,
 * preview files with a long press, and select or deselect all items from a selection bar.
 * display(parent) builds a DSListRecyclerViewAdapter on a background thread, then posts it back to
 * install it on the list, layout manager and fast-scroll view and to store it in the adapter
 * TriggerValue that other code reaches through then. The current parent Id is shared state: it is
 * saved in instance state, reused by swipe-to-refresh after the cache is cleared, and checked
 * before a late title is delivered. onCreateView binds the views and must run before display,
 * setLoading or updateActions touch them.
 */
package de.brilaro.cewe.applib.core.states.photoselection.ds

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteSetting
import de.brilaro.cewe.applib.core.analytics.firebaseremote.RemoteValue
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig
import de.brilaro.cewe.applib.core.databinding.DsPhotoSelectionBinding
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapter
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCacheInMemory
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConstants
import de.brilaro.cewe.applib.core.states.photoselection.DTOGroupingDate
import de.brilaro.cewe.applib.core.states.photoselection.DTOGroupingNone
import de.brilaro.cewe.applib.core.states.photoselection.selectionbar.SelectionBar
import de.brilaro.cewe.applib.core.states.photoselection.selectionbar.SelectionBarAction
import de.brilaro.cewe.applib.core.ui.views.LoadingView
import de.brilaro.cewe.applib.core.ui.views.filepicker.ExpandImageOverlay
import de.brilaro.cewe.applib.core.ui.views.filepicker.FastScrollView
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProvider
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.TriggerValue
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.xperience_layout.XperienceManager
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import std.datasource.DS
import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

open class FragmentDSPhotoSelection : Fragment(), FastScrollView.FastScrollStateListener {
    /**
     * Host callbacks, dispatched through the SimpleEvent proxy in signals; hosts register only
     * weak references through registerSignals.
     */
    interface Signals {
        fun updateTitle(title: String)
        fun open(position: Int, dto: DTO)
        fun onError(t: Throwable)
    }

    /**
     * Both actions stay null until onCreateView creates them, so the null-safe calls in
     * updateActions do nothing before then.
     */
    private var selectAllAction: SelectionBarAction? = null
    private var deselectAllAction: SelectionBarAction? = null

    private val signals = SimpleEvent.create(Signals::class.java)
    /**
     * Handed to every adapter config built by getAdapter, and swipe-to-refresh clears it for the
     * current data source, so assign it before display to take effect.
     */
    var cache: DSListRecyclerViewAdapterCache = DSListRecyclerViewAdapterCacheInMemory

    /**
     * Set by display before loading starts; while null, refresh only stops the spinner and
     * registerSignals sends no title.
     */
    private var parent: Id? = null

    private lateinit var selectionBar: SelectionBar

    /**
     * Reset at the start of each display and set on the main thread once the new adapter is
     * attached, so callers of then act only on a fully installed adapter.
     */
    private val adapter = TriggerValue<DSListRecyclerViewAdapter>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var fastScrollView: FastScrollView

    private lateinit var loadingView: LoadingView
    private lateinit var emptyView: View

    private lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * Kept so adapters created later receive it, and updateActions reads its availableKeys to
     * decide whether the bulk actions show at all.
     */
    private var fileSelectionProvider: FileSelectionProvider? = null

    /**
     * Held in a field because each adapter gets only a WeakReference to it; without a strong
     * reference the object could be collected and adapter callbacks would stop arriving.
     */
    private val adapterSignals: DSListRecyclerViewAdapter.Signals =
        object : DSListRecyclerViewAdapter.Signals {
            override fun clicked(
                position: Int,
                viewType: DSListRecyclerViewAdapter.ViewType,
                dto: DTO
            ) {
                // Only folder clicks reach the host, as open; every other view type is logged and
                // ignored.
                when (viewType) {
                    DSListRecyclerViewAdapter.ViewType.Folder -> signals.open(position, dto)
                    else -> org.slf4j.LoggerFactory.getLogger(
                        FragmentDSPhotoSelection::class.java
                    )
                        .info("Clicked not handled for viewType $viewType.")
                }
            }

            override fun longPress(
                position: Int,
                viewType: DSListRecyclerViewAdapter.ViewType,
                dto: DTO
            ): Boolean {
                when (viewType) {
                    DSListRecyclerViewAdapter.ViewType.File -> {
                        // A row scrolled out of view has no view holder, so the long press reports
                        // itself unhandled with false.
                        val child = recyclerView.findViewHolderForAdapterPosition(position)?.itemView
                            ?: return false
                        val expandImageOverlay = ExpandImageOverlay(requireContext())
                        // The overlay grows from the pressed row's view and is given the entry's
                        // DTId.
                        expandImageOverlay.show(child, dto.get(DTId::class.java).get(), index = -1)
                        return true
                    }

                    else -> {
                        org.slf4j.LoggerFactory.getLogger(
                            FragmentDSPhotoSelection::class.java
                        )
                            .info("LongPress not handled for viewType $viewType.")
                        return false
                    }
                }
            }

            override fun contentChanged() {
                // Defers the refresh of the select/deselect actions to main.runLater so they
                // reflect the adapter's counts after the change.
                main.runLater {
                    updateActions()
                }
            }

        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DsPhotoSelectionBinding.inflate(inflater, container, false)
        val root = binding.root

        swipeRefresh = binding.swipeRefresh
        recyclerView = binding.recyclerView
        selectionBar = binding.selectionBar
        loadingView = binding.loadingView
        fastScrollView = binding.fastScrollView
        emptyView = binding.emptyView
        // The cast expects the layout to declare an XperienceManager; the row height is set from
        // the current orientation before any content loads.
        setXperienceLayoutHeightAccordingToOrientation(
            recyclerView.layoutManager as XperienceManager,
            resources.configuration.orientation
        )

        // Clears cached entries for the parent's data source on a background thread, then
        // redisplays and stops the spinner on the main thread; with no parent the spinner simply
        // stops.
        swipeRefresh.setOnRefreshListener {
            parent?.let { path ->
                root.viewThreads.switchThreadIgnoreInterrupt {
                    cache.clear(*arrayOf(path.dataSourceId))
                    root.viewThreads.main {
                        display(path)
                        swipeRefresh.isRefreshing = false
                    }
                }
            } ?: run {
                swipeRefresh.isRefreshing = false
            }
        }

        // Clicks go through adapter.then, so select all and deselect all affect only an adapter
        // that has been installed.
        selectAllAction = SelectionBarAction(
            1,
            R.string.ph_select_all,
            R.drawable.ic_ico_select_circle,
            visibility = View.VISIBLE,
            onClickListener = object : SelectionBarAction.OnClickListener {
                override fun onClick(action: SelectionBarAction, view: View) {
                    adapter.then { it.selectAll() }
                }
            }
        )

        deselectAllAction = SelectionBarAction(
            2,
            R.string.ph_deselect_all,
            R.drawable.ic_ico_deselect_circle,
            visibility = View.VISIBLE,
            onClickListener = object : SelectionBarAction.OnClickListener {
                override fun onClick(action: SelectionBarAction, view: View) {
                    adapter.then { it.deselectAll() }
                }
            }
        )

        selectAllAction?.let { selectionBar.addAction(it) }
        deselectAllAction?.let { selectionBar.addAction(it) }

        // Restores the folder stored by onSaveInstanceState; if the saved string does not parse,
        // the Optional is empty and nothing is displayed.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("parent")) {
                val id = Id.parse(savedInstanceState.getString("parent"))
                if (id.isPresent) {
                    display(id.get())
                }
            }
        }
        binding.root.id = R.id.FragmentDSPhotoSelection
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written while no folder has been displayed, so a restore then shows no list.
        parent?.let {
            outState.putString("parent", it.toString())
        }
    }

    /**
     * Subclasses may override this to change the config. Date grouping is used only when the
     * remote setting FILEPICKER_GROUP_BY_DATE equals TRUE; any other value gives no grouping.
     */
    open fun getAdapterConfig(
        pool: DataSourcePool,
        parent: Id,
        cache: DSListRecyclerViewAdapterCache
    ): DSListRecyclerViewAdapterConfig {
        return DSListRecyclerViewAdapterConfig(pool, parent, cache).apply {
            grouping = (if (!UtilFirebaseRemoteConfig.isSetting(requireContext(), RemoteSetting.FILEPICKER_GROUP_BY_DATE, RemoteValue.TRUE)) DTOGroupingNone() else DTOGroupingDate())
        }
    }

    /**
     * Called on the worker thread in display; it captures whatever cache and fileSelectionProvider
     * are current at that moment.
     */
    fun getAdapter(
        context: Context,
        parent: Id
    ): DSListRecyclerViewAdapter {
        val adapterConfig = getAdapterConfig(AbsApplicationCewe.getDatasourcePool(context), parent, cache)
        val adapter = DSListRecyclerViewAdapter(adapterConfig)
        adapter.signals = WeakReference(adapterSignals)
        adapter.fileSelectionProvider = fileSelectionProvider
        return adapter
    }

    /**
     * While loading, only the loading view shows. Afterwards the list shows, and the empty view
     * appears only if an installed adapter has zero items; for example, itemCount 0 with isLoading
     * false gives a visible emptyView, while a missing adapter counts as not empty.
     */
    private fun setLoading(isLoading: Boolean) {
        selectionBar.visibility = if (isLoading) View.GONE else View.VISIBLE
        recyclerView.visibility = if (isLoading) View.GONE else View.VISIBLE
        loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
        val noContent = recyclerView.adapter?.let { it.itemCount == 0 } ?: false
        emptyView.visibility = if (isLoading || !noContent) View.GONE else View.VISIBLE
        fastScrollView.visibility = if (isLoading) View.GONE else View.VISIBLE
        if (!isLoading) {
            updateActions()
        }
    }

    fun display(parent: Id) {
        // The loading state, the parent and the cleared adapter slot are set on the calling thread
        // before the worker starts, so older adapter callbacks fail the isSet check.
        setLoading(true)
        this.parent = parent
        adapter.reset()
        val context = requireContext()
        recyclerView.viewThreads.switchThreadIgnoreInterrupt {
            try {
                GlobalErrorQueue.call(context) {
                    // The title is sent as soon as it is known and again once the adapter is
                    // attached.
                    val title = getTitle(context, parent)
                    recyclerView.post {
                        signals.updateTitle(title)
                    }
                    val adapter = getAdapter(context, parent)
                    recyclerView.post {
                        recyclerView.adapter = adapter
                        (recyclerView.layoutManager as? XperienceManager)?.setProvider(adapter)
                        // Stored only after recyclerView.adapter is assigned, so then-callbacks
                        // run against the visible adapter.
                        this@FragmentDSPhotoSelection.adapter.set(adapter)

                        fastScrollView.build(recyclerView, adapter)
                        fastScrollView.registerListener(this@FragmentDSPhotoSelection)

                        signals.updateTitle(title)
                        // Runs last, so the empty check sees the new itemCount and updateActions
                        // finds the adapter set.
                        setLoading(false)
                    }
                }
            } catch (t: Throwable) {
                // Interrupts are swallowed; any other failure goes to the hosts' onError from the
                // worker thread.
                if (!Interrupt.isInterrupt(t)) {
                    signals.onError(t)
                }
            }
        }
    }

    /**
     * Falls back in order: the entry's display name (a root's is empty), then a source whose root
     * directory is exactly this parent, then any source guessed from the data source id, and
     * finally an empty string.
     */
    private fun getTitle(context: Context, parent: Id): String {
        val result = DS.get(AbsApplicationCewe.getDatasourcePool(context), parent)
        if (result.isOk && result.get().getAbstraction(DTDisplayName::class.java).isOk && result.get().getAbstraction(DTDisplayName::class.java).get().value.isNotEmpty()) {
            return result.get().getAbstraction(DTDisplayName::class.java).get().value
        }
        SM.get().sources.firstOrNull {
            it.dataSource.id == parent.dataSourceId && it.rootDirectory == parent
        }?.let {
            return context.resources.getString(it.resIdName)
        }
        SM.get()
            .guessSourceByDataSourceId(parent.dataSourceId).asNullable()?.let { source ->
                return context.resources.getString(source.resIdName)
            }
        return ""
    }

    /**
     * Updates the current adapter if one is set; adapters built later take it from the field
     * through getAdapter.
     */
    fun setFileSelectionProvider(fileSelectionProvider: FileSelectionProvider?) {
        this.fileSelectionProvider = fileSelectionProvider
        adapter.then { it.fileSelectionProvider = fileSelectionProvider }
    }

    fun updateActions() {
        fun update() {
            selectAllAction?.let { selectionBar.updateAction(it) }
            deselectAllAction?.let { selectionBar.updateAction(it) }
        }

        // With no adapter, both actions are disabled and pushed to the bar, then the checks below
        // still run.
        if (!adapter.isSet) {
            selectAllAction?.isEnabled = false
            deselectAllAction?.isEnabled = false
            update()
        }

        val keys = fileSelectionProvider?.availableKeys
        // A null provider gives null keys, which also fails this test, so both actions are hidden
        // unless exactly one key is available.
        if (keys?.size != 1) {
            selectAllAction?.visibility = View.GONE
            deselectAllAction?.visibility = View.GONE
            update()
            return
        }
        adapter.then {
            // Select all needs multi-selection and a selectable count no larger than
            // selectAllLimit. Example: 5 selectable, 5 selected, under the limit gives a visible
            // but disabled select all and an enabled deselect all.
            val selectAllPossible =
                it.isMultiSelectionAllowed && it.selectableItemCount <= DSListRecyclerViewAdapterConstants.selectAllLimit
            val hasSelectableItems = it.selectableItemCount > 0
            selectAllAction?.setVisible(selectAllPossible && hasSelectableItems)
            deselectAllAction?.setVisible(hasSelectableItems)
            selectAllAction?.isEnabled =
                selectAllAction?.visibility == View.VISIBLE && it.selectableItemCount != it.selectedCount
            deselectAllAction?.isEnabled =
                deselectAllAction?.visibility == View.VISIBLE && it.selectedCount > 0
            update()
        }
    }

    /**
     * If the fragment is attached and a folder is shown, the title is recomputed on a forked
     * thread and delivered only if parent is unchanged, so a title for a folder already left is
     * dropped.
     */
    fun registerSignals(signal: WeakReference<Signals>) {
        SimpleEvent.register(signals, signal)

        context?.let { context ->
            parent?.let { rp ->
                Forked.forkRunIgnoreInterrupt {
                    val title = getTitle(context, rp)
                    main.runLater {
                        if (rp == parent) {
                            signals.updateTitle(title)
                        }
                    }
                }
            }
        }
    }

    override fun onScrollStateChanged(state: FastScrollView.FastScrollState) {
        // Swipe-to-refresh is off only while the fast-scroll handle is being dragged, and on in
        // every other state.
        swipeRefresh.isEnabled = state != FastScrollView.FastScrollState.SCROLLING_WITH_HANDLE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("TESTING", "Configuration changed")
        // Applied later and only once an adapter exists; revalidateLayout must follow the height
        // change for rows to be laid out again.
        main.runLater {
            if (adapter.isSet) {
                (recyclerView.layoutManager as XperienceManager?)?.let { layoutManager ->
                    setXperienceLayoutHeightAccordingToOrientation(
                        layoutManager,
                        newConfig.orientation
                    )
                    layoutManager.revalidateLayout()
                }
            }
        }
    }

    fun setXperienceLayoutHeightAccordingToOrientation(
        manager: XperienceManager,
        orientation: Int
    ) {
        // In landscape the target row height is 36% of the display height, for example 1080 px ×
        // 0.36 = 388.8, which rounds to 389; in portrait the dimension resource is truncated with
        // toInt.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            manager.setTargetHeight((UIProperties.getDisplayMetrics(recyclerView.context).heightPixels * 0.36f).roundToInt())
        } else {
            manager.setTargetHeight(recyclerView.context.resources.getDimension(R.dimen.xperience_manager_target_row_height)
                .toInt())
        }
    }
}
