/*
 * Shows the media of one event loaded from MaicService. It hosts a selection bar with
 * smart-reduction, select-all and deselect-all actions, plus a reduction slider. It reports the
 * current selection as the title of the surrounding file selection frame. display() searches for
 * the event on a background thread and signals initCondition once event and eventName are set. The
 * init block, setNavigation, scrollTo and restore queue their work with initCondition.then, while
 * imageReduction, updateSeekbar and selectTop return early until it is signaled. A reduction runs
 * the evaluation on a forked task behind an overlay dialog, then updateSeekbar selects the
 * top-ranked media.
 */
package de.brilaro.cewe.applib.core.maic.views.detail

import android.animation.LayoutTransition
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.MaicEventDetailControllerViewBinding
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterConstants
import de.brilaro.cewe.applib.core.states.photoselection.selectionbar.SelectionBarAction
import de.brilaro.cewe.applib.core.ui.views.filepicker.IFileSelectionFrame
import de.brilaro.cewe.applib.core.ui.views.filepicker.MenuManager
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewNewFileSelection
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.Throttle
import de.brilaro.cewe.applib.core.utils.UtilDisplay
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.TriggerCondition
import de.brilaro.core.log.Log
import de.brilaro.view_navigation.INavigatingContent
import de.brilaro.view_navigation.INavigation
import de.brilaro.view_utils.ViewState

import kotlin.math.min

import std.Procedure
import std.datasource.abstractions.dao.Id

class MaicEventDetailControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), INavigatingContent {

    private val binding: MaicEventDetailControllerViewBinding
    /**
     * Slider drags update the title on every step, but their selectTop calls go through this
     * Throttle with 300 and main::runLater.
     */
    private val sliderDebounce = Throttle(300, main::runLater)
    /**
     * display() signals this once event and eventName are assigned, and the deferred blocks and
     * isSignaled checks below depend on it.
     */
    private val initCondition = TriggerCondition(main::runLater)
    /**
     * Stays null until the first display() call; once it is set, later display() calls are
     * ignored.
     */
    private var eventId: String? = null
    private lateinit var event: MaicEvent
    private lateinit var eventName: String
    private var selectAllAction: SelectionBarAction? = null
    private var deselectAllAction: SelectionBarAction? = null
    private var smartSelectionAction: SelectionBarAction? = null

    private var fileSelectionCount = 0

    /**
     * Holds the completion callback while an evaluation runs. It is cleared on completion, on
     * dialog dismissal and on interruption, so reductionInProgress follows it.
     */
    private var reductionResult: Procedure<Boolean>? = null
    private val reductionInProgress
        get() = reductionResult != null

    private lateinit var hintMenu: MenuManager.MenuParams

