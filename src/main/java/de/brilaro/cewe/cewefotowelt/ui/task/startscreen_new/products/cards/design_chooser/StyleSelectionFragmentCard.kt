/*
 * Shows a grid of design styles for a greeting-card article and reports the style the user picks
 * through signals. Calling display stores the card, bumps a generation counter and, on a
 * background thread, loads the price into the bottom bar and the style list into a StyleAdapter.
 * Results are applied on the UI thread only if no newer display call has started meanwhile. If
 * loading fails, an empty adapter is shown. Adapter, grid view state and card are saved to the
 * Bundle and fed back into display when the view is recreated.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleAdapter
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionControllerView
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewOverlay
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView
import de.brilaro.cewe.applib.core.ui.views.LoadingView
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar
import de.brilaro.cewe.applib.core.utils.DesignCategory
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.UtilInternet
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.selection.SelectableRecyclerViewAdapter
import de.brilaro.cewe.applib_book.assistent.photobook.StyleSelectionFragmentPhotobook
import de.brilaro.cewe.cewefotowelt.R
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.core.log.Log
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.view_utils.ViewState

import java.io.Serializable
import java.lang.ref.WeakReference
import java.net.SocketException
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

import std.datasource.DS
import std.datasource.DTO
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

/**
 * Hosts the style grid and forwards the chosen design id to listeners of signals.
 */
class StyleSelectionFragmentCard : Fragment() {
    // parent info
    data class InfoCard @JvmOverloads constructor(val articleNr: Int = 0, val designCategory: DesignCategory = DesignCategory()) : Serializable
    /**
     * Fired by the Next button with the current card and the DTId of the first selected style.
     */
    interface Signals {
        fun styleSelected(infoCard: InfoCard, designDefinition: Id)
    }
    lateinit var loadingView: LoadingView
    lateinit var controllerView: StyleSelectionControllerView
    lateinit var bottomBar: ViewButtonNavigationBottomBar
    /**
     * Replaced on every successful or empty load, so previews always use the loader of the adapter
     * currently built.
     */
    private var loader: StyleSelectionPreviewView.PreviewLoader? = null
    private var infoCard: InfoCard? = null
    private var adapter: StyleAdapter? = null
    /**
     * Generation counter: each display call increments it, and background work compares its own
     * value against it to drop stale results.
     */
    private val current = AtomicInteger(0)
    /**
     * Passed on by redisplayIfOnline as the restore state for the reload.
     */
    private var savedInstanceState: Parcelable? = null

    /**
     * Listeners registered here receive styleSelected when Next is pressed.
     */
    val signals = SimpleEvent.create(Signals::class.java)


    ////////////////////////////////////// fragment lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ctx = context ?: return null

        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        root.id = R.id.StyleSelectionFragment

