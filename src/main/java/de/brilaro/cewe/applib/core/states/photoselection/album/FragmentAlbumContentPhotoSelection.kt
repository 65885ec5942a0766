/*
 * Shows the photos under one parent Id in a RecyclerView and lets the user select them, either by
 * hand or by a scored "smart" reduction that picks the top-ranked photos. display builds a
 * DSListRecyclerViewAdapter on a background thread and installs it on the main thread into the
 * adapter holder. Most other methods reach the adapter and the evaluated collection through the
 * two TriggerValue holders with then. reduction fills the collection holder and runs the
 * MaicService evaluation, and updateBars then switches between the selection bar and the seek-bar
 * reduction bar. reductionState and parent are written to the saved state so a recreated fragment
 * can display the same parent and resume the reduction.
 */
package de.brilaro.cewe.applib.core.states.photoselection.album

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.AlbumContentPhotoSelectionBinding
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.datasource.DataSourceMaicEvents
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvaluatableCollection
import de.brilaro.cewe.applib.core.maic.service.model.MaicPhotoCollection
import de.brilaro.cewe.applib.core.maic.views.detail.MaicDetailHintOverlay
import de.brilaro.cewe.applib.core.maic.views.detail.MaicEvaluationOverlay
import de.brilaro.cewe.applib.core.maic.views.detail.MaicImageReductionBar
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapter
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCache
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCacheInMemory
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConfig
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConstants
import de.brilaro.cewe.applib.core.states.photoselection.selectionbar.SelectionBar
import de.brilaro.cewe.applib.core.states.photoselection.selectionbar.SelectionBarAction
import de.brilaro.cewe.applib.core.ui.dialog.CancelableTaskOverlay
import de.brilaro.cewe.applib.core.ui.dialog.popup.DefaultHintPopup
import de.brilaro.cewe.applib.core.ui.views.LoadingView
import de.brilaro.cewe.applib.core.ui.views.filepicker.ExpandImageOverlay
import de.brilaro.cewe.applib.core.ui.views.filepicker.FastScrollView
import de.brilaro.cewe.applib.core.ui.views.filepicker.IFileSelectionFrame
import de.brilaro.cewe.applib.core.ui.views.filepicker.MenuManager
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProvider
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.applib.core.utils.FragmentThreads
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.Throttle
import de.brilaro.cewe.applib.core.utils.UtilDisplay
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.core.concurrent.TriggerValue
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.dsError.GlobalErrorQueue

import java.lang.ref.WeakReference

import std.Procedure
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

class FragmentAlbumContentPhotoSelection : Fragment(), FastScrollView.FastScrollStateListener {
    // --------------------------------------------------------
    // signals
    interface Signals {
        /**
         * Called with any Throwable thrown while display builds the adapter.
         */
        fun onError(t: Throwable)
        /**
         * Receives either a plural "selected photos" text or the parent's display name, always on
         * the main thread.
         */
        fun updateTitle(title: String)
    }

    // --------------------------------------------------------
    // holders
    data class AdapterHolder(
        val adapter: DSListRecyclerViewAdapter
    )

    /**
     * collection is a var so the holder can carry a replaced collection, and maicService is the
     * service that evaluates it and cancels evaluation.
     */
    data class CollectionHolder(
        var collection: MaicEvaluatableCollection,
        val maicService: MaicService
    )

    // --------------------------------------------------------
    // internals

    // views
    private lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * All lateinit views are bound in onCreateView, so methods touching them must not run before
     * the view exists.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var selectionBar: SelectionBar
    private lateinit var reductionBar: MaicImageReductionBar
    private lateinit var fastScrollView: FastScrollView
    private lateinit var loadingView: LoadingView
    private lateinit var emptyView: View

    // triger/debounce
    private val reductionDebounce = DebounceLock()

