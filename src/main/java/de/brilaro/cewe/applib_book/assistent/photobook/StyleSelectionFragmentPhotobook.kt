/*
 * Shows the design styles for the article in an InfoAssistent, preselects the configured style,
 * and reports the button bar state and the price to receivers added through register. onCreateView
 * creates the loading view and the controller view. display then shows loading, takes a new
 * version, and runs initPrice and initAdapter inside switchThread. Their results reach the view
 * only while that version is still current. A selection change writes the chosen style back into
 * infoAssistant.
 */
package de.brilaro.cewe.applib_book.assistent.photobook

import android.animation.LayoutTransition
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.utils.UtilBundle
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleAdapter
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionControllerView
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView
import de.brilaro.cewe.applib.core.ui.views.LoadingView
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.UtilInternet
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.cewe.applib_book.ui.task.assistent.UtilDesignPreviews
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.core.log.Log
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.view_utils.ViewState
import java.lang.ref.WeakReference
import java.net.SocketException
import java.util.concurrent.atomic.AtomicInteger
import org.slf4j.LoggerFactory
import std.datasource.DTO
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

class StyleSelectionFragmentPhotobook : Fragment() {

    /**
     * Events sent to registered receivers: whether the button bar is enabled, its next label with
     * a sub label, and the price details.
     */
    interface Signals {
        fun buttonBarEnabled(enabled: Boolean)

        fun buttonBarNextText(next: CharSequence, subText: CharSequence)

        fun updatePrice(price: QuantitativePriceDetails)
    }

    // Incremented on every display call; background results of older calls are dropped
    private var current = AtomicInteger()
    /**
     * Created in onCreateView; display and loading use both views, so calling display before
     * onCreateView throws on the uninitialized lateinit property.
     */
    lateinit var loadingView: LoadingView
    lateinit var controllerView: StyleSelectionControllerView
    private var adapter: StyleAdapter? = null
    private var loader: StyleSelectionPreviewView.PreviewLoader? = null
    /**
     * Parcelable from the last display call, kept so redisplayIfOnline can restart with it;
     * initAdapter casts it to Bundle to read the styleAdapter and controllerView entries.
     */
    private var savedInstanceState: Parcelable? = null
    private var continueText: CharSequence? = null
    lateinit var infoAssistant: InfoAssistent

    private val signals = SimpleEvent.create(Signals::class.java, false, 1)

    /**
     * Returns null without a context. Both children get height 0 and weight 1; loading sets
     * controllerView GONE, which leaves its share of the height to the loading view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = context ?: return null

        val layout = LinearLayout(context)
        layout.layoutTransition = LayoutTransition()
        layout.orientation = LinearLayout.VERTICAL
        layout.id = R.id.StyleSelectionFragment
        loadingView = LoadingView(context)
        controllerView = StyleSelectionControllerView(context)
        // The infoAssistent entry exists only if onSaveInstanceState stored one; display gets the
        // whole bundle so initAdapter can restore adapter and view state, and both views already
        // exist as display needs.
        if (savedInstanceState != null && savedInstanceState.containsKey("infoAssistent")) {
            val infoAssistant: InfoAssistent =
                UtilBundle.unmarshallFrom(savedInstanceState, "infoAssistent", InfoAssistent::class.java)
            display(infoAssistant, savedInstanceState)
        }

        layout.addView(
            loadingView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
        )
        layout.addView(
            controllerView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
        )
        loading(true)
        return layout
    }

    /**
     * Runs when the adapter signals more. It checks connectivity inside switchThread and, if
     * internetOrThrow passes, posts a full display with the stored assistant, which starts a new
     * version. A SocketException or InterruptedException ends the attempt without a redisplay.
     */
    @Synchronized
    private fun redisplayIfOnline() {
        infoAssistant?.let { display ->
            val restoreSavedInstanceState = savedInstanceState
            controllerView.getViewThreads().switchThread {
                try {
                    GlobalErrorQueue.call(controllerView.context) {
                        UtilInternet.internetOrThrow()
                        controllerView.post {
                            display(display, restoreSavedInstanceState)
                        }
                    }
                } catch (ex: SocketException) {
                } catch (ex: InterruptedException) {
                }
            }
        }
    }