        loadingView = LoadingView(ctx)
        controllerView = StyleSelectionControllerView(ctx)
        // Explanation items always take 2 span units; style items take 1 in landscape and 2 in
        // portrait.
        controllerView.gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter != null && adapter!!.FEATURE_EXPLANATION == adapter!!.getItemViewType(position)) {
                    2
                } else {
                    if ((resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) 1 else 2
                }
            }
        })
        // data restore
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey("infoCard")) {
                val infoCard = savedInstanceState.getSerializable("infoCard")
                display(infoCard as InfoCard, savedInstanceState)
            }
        }
        bottomBar = ViewButtonNavigationBottomBar(ctx)
        // Stays disabled until updateBottomBar sees at least one selected item.
        bottomBar.setNextButtonEnabled(false)
        bottomBar.setNextButtonClickListener {
            val infoCard = this.infoCard ?: return@setNextButtonClickListener
            // Only the first selected position is used, even if the adapter holds several.
            val index = adapter?.selected?.firstOrNull() ?: return@setNextButtonClickListener
            val style = adapter?.style(index) ?: return@setNextButtonClickListener
            // Safe to read because initAdapter keeps only DTOs whose DTId abstraction is ok.
            val id: Id = style.get(DTId::class.java).get()
            signals.styleSelected(infoCard, id)
        }
        // Loading view and grid share the space equally by weight, but loading() keeps just one of
        // them visible at a time.
        root.addView(loadingView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(controllerView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(bottomBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Starts in the loading state; it ends only when an adapter is posted to the grid.
        loading(true)
        return root
    }

    /**
     * Keys written here must match the ones read in onCreateView and initAdapter.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (infoCard != null) {
            outState.putSerializable("infoCard", infoCard)
        }
        if (adapter != null) {
            val bundle = adapter!!.save()
            outState.putBundle("styleAdapter", bundle)
        }
        outState.putBundle("controllerView", ViewState.save(controllerView))
    }

    /**
     * Synchronized on the fragment so overlapping requests to load more do not interleave.
     */
    @Synchronized
    private fun redisplayIfOnline() {
        val infoCard = infoCard ?: return
        val static_savedInstanceState = savedInstanceState
        // The connectivity check runs off the UI thread; the reload itself is posted back to the
        // grid's thread.
        getViewThreads(controllerView).switchThread {
            try {
                GlobalErrorQueue.call(context) {
                    UtilInternet.internetOrThrow()
                    controllerView.post { display(infoCard, static_savedInstanceState) }
                }
            } catch (e: SocketException) {
                // offline: keep the current display
            }

        }
    }

    fun display(infoCard: InfoCard, savedInstanceState: Parcelable? = null) {
        loading(true)
        // Example: two quick calls get v = 1 and v = 2; the first background task sees current = 2
        // and exits or has its results dropped.
        val v = current.incrementAndGet()
        this.infoCard = infoCard
        getViewThreads(controllerView).switchThread {
            if (current.get() != v) {
                return@switchThread
            }
            try {
                // Price runs first so the bottom bar text can appear before the list is built.
                GlobalErrorQueue.run(context) {
                    initPrice(v)
                    initAdapter(v, savedInstanceState)
                }
            } catch (ignored: Throwable) {
                initEmpty()
            }
        }
    }

    private fun initPrice(v: Int) {
        try {
            val infoCard = this.infoCard!!

            // The fragment may already be detached when this runs on the background thread.
            val localContext = context ?: return
            val details = UtilPriceDetailsCard.getPriceDetails(localContext, infoCard.articleNr, infoCard.designCategory)
            // UI changes are applied only if this is still the newest generation.
            getViewThreads(bottomBar).main {
                if (current.get() != v) return@main
                bottomBar.setInfoText(details.totalPrice)
                // The info icon is shown only when a price text exists.
                if (details.totalPrice.isNotEmpty()) {
                    bottomBar.showInfoIcon()
                }
                bottomBar.setPopupView(details.toQuantitativePriceDetails().getSimplePopupView(localContext))
                bottomBar.popupClickListener = View.OnClickListener { PricelistActivity.launch(localContext, listOf(PriceListCategories.CARDS), ArticleCategory.GreetingCard) }
            }
        } catch (ie: InterruptedException) {
            Log.e(StyleSelectionFragmentPhotobook::class.java, ie)
        }
    }

    private fun initAdapter(v: Int, savedInstanceState: Parcelable?) {
        val ic = infoCard!!


        val data = ArrayList<DTO>()

        // An unknown article number is turned into a RuntimeException, which display's catch turns
        // into the empty list.
        val article = try {
            AbsApplicationCewe.getCeweResources(context).articleProvider.getArticleById(ic.articleNr)
        } catch (ignored: EntityNotFoundException) {
            throw java.lang.RuntimeException("The selected article is not supported!")
        }


        // Lists styles from the online asset source, keyed by the source id, the design category
        // id and the article type.
        val list = DS.list(SM.get().getSourceBySourceId("SourceOnlineAssets").get().dataSource, Id.create(SM.get().getSourceBySourceId("SourceOnlineAssets").get().dataSource.id, ic.designCategory.id, article.type))
        if (list.isOk) {
            for (dto in list.get()) {
                val designDefinitionId = dto.getAbstraction(DTId::class.java)
                if (designDefinitionId.isOk) {
                    data.add(dto)
                }
            }
            val loader = createLoader()
            this.loader = loader
            val adapter = StyleAdapter(loader, data, false, true)
            adapter.onSelectionListener = onSelectionListener
            if (savedInstanceState != null) {
                // Restore is deferred so it runs after the adapter has been set on the grid in the
                // post below.
                main.runLater { adapter.restore((savedInstanceState as Bundle).getBundle("styleAdapter")) }
            }

            // Registered through a WeakReference; the strong styleSelected field of the fragment
            // keeps the listener alive.
            SimpleEvent.register(adapter.signals, WeakReference<StyleAdapter.Signals>(styleSelected))



            controllerView.post {
                // The adapter is built even for a stale generation but is never shown nor kept. This
                // check stops an older load from replacing a newer one.
                if (current.get() != v) {
                    return@post
                }
                this.adapter = adapter

                if (savedInstanceState != null) {
                    val bundle = (savedInstanceState as Bundle).getBundle("controllerView")
                    if (bundle != null) {
                        ViewState.restore(controllerView, bundle)
                    }
                }
                controllerView.display(adapter)
                updateBottomBar()
                loading(false)
            }
        } else {
            // A failure from a stale generation is swallowed so it cannot replace a newer list
            // with the empty one.
            if (current.get() == v) {
                throw list.asException()
            }
        }
    }

    /**
     * Differs from the successful path in the third StyleAdapter flag, the empty data and the
     * missing generation check.
     */
    private fun initEmpty() {
        val loader = createLoader()
        this.loader = loader
        val adapter = StyleAdapter(loader, emptyList(), true, true)
        // Assigned on the calling thread, while the grid update below is posted to the view's
        // thread.
        this.adapter = adapter
        adapter.onSelectionListener = onSelectionListener

        SimpleEvent.register(adapter.signals, WeakReference<StyleAdapter.Signals>(styleSelected))




        controllerView.post {
            controllerView.display(adapter)
            updateBottomBar()
            loading(false)
        }
    }

    /**
     * Toggles between spinner and grid so only one of them is visible.
     */
    private fun loading(loading: Boolean) {
        if (loading) {
            loadingView.show()
            controllerView.visibility = View.GONE
        } else {

            controllerView.visibility = View.VISIBLE
            loadingView.hide()
        }
    }

    /**
     * Does nothing until an adapter exists; the Next button keeps its last state then.
     */
    fun updateBottomBar() {

        adapter?.also {
            bottomBar.setNextButtonEnabled(it.getSelectedCount() > 0)
        }
    }

    private fun createLoader(): StyleSelectionPreviewView.PreviewLoader {

        return StyleSelectionFragmentCardCreateLoaderClosure()
    }


    ////////////////////////////////////// listener


    /**
     * Shows the preview of a style and reloads the styles on request
     */
    val styleSelected = object : StyleAdapter.Signals {
        override fun stylePreview(style: DTO) {
            val localContext = context ?: return
            // No preview is shown before a loader has been created by a load.
            loader?.also {
                StyleSelectionPreviewOverlay(localContext).show(it, style)
            }
        }

        // Reloads the same card's styles, but only when the device is online.
        override fun more() {
            redisplayIfOnline()
        }
    }

    /**
     * Every selection change re-evaluates whether Next may be pressed.
     */
    var onSelectionListener: SelectableRecyclerViewAdapter.SelectionListener = object : SelectableRecyclerViewAdapter.SelectionListener {
        override fun selected(positions: List<Int>) {
            updateBottomBar()
        }

        override fun deselected(positions: List<Int>) {
            updateBottomBar()
        }

        override fun allowedSelectionCount() = -2


    }


}