    /**
     * Built in onCreateView and used by updateTitle to hop to a worker thread and back to main.
     */
    private lateinit var contextThreads: FragmentThreads
    /**
     * Reset by each display call and set once the new adapter is installed; updateActions tests
     * isSet to decide whether actions can be enabled.
     */
    private val adapter: TriggerValue<AdapterHolder>
    /**
     * Reset by display and filled by prepareReduction; isSignaled lets prepareReduction skip
     * building the collection a second time.
     */
    private val collection: TriggerValue<CollectionHolder>

    // selection actions
    private var smartSelectionAction: SelectionBarAction? = null
    /**
     * Action ids 1, 2 and 3 are given to smart selection, select all and deselect all in
     * onCreateView.
     */
    private var selectAllAction: SelectionBarAction? = null
    private var deselectAllAction: SelectionBarAction? = null

    /**
     * inactive means the plain selection bar, evaluating means the scoring overlay is running, and
     * selection means the reduction bar is shown; the ordinal is what onSaveInstanceState stores.
     */
    enum class ReductionState { inactive, evaluating, selection }

    /**
     * Outgoing callbacks for the hosting code; display reports errors and updateTitle reports
     * titles here.
     */
    val signals: Signals = SimpleEvent.create(Signals::class.java)
    /**
     * The Id currently displayed; null until display runs, and a null parent makes swipe refresh
     * stop at once.
     */
    private var parent: Id? = null
    /**
     * Passed into every adapter config and cleared per data source id on swipe refresh.
     */
    var cache: DSListRecyclerViewAdapterCache = DSListRecyclerViewAdapterCacheInMemory

    // evaluation category
    var articleCategory: ArticleCategory? = null
        set(value) {
            // A new category can switch the reduction mode and the hint menu item, so both are
            // refreshed.
            field = value
            updateActions()
            updateMenu()
        }


    // selection
    private var fileSelectionProvider: FileSelectionProvider? = null

    /**
     * The provider is kept for adapters built later by display and pushed into the current adapter
     * through the holder.
     */
    fun setFileSelectionProvider(provider: FileSelectionProvider?) {
        fileSelectionProvider = provider
        adapter.then { it.adapter.fileSelectionProvider = provider }
    }

    // memstate
    private var reductionState = ReductionState.inactive


    /**
     * The same overlay type backs both the hint menu item and the first-time hint in triggerHint.
     */
    fun getHint(context: Context): DefaultHintPopup {
        return MaicDetailHintOverlay(context)
    }

    init {
        // Both holders share one runner built from main::ran.
        val runner = TriggerValue.Runner(main::ran)
        adapter = TriggerValue(runner)
        collection = TriggerValue(runner)
    }

    /**
     * Reduction only applies when exactly one selection key is available; with availableKeys of
     * size 1 the mode comes from articleCategory, while a null provider or, for example, two keys
     * give ReductionMode.None.
     */
    private fun getReductionMode(): MaicImageReductionBar.ReductionMode {
        val availableKeys = fileSelectionProvider?.availableKeys
        if (availableKeys != null && availableKeys.size == 1) {
            return MaicImageReductionBar.ReductionMode.from(articleCategory)
        }
        return MaicImageReductionBar.ReductionMode.None()
    }