    /**
     * Disables the button bar until updateBottomBar sees a selection. Example: two quick calls get
     * v = 1 and v = 2; the block for 1 sees current = 2 and returns, and version checks drop any
     * results of 1 still in flight.
     */
    @Synchronized
    fun display(infoAssistant: InfoAssistent, savedInstanceState: Parcelable? = null) {
        loading(true)
        signals.buttonBarEnabled(false)
        val v = current.incrementAndGet()
        this.infoAssistant = infoAssistant
        this.savedInstanceState = savedInstanceState

        // With selected photos the sub label points to the page count step, otherwise to the
        // overview.
        if(infoAssistant.selectedPhotos.isNotEmpty()){
            val nextText = controllerView.context.getText(R.string.button_next)
            val subText = controllerView.context.getText(R.string.book_button_to_number_of_pages)
            signals.buttonBarNextText(nextText, subText)

        }
        else{
            val nextText = controllerView.context.getText(R.string.button_next)
            val subText = controllerView.context.getText(R.string.book_button_to_overview)
            signals.buttonBarNextText(nextText, subText)
        }

        // If the run throws, initEmpty installs an empty adapter so loading does not stay on
        // screen.
        controllerView.getViewThreads().switchThread {
            if (current.get() != v) {
                return@switchThread
            }
            try {
                GlobalErrorQueue.run(controllerView.context) {
                    initPrice(v)
                    initAdapter(v, savedInstanceState)
                }
            } catch (t: Throwable) {
                initEmpty()
            }
        }
    }

    /**
     * Sends updatePrice only while the version still equals ver, so an older load never overwrites
     * a newer price. Without a context nothing is sent; an InterruptedException is logged.
     */
    private fun initPrice(ver: Int) {
        try {

            val infoAssistant = this.infoAssistant ?: return
            UtilPhotobook.getPriceDetails(
                context ?: return,
                infoAssistant.idArticle,
                infoAssistant.numTotalPages,
                infoAssistant.refinementId
            ).run {

                controllerView.getViewThreads().main {
                    if (current.get() != ver) {
                        return@main
                    }
                    signals.updatePrice(this)
                }
            }

        } catch (ex: InterruptedException) {
            Log.e(StyleSelectionFragmentPhotobook::class.java, ex)
        }
    }

    /**
     * Uses online previews when the internet is available and offline ones otherwise. A preview is
     * preselected when segment 2 of its DTId equals the assistant's style; with several matches
     * the last one wins. The adapter is built here but installed only by the post below.
     */
    private fun initAdapter(ver: Int, savedInstanceState: Parcelable?) {
        val bookConfig = infoAssistant
        val articleId = bookConfig.idArticle
        val styleSegment = bookConfig.style

        val onlinePreviews = ArrayList<DTO>()


        var selectedStyle: DTO? = null
        LoggerFactory.getLogger(StyleSelectionFragmentPhotobook::class.java).info("Creating adapter with $styleSegment")

        val onlineAvailable = UtilInternet.isInternetAvailable()
        if (onlineAvailable) {
            val designPreviews = UtilDesignPreviews.getOnlineDesignPreviews(context, articleId, null)
            if (designPreviews.isOk) {
                val count = designPreviews.get().count
                if (count > 0) {
                    for (i in 0 until count) {
                        val dto = designPreviews.get().getDTO(i)
                        if (dto.dto.isPresent) {
                            onlinePreviews += dto.dto.get()
                            val style = dto.dto
                                .get().getAbstraction(DTId::class.java).get().value.getSegment(2)
                            if (styleSegment == style) {
                                selectedStyle = dto.dto.get()
                            }
                        }
                    }
                }
            } else {
                // Throws only for the current version, which leads display into initEmpty; a stale
                // call returns without touching the view.
                if (current.get() == ver){
                    throw designPreviews.asException()
                }
                return
            }
        } else {
            val designPreviews = UtilDesignPreviews.getOfflineDesignPreviews(controllerView.context, articleId)
            if (designPreviews.isOk()) {
                val count = designPreviews.get().count
                if (count > 0) {
                    for (i in 0 until count) {
                        val dto = designPreviews.get().getDTO(i)
                        if (dto.dto.isPresent) {
                            onlinePreviews += dto.dto.get()
                            val style = dto.dto
                                .get().getAbstraction(DTId::class.java).get().value.getSegment(2)
                            if (styleSegment == style) {
                                selectedStyle = dto.dto.get()
                            }
                        }
                    }
                }
            } else {
                if (current.get() == ver) {
                    throw designPreviews.asException()
                }
                return
            }

        }
        // Highest rating first; if no style matched, the top-rated item is selected, and an empty
        // list leaves no selection.
        val listItems = onlinePreviews.sortedWith(StyleSelectionFragmentPhotobookInitAdapterInlinedSortedByDescendingClosure())

        if (selectedStyle == null) {
            selectedStyle = listItems.firstOrNull()
        }

        loader = this.createLoader()
        val adapter = StyleAdapter(loader!!, listItems, !onlineAvailable)
        adapter.onSelectionListener = onSelectionListener

        // Writing the style back keeps the assistant on a style that is in the list, even when the
        // fallback was chosen.
        selectedStyle?.let {
            val position = adapter.position(it)
            adapter.select(position)
            infoAssistant.setStyle(it)
        }

        // Saved adapter state is queued through main.runLater after the selection above, so a
        // restored selection replaces it.
        savedInstanceState?.let { bundle ->
            main.runLater {
                adapter.restore((bundle as Bundle).getBundle("styleAdapter"))
            }
        }

        // styleAdapterSignals is a fragment field, so the weak reference stays reachable while the
        // fragment is.
        SimpleEvent.register(adapter.signals, WeakReference(styleAdapterSignals))

        // Only the current version installs the adapter; controller view state is restored before
        // display, then the bar is updated and loading ends.
        controllerView.post {
            if (current.get() != ver) {
                return@post
            }
            this.adapter = adapter
            (savedInstanceState as Bundle?)?.getBundle("controllerView")?.let { bundleFound ->
                ViewState.restore(controllerView, bundleFound)
            }
            controllerView.display(adapter)
            updateBottomBar()

            loading(false)
        }

    }