    init {
        binding = MaicEventDetailControllerViewBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        binding.maicImageReductionBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags act here, so setting the bar's values from updateSeekbar does
                // not call selectTop again. The title shows the raw progress right away as a
                // temporary count.
                if (fromUser) {
                    updateTitle(progress)
                    sliderDebounce.run {
                        selectTop(
                            progress
                        )
                    }

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // A manual selection leaves reduction mode by bringing the selection bar back in place of
        // the reduction bar.
        binding.maicEventDetailView.setSelectionChangedByUser(object : MaicEventDetailView.SelectionChangedByUser {
            override fun selectionChanged() {
                showSelectionBar()
                updateSelectionBar()
                updateTitle()
            }
        })

        // The title is refreshed only after init, because updateTitle can read the lateinit
        // eventName, which display() may not have assigned yet.
        binding.maicEventDetailView.setSelectionChangedByFileSelectionFrame(object : MaicEventDetailView.SelectionChangedByFileSelectionFrame {
            override fun selectionChanged() {
                updateSelectionBar()
                if (initCondition.isSignaled) {
                    updateTitle()
                }
            }
        })

        // The smart-selection action starts as GONE; updateSelectionBar later decides whether it
        // is shown and enabled.
        smartSelectionAction = SelectionBarAction(
            1,
            R.string.maic_reduction_action,
            R.drawable.ic_ico_smart_selection,
            true,
            View.GONE,
            onItemSelectedListener = object: SelectionBarAction.OnClickListener {
                override fun onClick(action: SelectionBarAction, view: View) {
                    imageReduction()
                }
            }
        )

        selectAllAction = SelectionBarAction(
            2,
            R.string.ph_select_all,
            R.drawable.ic_ico_select_circle,
            true,
            onItemSelectedListener = object: SelectionBarAction.OnClickListener {
                override fun onClick(action: SelectionBarAction, view: View) {
                    binding.maicEventDetailView.selectAll()
                }
            }
        )


        deselectAllAction = SelectionBarAction(
            3,
            R.string.ph_deselect_all,
            R.drawable.ic_ico_deselect_circle,
            true,
            onItemSelectedListener = object: SelectionBarAction.OnClickListener {
                override fun onClick(action: SelectionBarAction, view: View) {
                    binding.maicEventDetailView.deselectAll()
                }
            }
        )


        smartSelectionAction?.let { binding.selectionBar.addAction(it) }
        selectAllAction?.let { binding.selectionBar.addAction(it) }
        deselectAllAction?.let { binding.selectionBar.addAction(it) }
        // Closing the reduction bar returns to the plain selection bar.
        binding.maicImageReductionBar.setOnCloseClickListener {
            showSelectionBar()
        }

        // Each tap on the hint item builds and shows a new hint overlay.
        hintMenu = MenuManager.MenuParams(R.menu.hint_action)
            .addMenuItemListener(R.id.hintAction) { mi ->
                getHint().show()
                true
            }

        // The loading view stays until the event is found; the queued block then reveals the
        // detail view with the event's media.
        binding.loadingView.show()
        initCondition.then {
            updateSelectionBar()
            showSelectionBar()
            binding.loadingView.hide()
            binding.maicEventDetailView.visibility = View.VISIBLE
            binding.maicEventDetailView.display(event.getMedia())
            binding.maicEventDetailViewLayout.layoutTransition = LayoutTransition()
        }

        updateMenu()

    }

    /**
     * The mode comes from the category of the frame's info assistant. The category is null when
     * navigation is not an IFileSelectionFrame or has no assistant.
     */
    private fun getReductionMode(): MaicImageReductionBar.ReductionMode {
        val fileSelectionFrame = navigation
        val category = (fileSelectionFrame as? IFileSelectionFrame)?.getInfoAssistent()?.category
        return MaicImageReductionBar.ReductionMode.from(
            category
        )
    }

    /**
     * Hands the frame to the detail view and keeps its count of already selected files for the
     * FixedSize check in updateSelectionBar. It also forwards any known event id and queues a
     * title refresh for after init.
     */
    override fun setNavigation(navigation: INavigation?) {
        this.navigation = navigation
        if (navigation is IFileSelectionFrame) {
            binding.maicEventDetailView.setFileSelectionFrame(navigation)
            fileSelectionCount = navigation.getFileSelection().countSelectedFiles
        }
        dispatchEventId()
        initCondition.then {
            updateTitle()
        }
        updateMenu()
    }

    private var navigation: INavigation? = null

    fun getNavigation(): INavigation? = navigation

    private fun dispatchEventId() {
        (navigation as? ViewNewFileSelection)?.setMaicEventId(eventId)
    }

    /**
     * The first id wins, so a restore after an earlier display() does not reload. The search runs
     * on the thread given by getViewThreads. If no event matches, initCondition is never signaled
     * and the loading view stays visible.
     */
    fun display(eventId: String) {
        if (this.eventId != null) {
            return
        }

        this.eventId = eventId
        dispatchEventId()

        getViewThreads(this).switchThread {
            try {
                MaicService.getInstance(context).events.forEach {
                    if (it.id == eventId) {
                        event = it
                        eventName = MaicService.getInstance(context).name(it)
                        initCondition.signal()
                        // Stops at the first event whose id matches.
                        return@switchThread
                    }
                }
            } catch (e: InterruptedException) {
                Log.e(MaicEventDetailControllerView::class.java, e)
            }
        }
    }

    fun scrollTo(mediaId: Id) {
        initCondition.then {
            binding.maicEventDetailView.scrollTo(mediaId)
        }
    }

    /**
     * Does nothing before init, because the evaluation needs event.
     */
    private fun imageReduction() {
        if (!initCondition.isSignaled) {
            return
        }

        val reductionMode = getReductionMode()

        val dialog = MaicEvaluationOverlay(context)
        // Dismissing the overlay, whether by the user or on completion, ends the run. It clears
        // the in-progress state, releases the screen-on flag and cancels any evaluation on a
        // forked thread.
        dialog.setOnDismissListener {
            reductionResult = null
            UtilDisplay.clearScreenOn(context)
            Forked.forkRun {
                MaicService.getInstance(context).cancelEvaluation()
            }
        }

        try {

            UtilDisplay.keepScreenOn(context)

            // Create callback for when evaluation has finished
            val evaluationProc = Procedure<Boolean> {
                post {
                    reductionResult = null
                    if (event.isScored()) {
                        dialog.dismiss()
                    } else {
                        dialog.showError()
                    }
                    updateSeekbar(reductionMode)
                    UtilDisplay.clearScreenOn(context)
                }
            }

            // Assigned before the evaluation starts, so a state save taken during the run records
            // reductionInProgress as true.
            reductionResult = evaluationProc
            // The progress display is sized to the event's media count.
            val callback = dialog.contentView.prepareProgress(event.getMedia().size)
            Forked.forkRun {
                // Any evaluation already running is cancelled before this one starts.
                MaicService.getInstance(context).cancelEvaluation()
                MaicService.getInstance(context).evaluate(event, callback, evaluationProc)
            }
        } catch (e: InterruptedException) {
            post {
                reductionResult = null
                updateSeekbar(reductionMode)
                dialog.dismiss()
                UtilDisplay.clearScreenOn(context)
            }
        }

        // The dialog is shown after the forked evaluation has been launched, including after the
        // interrupted path, which posts its own dismiss.
        dialog.show()
    }

    private fun showReductionBar() {
        binding.maicImageReductionBar.show()
        binding.selectionBar.visibility = View.GONE
    }

    fun showSelectionBar() {
        binding.selectionBar.visibility = View.VISIBLE
        binding.maicImageReductionBar.hide()
    }

    private fun updateSelectionBar() {
        val fileSelectionFrame = navigation
        // Select-all appears only in multi-selection frames whose maximum file count is below 1
        // and whose photo count is within selectAllLimit.
        selectAllAction?.visibility = if( fileSelectionFrame is IFileSelectionFrame && fileSelectionFrame.isMultiselectionAllowed() && fileSelectionFrame.getMaxFilesAllowed() < 1
            && binding.maicEventDetailView.getNumberOfPhotos() <= DSListRecyclerViewAdapterConstants.selectAllLimit) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Before init, all three actions are disabled. Smart selection is still made visible
        // whenever the mode is not None.
        if( !initCondition.isSignaled ) {
            smartSelectionAction?.visibility = if (getReductionMode() !is MaicImageReductionBar.ReductionMode.None) View.VISIBLE else View.GONE
            smartSelectionAction?.isEnabled = false
            selectAllAction?.isEnabled = false
            deselectAllAction?.isEnabled = false
        } else {
            smartSelectionAction?.visibility = if (getReductionMode() !is MaicImageReductionBar.ReductionMode.None && binding.maicEventDetailView.getCanReduceImages()) View.VISIBLE else View.GONE

            // In Normal mode, smart selection needs photos. In FixedSize mode it needs an empty
            // selection in both the frame and this view: with 2 files already selected and 0 here,
            // maxSize is 2 and the action is disabled.
            when( getReductionMode() ) {
                is MaicImageReductionBar.ReductionMode.Normal -> {
                    smartSelectionAction?.isEnabled = binding.maicEventDetailView.getHasPhotos()
                }
                is MaicImageReductionBar.ReductionMode.FixedSize -> {
                    val maxSize = fileSelectionCount + binding.maicEventDetailView.getNumberOfSelectedPhotos()
                    smartSelectionAction?.isEnabled = maxSize == 0
                }
                else -> {
                    smartSelectionAction?.isEnabled = false
                }
            }
            selectAllAction?.isEnabled = !binding.maicEventDetailView.getAllPhotosSelected()
            deselectAllAction?.isEnabled = binding.maicEventDetailView.getHasPhotosSelected()
        }

        // Deselect-all is shown only when at least one of the other two actions is visible.
        deselectAllAction?.visibility = if (smartSelectionAction?.visibility == View.VISIBLE || selectAllAction?.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        smartSelectionAction?.let { binding.selectionBar.updateAction(it) }
        selectAllAction?.let { binding.selectionBar.updateAction(it) }
        deselectAllAction?.let { binding.selectionBar.updateAction(it) }
    }

    private fun updateSeekbar(mode: MaicImageReductionBar.ReductionMode) {
        if (!initCondition.isSignaled) {
            return
        }
        // An unscored event just returns to the selection bar; modes other than Normal and
        // FixedSize change nothing.
        if (event.isScored()) {
            when (mode) {
                is MaicImageReductionBar.ReductionMode.Normal -> {
                    val numberOfMedia = event.getMedia().size
                    // The recommendation is capped at the media count, so 40 media with a
                    // recommendation of 60 gives 40. A result of 0 hides the reduction bar without
                    // selecting anything.
                    val recommendedImages = min(event.getRecommendImageCount(), numberOfMedia)
                    if (recommendedImages == 0) {
                        binding.maicImageReductionBar.hide()
                        return
                    }
                    binding.maicImageReductionBar.update(numberOfMedia, recommendedImages)
                    // Selects as many top media as the progress the bar holds after update.
                    selectTop(binding.maicImageReductionBar.progress)
                    showReductionBar()
                }
                is MaicImageReductionBar.ReductionMode.FixedSize -> {
                    // The fixed count is capped at the media count: a count of 24 for 10 media
                    // selects 10. The selection bar is then shown, not the slider.
                    val amount = min(mode.count, event.getMedia().size)
                    selectTop(amount)
                    showSelectionBar()
                }
            }
        } else {
            showSelectionBar()
        }
    }

    /**
     * Returns before init because event is needed. Otherwise it selects the count top media, then
     * refreshes the action states and the title.
     */
    private fun selectTop(count: Int) {
        if (!initCondition.isSignaled) {
            return
        }
        val topImages = event.getTopMedia(count)

        binding.maicEventDetailView.select(topImages)
        updateSelectionBar()
        updateTitle()
    }

    /**
     * Sets a title only when navigation is an IFileSelectionFrame. A temporaryCount from the
     * slider wins. Otherwise the title is the plural count of selected photos, or the event name
     * when none are selected.
     */
    private fun updateTitle(temporaryCount: Int? = null) {
        if( navigation is IFileSelectionFrame ) {
            val fileSelectionFrame = navigation as IFileSelectionFrame
            if( temporaryCount != null ) {
                fileSelectionFrame.setRequestedTitle(
                    context!!.resources.getQuantityString(
                        R.plurals.maic_reduction_current_empty_pages_photos,
                        temporaryCount,
                        temporaryCount
                    ),
                    false
                )
            } else {
                if( binding.maicEventDetailView.getNumberOfSelectedPhotos() == 0 ) {
                    fileSelectionFrame.setRequestedTitle(eventName, false)
                } else {
                    fileSelectionFrame.setRequestedTitle(
                        context!!.resources.getQuantityString(
                            R.plurals.maic_reduction_current_empty_pages_photos,
                            binding.maicEventDetailView.getNumberOfSelectedPhotos(),
                            binding.maicEventDetailView.getNumberOfSelectedPhotos()
                        ), false
                    )
                }
            }
        }
    }

    /**
     * Saves the event id and whether a reduction was running, so restore can reload the event and
     * restart the evaluation.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val b = Bundle()
        b.putParcelable("super", super.onSaveInstanceState())
        b.putString("eventId", eventId)
        b.putBoolean("reductionInProgress", reductionInProgress)
        b.putParcelable("reductionBar", ViewState.save(binding.maicImageReductionBar))
        b.putParcelable("detailView", ViewState.save(binding.maicEventDetailView))
        hintMenu.store(b)
        return b
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any state other than a Bundle throws IllegalArgumentException.
        require(state is Bundle)
        super.onRestoreInstanceState(state.getParcelable("super"))
        val reductionInProgress = state.getBoolean("reductionInProgress", false)
        val reductionBar = state.getParcelable<Bundle>("reductionBar")
        val detailView = state.getParcelable<Bundle>("detailView")

        // Queued until init, because the child views need the event's media before their states
        // are restored. A reduction that was running is started again, with its dialog.
        initCondition.then {
            ViewState.restore(binding.maicImageReductionBar, reductionBar)
            ViewState.restore(binding.maicEventDetailView, detailView)
            binding.selectionBar.visibility = if (reductionInProgress) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if (reductionInProgress) {
                imageReduction()
            }
            updateSelectionBar()
        }
        // Reloads the saved event, which signals initCondition and runs the queued block above.
        state.getString("eventId")?.let { display(it) }
        hintMenu.restore(state)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateMenu()
    }

    /**
     * The hint menu is removed while detached; onAttachedToWindow adds it back through updateMenu.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MenuManager.removeMenu(context, hintMenu)
    }

    /**
     * Shows the hint item only for categories with a hint. When attached, it posts a one-time hint
     * display.
     */
    private fun updateMenu() {
        hintMenu.setItemVisibility(R.id.hintAction, hasHint())

        MenuManager.updateMenu(context, hintMenu)
        if (hasHint() && isAttachedToWindow) {
            this.post {
                getHint().showIfNeverSeen()
            }
        }
    }

    fun getHint(): DefaultHintOverlay {
        return MaicDetailHintOverlay(context)
    }

    /**
     * A hint exists only when the frame's category is a photobook size category; no frame or no
     * category means false.
     */
    private fun hasHint(): Boolean {
        val category = (navigation as? IFileSelectionFrame)?.getInfoAssistent()?.category
        return category?.let { ArticleCategory.isPhotobookSizeCategory(it) } ?: false
    }

}