    /**
     * Binds views, wires refresh, seek bar and the three selection actions, restores saved state,
     * and registers the hint menu.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        contextThreads = FragmentThreads(this)

        val binding = AlbumContentPhotoSelectionBinding.inflate(inflater, container, false)

        val root = binding.root
        swipeRefresh = binding.swipeRefresh
        recyclerView = binding.recyclerView
        selectionBar = binding.selectionBar
        // Keeps up to 100 offscreen item views before they are recycled.
        recyclerView.setItemViewCacheSize(100)
        recyclerView.setHasFixedSize(true)
        reductionBar = binding.reductionBar
        loadingView = binding.loadingView
        fastScrollView = binding.fastScrollView
        emptyView = binding.emptyView


        // Pull to refresh clears the cached list for the parent's data source off the main thread,
        // then redisplays the parent and stops the spinner on main.
        swipeRefresh.setOnRefreshListener {
            val parent = parent
            if (parent == null) {
                swipeRefresh.isRefreshing = false
            } else {
                root.viewThreads.switchThreadIgnoreInterrupt {
                    // clear cache
                    cache.clear(parent.dataSourceId)

                    root.viewThreads.main {
                        display(parent)
                        swipeRefresh.isRefreshing = false
                    }
                }
            }
        }

        // Only user drags count: the title shows the new progress at once, while selectTop goes
        // through a Throttle built with 300 and main.runLater so a fast drag does not reselect on
        // every step.
        reductionBar.onSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            private val throttle = Throttle(300, main::runLater)
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is passed as the selected count, so dragging to 12 titles the
                    // screen with the plural text for 12 before the selection itself changes.
                    updateTitle(progress)
                    throttle.run {
                        selectTop(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        }

        // action setup
        smartSelectionAction = SelectionBarAction(
            1,
            R.string.maic_reduction_action,
            R.drawable.ic_ico_smart_selection,
            true,
            View.GONE,
            onClickListener = object : SelectionBarAction.OnClickListener {
                override fun onClick(action: SelectionBarAction, view: View) {
                    // The smart selection action starts hidden (View.GONE) and only updateActions
                    // makes it visible.
                    reduction(context)
                }
            }
        )

        selectAllAction = SelectionBarAction(
            2,
            R.string.ph_select_all,
            R.drawable.ic_ico_select_circle,
            true,
            onClickListener = object : SelectionBarAction.OnClickListener {
                override fun onClick(action: SelectionBarAction, view: View) {
                    // After selecting or deselecting everything, the title and action states are
                    // recomputed from the adapter's new counts.
                    adapter.then { it.adapter.selectAll() }
                    updateTitle()
                    updateActions()
                }
            }
        )

        deselectAllAction = SelectionBarAction(
            3,
            R.string.ph_deselect_all,
            R.drawable.ic_ico_deselect_circle,
            true,
            onClickListener = object : SelectionBarAction.OnClickListener {
                override fun onClick(action: SelectionBarAction, view: View) {
                    adapter.then { it.adapter.deselectAll() }
                    updateTitle()
                    updateActions()
                }
            }
        )

        // The actions are added in id order: smart selection, select all, deselect all.
        smartSelectionAction?.let { selectionBar.addAction(it) }
        selectAllAction?.let { selectionBar.addAction(it) }
        deselectAllAction?.let { selectionBar.addAction(it) }

        if (savedInstanceState != null) {
            // The hint menu item state is restored before the menu is registered below.
            hintMenu.restore(savedInstanceState)
            // if we catched a rotation or memory trim, display again
            reductionState = ReductionState.values()[savedInstanceState.getInt("reductionState", ReductionState.inactive.ordinal)]
            if (savedInstanceState.containsKey("parent")) {
                // The parent was saved with toString, so it is parsed back here; a parse that
                // yields nothing leaves the fragment empty.
                val parseID = Id.parse(savedInstanceState.getString("parent"))
                if (parseID.isPresent) {
                    display(parseID.get())
                }
            }
        }

        // Registered on each view creation and removed in onDetach.
        MenuManager.addMenu(context, hintMenu)
        binding.root.id = R.id.FragmentAlbumContentPhotoSelection
        return root
    }

    /**
     * Saves parent, reductionState ordinal and hint menu state, which onCreateView reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        parent?.let { outState.putString("parent", it.toString()) }
        outState.putInt("reductionState", reductionState.ordinal)
        hintMenu.store(outState)
    }

    /**
     * The reduction bar is hidden either way; updateBars shows it again when needed.
     */
    private fun setLoading(isLoading: Boolean) {
        recyclerView.visibility = if (isLoading) View.GONE else View.VISIBLE
        selectionBar.visibility = if (isLoading) View.GONE else View.VISIBLE
        reductionBar.visibility = View.GONE
        loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
        fastScrollView.visibility = if (isLoading) View.GONE else View.VISIBLE
        // The empty view appears only after loading when an adapter exists and reports 0 items;
        // with no adapter itemCount is null and it stays hidden.
        emptyView.visibility = if (!isLoading && recyclerView.adapter?.itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * Builds the adapter config from the pool, the parent, the shared cache and a manipulator
     * instance.
     */
    fun getAdaptertConfig(pool: DataSourcePool, parent: Id): DSListRecyclerViewAdapterConfig {
        val manipulator = FragmentAlbumContentPhotoSelectionGetAdaptertConfigManipulatorClosure()
        return DSListRecyclerViewAdapterConfig(pool, parent, cache, manipulator = manipulator)
    }


    /**
     * Posted to the main thread so loading state, parent and holder resets happen there before the
     * adapter is built on a background thread.
     */
    fun display(parent: Id) {
        main.runLater {
            setLoading(true)

            this.parent = parent
            // Resetting both holders drops the previous parent's adapter and evaluated collection,
            // so then-work and prepareReduction apply to the new parent.
            adapter.reset()
            collection.reset()
            recyclerView.viewThreads.switchThreadIgnoreInterrupt {
                try {
                    // Adapter construction runs inside GlobalErrorQueue.call, and anything it
                    // throws is reported through signals.onError.
                    GlobalErrorQueue.call(recyclerView.context) {
                        val dsp = AbsApplicationCewe.getDatasourcePool(recyclerView.context)
                        val config = getAdaptertConfig(dsp, parent)
                        val recyclerViewAdapter = DSListRecyclerViewAdapter(config)
                        // The adapter gets a WeakReference; adapterSignals is a field of this
                        // fragment, so it stays reachable as long as the fragment does.
                        recyclerViewAdapter.signals = WeakReference(adapterSignals)
                        recyclerViewAdapter.fileSelectionProvider = fileSelectionProvider
                        recyclerView.viewThreads.main {
                            recyclerView.adapter = recyclerViewAdapter
                            adapter.set(AdapterHolder(recyclerViewAdapter))
                            fastScrollView.build(recyclerView, recyclerViewAdapter)
                            // The fragment listens to fast-scroll state to block pull to refresh
                            // while the handle is dragged.
                            fastScrollView.registerListener(this@FragmentAlbumContentPhotoSelection)

                            updateActions()
                            updateTitle()

                            setLoading(false)
                            // A restored evaluating state reruns the evaluation and picks the top
                            // photos; a restored selection state reruns it without overwriting the
                            // current selection.
                            if (reductionState != ReductionState.inactive) {
                                reduction(recyclerView.context, reductionState == ReductionState.evaluating)
                            }
                            triggerHint()
                        }
                    }
                } catch (t: Throwable) {
                    signals.onError(t)
                }
            }
        }
    }

    // without an explicit count the selected count is read from the adapter
    fun updateTitle(newSelectedCount: Int? = null) {
        // Counting and reading the display name run on a worker thread; only the final text is
        // posted back to main.
        adapter.then { holder ->
            contextThreads.switchThread {
                val count = newSelectedCount ?: holder.adapter.selectedCount
                // For a count of 3 the title is the plural text for 3, and for 0 it falls back to
                // the parent's display name, or to an empty string when parent is null or either
                // lookup fails.
                val titleText = if (count > 0) {
                    context?.resources?.getQuantityString(R.plurals.maic_reduction_current_empty_pages_photos, count, count) ?: ""
                } else {
                    parent?.let { parentId ->
                        val dtoResult: Result<DTO, DSErr> = DS.get(SM.getDSP(), parentId)
                        if (dtoResult.isOk) {
                            val displayNameResult = dtoResult.get().get(DTDisplayName::class.java)
                            if (displayNameResult.isOk) {
                                displayNameResult.get()
                            } else ""
                        } else ""
                    } ?: ""
                }

                contextThreads.main {
                    signals.updateTitle(titleText)
                }
            }
        }
    }

    /**
     * Pushes enabled and visibility state of the three actions to the selection bar.
     */
    fun updateActions() {
        val selectionBarUpdate = {
            smartSelectionAction?.let { selectionBar.updateAction(it) }
            selectAllAction?.let { selectionBar.updateAction(it) }
            deselectAllAction?.let { selectionBar.updateAction(it) }
        }
        // Without an adapter every action is disabled, and the code still falls through to the
        // visibility check below.
        if (!adapter.isSet) {
            smartSelectionAction?.isEnabled = false
            selectAllAction?.isEnabled = false
            deselectAllAction?.isEnabled = false
            selectionBarUpdate()
        }
        // Unless exactly one selection key is available, all three actions are hidden and nothing
        // else is updated.
        if (fileSelectionProvider?.availableKeys?.size != 1) {
            smartSelectionAction?.visibility = View.GONE
            selectAllAction?.visibility = View.GONE
            deselectAllAction?.visibility = View.GONE
            selectionBarUpdate()
            return
        }
        adapter.then { holder ->
            val reductionMode = getReductionMode()
            smartSelectionAction?.visibility = if (reductionMode is MaicImageReductionBar.ReductionMode.None) View.GONE else View.VISIBLE
            // Select all is shown only when multi selection is allowed and the item count is at
            // most selectAllLimit, and deselect all is shown whenever one of the other two is.
            selectAllAction?.visibility = if (holder.adapter.isMultiSelectionAllowed && holder.adapter.itemCount <= DSListRecyclerViewAdapterConstants.selectAllLimit) View.VISIBLE else View.GONE
            deselectAllAction?.visibility = if (smartSelectionAction?.visibility == View.VISIBLE || selectAllAction?.visibility == View.VISIBLE) View.VISIBLE else View.GONE

            // Smart selection is enabled for Normal mode, or for FixedSize mode only while nothing
            // is selected, and only when the list has items.
            smartSelectionAction?.isEnabled =
                ((reductionMode is MaicImageReductionBar.ReductionMode.Normal)
                        || (reductionMode is MaicImageReductionBar.ReductionMode.FixedSize && holder.adapter.selectedCount == 0)) && holder.adapter.itemCount > 0
            // With 5 items of which 5 are selected, select all stays visible but is disabled,
            // while deselect all is enabled because selectedCount is above 0.
            selectAllAction?.isEnabled = holder.adapter.isMultiSelectionAllowed && holder.adapter.itemCount > 0 && holder.adapter.itemCount <= DSListRecyclerViewAdapterConstants.selectAllLimit && holder.adapter.itemCount != holder.adapter.selectedCount
            deselectAllAction?.isEnabled = holder.adapter.selectedCount > 0
            selectionBarUpdate()
        }
    }

    /**
     * The hint item starts hidden; its listener anchors the hint overlay to the smart selection
     * action's view and does nothing without a context.
     */
    private val hintMenu: MenuManager.MenuParams = MenuManager.MenuParams(R.menu.hint_action)
        .setItemVisibility(R.id.hintAction, false)
        .addMenuItemListener(R.id.hintAction) { _ ->
            smartSelectionAction?.let { action ->
                val overlay = getHint(context ?: return@let)
                overlay.anchor = selectionBar.getView(action)
                overlay.show()
            }
            true
        }

    private fun updateMenu() {
        // Without a context, as before attach, the menu is left unchanged.
        val ctx = context ?: return
        hintMenu.setItemVisibility(R.id.hintAction, articleCategory != null)
        MenuManager.updateMenu(ctx, hintMenu)
    }

    /**
     * Shows the hint once per showIfNeverSeen when a category is set, anchored like the menu hint.
     */
    private fun triggerHint() {
        val anchorAction = smartSelectionAction ?: return
        val ctx = context ?: return
        if (articleCategory == null) {
            return
        }
        val overlay = getHint(ctx)
        overlay.anchor = selectionBar.getView(anchorAction)
        overlay.showIfNeverSeen()
    }

    /**
     * Runs once the collection holder is set; an unscored collection or a mode other than Normal
     * and FixedSize ends on the plain selection bar, not the reduction bar.
     */
    private fun updateBars(selectTop: Boolean) {
        collection.then { holder ->
            val reductionMode = getReductionMode()
            if (holder.collection.isScored()) {
                if (reductionMode is MaicImageReductionBar.ReductionMode.Normal) {
                    val count = holder.collection.getMedia().size
                    // The recommendation is capped by the media count, so 60 recommended for 40
                    // photos becomes 40.
                    val recommendedCount = holder.collection.getRecommendImageCount().coerceAtMost(count)
                    reductionBar.update(count, recommendedCount)
                    if (selectTop) {
                        // Reuses the bar's current progress, which the update call above may have
                        // changed, as the number of top photos to select.
                        selectTop(reductionBar.progress)
                    }
                    showReductionBar()
                } else if (reductionMode is MaicImageReductionBar.ReductionMode.FixedSize) {
                    // FixedSize selects its fixed count capped by the media count, so a count of
                    // 24 with 10 photos selects 10.
                    val recommendedCount = reductionMode.count
                    if (selectTop) {
                        selectTop(recommendedCount.coerceAtMost(holder.collection.getMedia().size))
                    }
                    showSelectionBar()
                }
            } else {
                showSelectionBar()
            }
        }
    }

    /**
     * Needs both holders set; replaces the adapter's selection with the ids of the count best
     * photos from the collection, so count 3 yields a set of three ids.
     */
    private fun selectTop(count: Int) {
        adapter.then { adapterHolder ->
            collection.then { collectionHolder ->
                val top = collectionHolder.collection.getTopMedia(count)
                val toSelect: Set<Id> = top.map { it.id }.toSet()
                adapterHolder.adapter.changeSelection(toSelect)
            }
        }
    }

    /**
     * Also moves reductionState back to inactive, which is what onSaveInstanceState will keep.
     */
    fun showSelectionBar() {
        reductionState = ReductionState.inactive
        selectionBar.visibility = View.VISIBLE
        reductionBar.visibility = View.GONE
    }

    /**
     * Marks reductionState as selection so a recreated fragment restores the reduction bar without
     * reselecting.
     */
    private fun showReductionBar() {
        reductionState = ReductionState.selection
        reductionBar.visibility = View.VISIBLE
        selectionBar.visibility = View.GONE
    }

    /**
     * Skips work when the collection holder is already signaled, so a second reduction for the
     * same parent reuses the evaluated collection.
     */
    private fun prepareReduction(context: Context) {
        if (collection.isSignaled) {
            return
        }

        adapter.then { adapterHolder ->
            val progress = CancelableTaskOverlay(context) {
                collection.set(getCollectionHolder(context, adapterHolder))
            }

            with(progress) {
                setCancelable(true)
                setIndeterminate(true)
                setTitle(R.string.load_image_infos)
                show()
            }
        }
    }

    private fun getCollectionHolder(context: Context, adapterHolder: AdapterHolder): CollectionHolder {
        val maicService = MaicService.getInstance(context)
        // Uses the service's event for the parent, and falls back to a MaicPhotoCollection of the
        // adapter's DTO ids when parent is null or no event is returned.
        val maicEvaluatableCollection = (parent?.let { maicService.getEvent(it) }
            ?: MaicPhotoCollection(context, adapterHolder.adapter.dtos.map { it.get(DTId::class.java).get() }))
        return CollectionHolder(maicEvaluatableCollection, maicService)
    }


    private fun reduction(
        context: Context,
        selectTop: Boolean = true
    ) {
        // The smart selection button and restored display both come through here;
        // DebounceLock.tryDebounced with 300 guards against repeated triggering.
        reductionDebounce.tryDebounced(300) {
            _reduction(context, selectTop)
        }
    }

    private fun _reduction(
        context: Context,
        selectTop: Boolean = true
    ) {
        // Starts filling the collection holder; the evaluation below only runs once that holder is
        // set.
        prepareReduction(context)
        collection.then { holder ->
            reductionState = ReductionState.evaluating
            val overlay = MaicEvaluationOverlay(context)
            // Closing the overlay, by the user or after success, restores the bars without
            // reselecting, lets the screen sleep again, and stops any running evaluation.
            overlay.setOnDismissListener {
                updateBars(false)
                UtilDisplay.clearScreenOn(context)
                holder.maicService.cancelEvaluation()
            }

            // The screen is kept on during evaluation and released in the dismiss listener or the
            // completion callback.
            UtilDisplay.keepScreenOn(context)
            val progressCallback: ProgressCallback<Float> =
                overlay.contentView.prepareProgress(holder.collection.getMedia().size)
            // Any earlier evaluation on the service is cancelled before this one starts.
            holder.maicService.cancelEvaluation()
            holder.maicService.evaluate(
                holder.collection,
                progressCallback,
                Procedure<Boolean> {
                    // The completion callback is posted to main; an unscored collection leaves the
                    // overlay open with an error, and either way updateBars applies selectTop.
                    main.runLater {
                        if (holder.collection.isScored()) {
                            overlay.dismiss()
                        } else {
                            overlay.showError()
                        }
                        updateBars(selectTop)
                        UtilDisplay.clearScreenOn(context)
                    }
                }
            )

            overlay.show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The menu item visibility may depend on an articleCategory set before attach.
        updateMenu()
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the hint menu that onCreateView registered with MenuManager.
        context?.let { MenuManager.removeMenu(it, hintMenu) }
    }

    override fun onScrollStateChanged(state: FastScrollView.FastScrollState) {
        // Pull to refresh is disabled while the fast-scroll handle is being dragged, so dragging
        // cannot trigger a refresh.
        swipeRefresh.isEnabled = state != FastScrollView.FastScrollState.SCROLLING_WITH_HANDLE
    }

    /**
     * Once an adapter exists and the parent belongs to the "MaicEvents" data source, a
     * ViewNewFileSelection navigation gets that parent's event id; other navigation types are
     * ignored.
     */
    fun onNewNavigation(navigation: IFileSelectionFrame) {
        adapter.then { _ ->
            parent?.let { p ->
                if (p.dataSourceId == "MaicEvents") {
                    (navigation as? ViewNewFileSelection)?.apply {
                        setMaicEventId(DataSourceMaicEvents.eventIdFromId(p))
                    }
                }
            }
        }
    }

    private val adapterSignals = object : DSListRecyclerViewAdapter.Signals {
        // A tap on an item leaves reduction mode for the plain selection bar and recomputes action
        // states.
        override fun clicked(position: Int, viewType: DSListRecyclerViewAdapter.ViewType, dto: DTO) {
            showSelectionBar()
            updateActions()
        }

        override fun longPress(
            position: Int,
            viewType: DSListRecyclerViewAdapter.ViewType,
            dto: DTO
        ): Boolean {
            // Returns false when no view holder is bound at that position, so nothing is expanded;
            // otherwise the photo's Id is shown expanded from the item view with index -1.
            val holderView = recyclerView.findViewHolderForAdapterPosition(position) ?: return false
            val expandImageOverlay = ExpandImageOverlay(recyclerView.context)
            val id = dto.get(DTId::class.java).get()

            expandImageOverlay.show(holderView.itemView, id, index = -1)
            return true
        }

        override fun contentChanged() {
            // Adapter content changes are posted to main before actions and title are recomputed.
            main.runLater {
                updateActions()
                updateTitle()
            }
        }
    }
}
