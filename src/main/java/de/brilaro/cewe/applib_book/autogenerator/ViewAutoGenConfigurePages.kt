package de.brilaro.cewe.applib_book.autogenerator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.AutogenConfigurePagesBinding
import de.brilaro.cewe.applib.book.databinding.PhotobookDoublepageOverviewBinding
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager
import de.brilaro.cewe.applib.core.utils.CustomTagHandler
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.Throttle
import de.brilaro.cewe.applib.core.utils.WDYHtml
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.renderExecutor.LRURenderExecutor
import de.brilaro.cewe.applib_book.overview.components.book.RenderExecutorPhotobook
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.applib_book.views.sliderbar.AdapterConfigurePages
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.ListenableFutureTask
import de.brilaro.core.concurrent.ListenableProgressFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.floor
import std.datasource.VFS

class ViewAutoGenConfigurePages @JvmOverloads constructor(context: Context,
                                attr: AttributeSet? = null,
                                style: Int = 0
) : LoadingFrame(context, attr, style) {
    /**
     * Listener interface for price changes; priceUpdated gets the price details of the adapter
     * item at the last slider position, which may be null.
     */
    interface Signals {
        fun priceUpdated(price: QuantitativePriceDetails?)
    }

    /**
     * Callers listen through this object; updateBottomBarText calls priceUpdated on it.
     */
    val signals: Signals = SimpleEvent.create(Signals::class.java)
    /**
     * Inflated without attaching to this frame; setAdapter later shows binding.root through
     * switchToView.
     */
    private val binding = AutogenConfigurePagesBinding.inflate(LayoutInflater.from(context), this, false)
    /**
     * Set only in setAdapter; updateConfigText checks isInitialized, and onLayout reads it only
     * once suggestedCount is set, which also happens in setAdapter.
     */
    private lateinit var mAdapter: AdapterConfigurePages
    /**
     * The first generated book, kept by autogenResult and passed back into later
     * generatePreviewBook calls; cleanupProject destroys it.
     */
    private var mPreviewBook: CWProjectBook? = null
    /**
     * The generation task in progress; cancelled on each new selection, on detach and in
     * cleanupProject.
     */
    private var mPreviewFuture: ListenableProgressFuture<Float, CWProjectBook>? = null
    private lateinit var styleID: String
    /**
     * Inflated straight into binding.preview; its left and right views each show half of
     * DoublePage1.
     */
    internal val doublepageOverviewBinding = PhotobookDoublepageOverviewBinding.inflate(LayoutInflater.from(context), binding.preview, true)
    private lateinit var mOnFail: () -> Unit
    /**
     * Created once in autogenResult and shared by both overview views; reset to null when closed
     * so the next result builds a new one.
     */
    private var renderExecutor: LRURenderExecutor<RenderExecutorPhotobook.RenderKey, PreviewWidget.RenderResult>? = null

    /**
     * Reads the visibility of the smart-distribution layout, not the switch state; setting it to
     * false enables the switch but leaves isChecked unchanged.
     */
    var isSmartDistributionEnabled: Boolean
        get() = binding.smartDistributionLayout!!.visibility != GONE
        set(value) {
            binding.smartDistributionLayout!!.visibility = when (value) {
                true ->
                    VISIBLE

                false ->
                    GONE
            }
            if (!value) {
                // force smart distribution has to be enaled
                binding.smartSwitch.isEnabled = true
            }
        }

    /**
     * -1 means no page count has been selected yet, and updateBottomBarText then sends no price.
     */
    private var mLastSliderPosition: Int = -1

    internal val sliderDebounce: Throttle = Throttle(300, main::runLater)

    init {
        // Has no effect here because mAdapter is not yet initialized; it only shows text after
        // setAdapter.
        updateConfigText(0)
    }

    /**
     * Set through setupRecommendationLayout and read by onLayout to place the recommendation
     * marker; the local val in setAdapter shadows it.
     */
    private var suggestedCount: Int? = null

    /**
     * Clears the document cache first, since keys do not include the adapter, then shows the
     * loading view until all setup is done.
     */
    fun setAdapter(adapter: AdapterConfigurePages, onFail: () -> Unit) {
        mAdapter = adapter
        mOnFail = onFail
        documentCache.clear()
        switchToLoadingView()

        binding.minPageCount.text = mAdapter.getMinPages().toString()
        binding.maxPageCount.text = mAdapter.getMaxPages().toString()
        // Slider progress is an adapter index, so the maximum is count - 1 and progress 0 to max
        // maps onto getTotalPages.
        binding.pagesSelect.max = mAdapter.getCount() - 1
        styleID = mAdapter.settings.style
        // Set before the change listener below is attached, so this assignment does not start a
        // new generation.
        binding.smartSwitch.isChecked = !mAdapter.settings.emptyPages
        val cSet = ConstraintSet()
        cSet.clone(binding.centerLayout)
        // The "H," prefix makes ConstraintLayout derive the preview height from its width using
        // the adapter ratio.
        cSet.setDimensionRatio(binding.preview.id, "H," + mAdapter.getDimensionRatio())
        cSet.applyTo(binding.centerLayout)
        binding.pagesSelect.setOnSeekBarChangeListener(ViewAutoGenConfigurePagesSetAdapterClosure(adapter, this))
        binding.smartSwitch.setOnCheckedChangeListener { _, isChecked ->
            adapter.settings.emptyPages = !isChecked
            selectPageCountNumber(binding.pagesSelect.progress)
        }
        val suggestedCount = setupPageCountSuggestion()
        setupRecommendationLayout(suggestedCount)
        // Only when the page count is still zero after the suggestion step is the first slider
        // position generated.
        if (adapter.settings.numTotalPages == 0) {
            selectPageCountNumber(0)
        }
        val orig = FrameLayout.LayoutParams(binding.root.layoutParams)
        switchToView(binding.root, orig)
    }

    /**
     * Cancels generation and closes the executor, ignoring close errors; nulling it lets
     * autogenResult create a fresh executor after reattachment.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        mPreviewFuture?.cancel(true)
        mPreviewFuture = null

        try {
            renderExecutor?.close()
        } catch (e: Throwable) {

        }
        renderExecutor = null
    }

    private fun selectPageCountNumber(sliderPosition: Int) {
        selectPageCount(mAdapter.getTotalPages(sliderPosition), sliderPosition)
    }

    /**
     * Page counts whose average photos per page are equal, with the same switch state, share one
     * cached document.
     */
    data class DocumentKey(var photos:Float,var smartDistributionEnabled:Boolean)

    /**
     * Concurrent because worker threads write it in selectPageCount while the main thread reads
     * it.
     */
    private val documentCache = ConcurrentHashMap<DocumentKey, ProjectDocumentBook>()

    /**
     * Stores the count, updates the price, and cancels any earlier task so its get() throws
     * CancellationException, which is ignored below. It returns early if the cached document for
     * this key is already on screen; otherwise it shows loading placeholders and generates the
     * preview on a worker thread.
     */
    internal fun selectPageCount(numTotalPages: Int, sliderPosition: Int) {
        mLastSliderPosition = sliderPosition
        mAdapter.settings.setNumTotalPages(numTotalPages)
        updateBottomBarText()
        mPreviewFuture?.cancel(true)

        val averagePhotosPerPage = Autogenerator.averagePhotosPerPage(numTotalPages, mAdapter.settings.selectedPhotos.size, false)
        val smartDistributionEnabled = binding.smartSwitch.isChecked

        val key = DocumentKey(averagePhotosPerPage,smartDistributionEnabled)
        if (currentlyDisplayedDocument!= null && documentCache[key] == currentlyDisplayedDocument){
            return
        }
        doublepageOverviewBinding.centeredInfoText.visibility = GONE
        doublepageOverviewBinding.photobookOverviewLeft.switchToLoading(true)
        doublepageOverviewBinding.photobookOverviewRight.switchToLoading(true)
        /**
         * Cleared so that a repeated call while this one is still loading does not take the early
         * return above.
         */
        currentlyDisplayedDocument = null

        getViewThreads(this).switchThreadIgnoreInterrupt {
            val pair = documentCache[key]
            val previewBook = mPreviewBook
            // A cache hit still needs mPreviewBook, because autogenResult reads the data pool and
            // article ids from the book.
            if (pair!= null && previewBook != null) {
                autogenResult(previewBook,pair)
                return@switchThreadIgnoreInterrupt
            }

            try {
                val task = Autogenerator.generatePreviewBook(context, mAdapter.settings, false, mPreviewBook, emptyPages = !smartDistributionEnabled)
                        as ListenableFutureTask<Float, CWProjectBook>
                mPreviewFuture = task
                Interrupt.check()
                val result = task.get()
                // A copy of the generated model is cached and displayed, not the book's own model
                // object.
                val document = ProjectDocumentBook.createCopy(result.model.get() as ProjectDocumentBook)
                documentCache[key] = document
                autogenResult(result, document)
            } catch (e: InterruptedException) {
                // ignored
            } catch (e: CancellationException) {
                // ignored
            } catch (e: Throwable) {
                Interrupt.rethrow(e)

                // The first callback retries with the same page count and slider position; the
                // second, and a dismissal, call mOnFail.
                DefaultFutureManager.showExceptionDialog(context,e, {
                    selectPageCount(numTotalPages, sliderPosition)
                }, {
                    mOnFail()
                }, { _, dismiss ->
                    if (dismiss) {
                        mOnFail()
                    }
                })
            }
        }

    }

    /**
     * Written only on the main thread in autogenResult; null while a preview is loading or when no
     * executor is open.
     */
    private var currentlyDisplayedDocument:ProjectDocumentBook?=null

    /**
     * Called on a worker thread: article lookups for the first article id happen here, and all
     * view work is posted to the main thread. Hard cover means cover type Hard; premium paper
     * means one of the three listed paper types.
     */
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    private fun autogenResult(result: CWProjectBook, model: ProjectDocumentBook) {
        result.dsPool.setCache(VFS.getCache())
        val group = model.getGroup(GroupId.DoublePage1)

        val articleProvider: ArticleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        val hardCover: Boolean = articleProvider.getCover(result.articleIds[0]) == ArticleCover.Hard
        val premiumPaper: Boolean = when (articleProvider.getPaper(result.articleIds[0])) {
            ArticlePaper.PhotoPaperPremiumMatt, ArticlePaper.BookPhotopaperGlossy, ArticlePaper.BookPhotopaperMatt -> {
                true
            }

            else -> {
                false
            }
        }
        getViewThreads(this).main {
            // Only the first result is kept, so later generations reuse the same book.
            if (mPreviewBook == null) {
                mPreviewBook = result
            }

            if (renderExecutor == null) {
                val newRenderExecutor = RenderExecutorPhotobook.create(context, result.dsPool, model)
                doublepageOverviewBinding.photobookOverviewLeft.setRenderExecutor(newRenderExecutor)
                doublepageOverviewBinding.photobookOverviewRight.setRenderExecutor(newRenderExecutor)
                renderExecutor = newRenderExecutor
                // If the view was detached before this ran, the new executor is closed at once and
                // left null, so currentlyDisplayedDocument becomes null as well.
                if (!ViewCompat.isAttachedToWindow(this@ViewAutoGenConfigurePages)) {
                    try {
                        newRenderExecutor.close()
                    } catch (ignored: Throwable) {
                    }
                    renderExecutor = null
                } else {
                    // Otherwise the executor is closed on the next detach, and the listener
                    // removes itself so it fires only once.
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(p0: View) {

                        }

                        override fun onViewDetachedFromWindow(p0: View) {
                            removeOnAttachStateChangeListener(this)

                            try {
                                newRenderExecutor.close()
                            } catch (ignored: Throwable) {
                            }
                        }
                    })
                }
            }

            val bindings = renderExecutor?.bindings
            // A reused executor gets the new document here instead of a new executor being
            // created.
            if (bindings is RenderExecutorPhotobook.BindingPhotobook) {
                bindings.updateDocument(model)
            }
            currentlyDisplayedDocument = if (renderExecutor != null) model else null

            // The boolean selects the side (false left, true right); both views get the same cover
            // and paper flags.
            doublepageOverviewBinding.photobookOverviewLeft.setModel(group, false, 8, premiumPaper, hardCover)
            doublepageOverviewBinding.photobookOverviewRight.setModel(group, true, 8, premiumPaper, hardCover)

            doublepageOverviewBinding.photobookOverviewLeft.setOnImageLoaded(ViewAutoGenConfigurePagesAutogenResultClosure1x2(this@ViewAutoGenConfigurePages))
            doublepageOverviewBinding.photobookOverviewRight.setOnImageLoaded(ViewAutoGenConfigurePagesAutogenResultClosure1x3(this@ViewAutoGenConfigurePages))

        }

    }

    /**
     * Centres the recommendation marker over the slider step whose page count equals
     * suggestedCount. Example: track width 400 with 5 items gives stepSize 100; slider width 440
     * adds (440-400)/2 = 20, so index 2 gives x = 220; a marker 60 wide is shifted back 30, giving
     * translationX = left + 190. The loop does not break, so if two steps match, the last one
     * wins.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val suggestedMid = suggestedCount
        if (suggestedMid != null) {
            for (i in 0 until mAdapter.getCount()) {
                val value: Int = mAdapter.getTotalPages(i)
                if (value == suggestedMid) {
                    val bounds = binding.pagesSelect.progressDrawable?.bounds
                    if (bounds != null) {
                        val width = bounds.width().toFloat()
                        val stepSize = width / (mAdapter.getCount() - 1f)
                        val x = ((binding.pagesSelect.width - width) / 2f) + stepSize * i
                        val offset = binding.recommendation.width.toFloat() / 2f
                        binding.recommendation.translationX = binding.pagesSelect.left.toFloat() + x - offset
                        binding.recommendation.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Posting runs the listeners after the current UI message.
     */
    private fun updateBottomBarText() {
        if (mLastSliderPosition == -1) {
            return
        }
        val price = mAdapter.getItem(mLastSliderPosition).priceDetails
        post {
            signals.priceUpdated(price)
        }
    }

    /**
     * Suggests the first adapter page count at or above photos divided by default photos per page,
     * capped at the last item's count. Example: 50 photos at 4 per page gives 12.5, so counts 10,
     * 14, 18 yield 14; if none is large enough, Int.MAX_VALUE is capped to the last count.
     */
    private fun setupPageCountSuggestion(): Int {
        val numPhotos = mAdapter.settings.selectedPhotos.size
        val suggestedCount = numPhotos.toFloat() / mAdapter.settings.defaultPhotosPerPage.toFloat()
        var suggestedMid = Int.MAX_VALUE
        for (i in 0 until mAdapter.getCount()) {
            val value: Int = mAdapter.getTotalPages(i)
            if (value >= suggestedCount) {
                suggestedMid = value
                break
            }
        }
        val maxPages = mAdapter.getTotalPages(mAdapter.getCount() - 1)
        suggestedMid = suggestedMid.coerceAtMost(maxPages)

        // A page count stored earlier is kept; only zero or negative values are replaced by the
        // suggestion.
        if (mAdapter.settings.numTotalPages <= 0) {
            mAdapter.settings.numTotalPages = suggestedMid
        }
        updateConfigText(suggestedMid)

        var foundPage = false
        // Moves the slider to the stored count and generates its preview; the exception below
        // fires when no adapter item has that count.
        for (i in 0 until mAdapter.getCount()) {
            val value: Int = mAdapter.getTotalPages(i)
            if (value == mAdapter.settings.numTotalPages) {
                binding.pagesSelect.progress = i
                selectPageCountNumber(i)
                foundPage = true
            }
        }
        if (!foundPage) {
            throw RuntimeException("Impossible Page-Count - Not handling Article-Addons correctly?")
        }
        return suggestedMid
    }

    /**
     * Only stores the value; onLayout places the marker on the next layout pass.
     */
    private fun setupRecommendationLayout(
        suggestedMid: Int,
    ) {
        suggestedCount = suggestedMid
    }

    internal fun updateConfigText(count: Int) {
        if (this::mAdapter.isInitialized) {


            if (binding.smartSwitch.isChecked) {
                // The text with the photo count is used while smart distribution is on, and the
                // text with only the page count otherwise.
                binding.infoText.setText(WDYHtml.fromHtml(context.getString(R.string.book_preview_pictures_with_pages, mAdapter.settings.selectedPhotos.size, count), 63, null, CustomTagHandler()))
            } else {
                binding.infoText.setText(WDYHtml.fromHtml(context.getString(R.string.book_preview_pages, count), 63, null, CustomTagHandler()))
            }
            var photosPerPageFloat = mAdapter.settings.selectedPhotos.size.toFloat() / count.toFloat()
            // Rounds down to one decimal: 50 photos on 12 pages gives 4.1666, times 10 is 41.666,
            // floored to 41, so 4.1. A count of 0 gives Infinity, which exceeds the maximum and
            // shows the too-many warning.
            photosPerPageFloat = floor(photosPerPageFloat * 10f) / 10f
            binding.avgText.text = context.getString(R.string.photos_per_page, photosPerPageFloat)

            updateWarnings(photosPerPageFloat)
        }
    }

    /**
     * Warnings show only while the switch is checked; when the switch is off they stay hidden, and
     * the text is still updated.
     */
    private fun updateWarnings(photosPerPage: Float) {
        var warning: String? = null
        if (photosPerPage < 1.0f) {
            binding.warnings.visibility = if (binding.smartSwitch.isChecked) View.VISIBLE else View.GONE
            warning = context.getString(R.string.book_warning_too_little_photos_per_page)
        } else if (photosPerPage > mAdapter.settings.maxPhotosPerPage) {
            binding.warnings.visibility = if (binding.smartSwitch.isChecked) View.VISIBLE else View.GONE
            warning = context.getString(R.string.book_warning_too_much_photos_per_page)
        } else {
            binding.warnings.visibility = View.GONE
        }
        if (warning != null) {
            binding.warnings.text = warning
        }
    }

    fun cleanupProject() {
        getViewThreads(this).switchThreadIgnoreInterrupt {
        }
        val previewBook = mPreviewBook ?: return

        val renderExecutor = this.renderExecutor
        // Locks on the book while deciding how to destroy it. Without an executor, the task is
        // cancelled and the book destroyed at once; with one, both steps run when the executor's
        // last worker thread exits, which the close call below leads to.
        synchronized(previewBook) {
            if (renderExecutor == null) {
                mPreviewFuture?.cancel(true)
                previewBook.destroy()
            } else {
                // try to let the executor finish first and prevent that we destroy the book while the executor is running
                renderExecutor.setOnLastWorkerThreadExit {
                    mPreviewFuture?.cancel(true)
                    previewBook.destroy()
                }
                try {
                    renderExecutor.close()
                } catch (ignored: Throwable) {

                }
            }
        }
    }

}