    /**
     * Each call builds a new loader, with its own executor and cache, for the article's preview
     * orientation.
     */
    private fun createLoader(): StyleSelectionPreviewView.PreviewLoader {

        val infoAssistant = infoAssistant!!
        val articleId = infoAssistant.idArticle
        val previewOrientation =
            UtilDesignPreviews.getPreviewOrientation(controllerView.context, articleId)
        return StyleSelectionFragmentPhotobookCreateLoaderClosure(previewOrientation)
    }

    private fun initEmpty() {
        loader = this.createLoader()
        val adapter = StyleAdapter(loader!!, emptyList(), true)
        this.adapter = adapter
        adapter.onSelectionListener = onSelectionListener

        SimpleEvent.register(adapter.signals, WeakReference(styleAdapterSignals))

        controllerView.post {
            controllerView.display(adapter)
            updateBottomBar()
            loading(false)
        }
    }

    private fun loading(enabled: Boolean) {
        if (enabled) {
            loadingView.show()
            controllerView.visibility = View.GONE
        } else {
            controllerView.visibility = View.VISIBLE
            loadingView.hide()
        }
    }

    /**
     * With no adapter yet nothing is sent, so the bar stays disabled as display left it.
     */
    fun updateBottomBar() {

        adapter?.let { adapter ->
            signals.buttonBarEnabled(adapter.getSelectedCount() > 0)
        }
    }


    /**
     * Keys read back on restore: infoAssistent by onCreateView, styleAdapter and controllerView by
     * initAdapter.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::infoAssistant.isInitialized) {
            UtilBundle.marshallInto(outState, "infoAssistent", infoAssistant)
        }

        adapter?.let { adapter ->
            outState.putBundle("styleAdapter", adapter.save())
        }

        continueText?.let { text ->
            outState.putCharSequence("continueText", text)
        }

        outState.putBundle("controllerView", ViewState.save(controllerView))
    }

    val styleAdapterSignals = object : StyleAdapter.Signals {
        override fun stylePreview(style: DTO) {
       }
        override fun more() {
            redisplayIfOnline()
        }

    }

    var onSelectionListener: SelectableRecyclerViewAdapter.SelectionListener = object :
        SelectableRecyclerViewAdapter.SelectionListener {
        // The bar is refreshed first; a non-empty selection makes the style at the first position
        // the assistant's style.
        override fun selected(positions: List<Int>) {
            updateBottomBar()
            if (positions.isEmpty()) {
                return
            }
            adapter?.let { adapter ->
                adapter.style(positions.first())?.let {
                    infoAssistant.setStyle(it)
                }
            }
        }
        override fun deselected(positions: List<Int>) {
            updateBottomBar()
        }

        override fun allowedSelectionCount(): Int {
            return -2
        }
    }

    fun register(receiver: WeakReference<Signals>) {
        SimpleEvent.register(signals, receiver)
    }

    fun display(infoAssistant: InfoAssistent) {
        display(infoAssistant, null)
    }
}

/**
 * Stores segment 2 of the DTO's DTId, the segment initAdapter compares, so a style set here is
 * preselected on the next load.
 */
fun InfoAssistent.setStyle(dto: DTO) {
    setStyle((dto.get(DTId::class.java).get() as Id).getSegment(2))
}
