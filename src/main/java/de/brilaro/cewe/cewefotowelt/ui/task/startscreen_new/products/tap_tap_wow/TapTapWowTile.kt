/*
 * Shows a clickable tile previewing up to two MAIC events, or an empty or hidden state depending
 * on whether the service is enabled. Construction shows a loading overlay right away, then runs
 * init inside switchThreadIgnoreInterrupt; init queries MaicService and posts one of
 * serviceNotEnabled, noEvents or events back through main. Each state method first clears both the
 * content container and the overlay, so whichever runs last fully replaces the loading view. Only
 * the events state sets a click listener and shows the brand button.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.tap_tap_wow

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib_book.UIS_ChooseMaicAutogeneratorEvent
import de.brilaro.cewe.cewefotowelt.R
import de.brilaro.cewe.cewefotowelt.databinding.TapTapWowTileBinding
import de.brilaro.cewe.cewefotowelt.databinding.TapTapWowTileEmptyBinding
import de.brilaro.cewe.cewefotowelt.databinding.TapTapWowTileEventBinding
import de.brilaro.cewe.cewefotowelt.databinding.TapTapWowTileLoadingBinding
import java.lang.ref.WeakReference

class TapTapWowTile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MaskedFrameLayout(context, attrs, defStyleAttr) {
    private val binding = TapTapWowTileBinding.inflate(LayoutInflater.from(context), this, true)
    private val contentView
        get() = binding.content
    private val overlay
        get() = binding.contentOverlay
    private val button
        get() = binding.productTileBrandText
    /**
     * Caps how many previews appear and doubles as the row's weightSum in events, so the spacer
     * weights are measured against it.
     */
    private val maximumEvents = 2
    init {
        loading()
        // Service lookups happen in init here, while every view change it causes is posted back
        // through main, because views may only be touched on the UI thread.
        getViewThreads(this).switchThreadIgnoreInterrupt {
            init()
        }
    }

    private fun init() {
        if(MaicService.isMaicEnabled(context)) {
            val maicService = MaicService.getInstance(context)
            val events = maicService.getEvents(true)
            if(events.isEmpty()) {
                getViewThreads(this).main {
                    noEvents()
                }
            } else {
                // Caps the list before names are looked up, e.g. five events give the first two,
                // each paired with its name from maicService.
                val renderEvents = events.toList().take(events.size.coerceAtMost(maximumEvents)).map {
                    Event(it, maicService.name(it))
                }
                getViewThreads(this).main {
                    events(renderEvents)
                }
            }
        } else {
            getViewThreads(this).main {
                serviceNotEnabled()
            }
        }
    }

    /**
     * Loading state: the overlay holds the loading layout, and the tile stays visible but has no
     * click listener and no button.
     */
    private fun loading() {
        contentView.removeAllViews()
        overlay.removeAllViews()
        setOnClickListener(null)
        TapTapWowTileLoadingBinding.inflate(LayoutInflater.from(context), overlay, true)
        button.visibility = View.GONE
        visibility = View.VISIBLE
    }

    private fun serviceNotEnabled() {
        contentView.removeAllViews()
        overlay.removeAllViews()
        setOnClickListener(null)
        button.visibility = View.GONE
        // GONE rather than INVISIBLE, so a disabled service leaves no empty gap in the parent
        // layout.
        visibility = View.GONE
    }

    private fun noEvents() {
        contentView.removeAllViews()
        overlay.removeAllViews()
        setOnClickListener(null)
        TapTapWowTileEmptyBinding.inflate(LayoutInflater.from(context), overlay, true)
        button.visibility = View.GONE
        visibility = View.VISIBLE
    }

    private data class Event(val maicEvent: MaicEvent, val name: String)

    /**
     * Rebuilds the content as one horizontal row; the same number of spacers goes before and after
     * the event views so they sit centered, e.g. one event gives spacer, event, spacer.
     */
    private fun events(events: List<Event>) {
        contentView.removeAllViews()
        overlay.removeAllViews()
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            val padding = context.resources.getDimensionPixelSize(R.dimen.marginLarge)
            setPadding(padding, padding, padding, padding)
            weightSum = this@TapTapWowTile.maximumEvents.toFloat()
        }
        contentView.addView(
            container,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        /**
         * Capped again here, so indexing into events stays within maximumEvents even if a longer
         * list is passed.
         */
        val eventsToShow = events.size.coerceAtMost(maximumEvents)
        val spacesNeeded = maximumEvents - eventsToShow

        // Add a spacer to center the actual events inside
        if (spacesNeeded > 0) {
            for (i in 0 until spacesNeeded) {
                spacer(container)
            }
        }
        if (eventsToShow > 0) {
            for (i in 0 until eventsToShow) {
                val binding = TapTapWowTileEventBinding.inflate(LayoutInflater.from(context), container, true)
                // Starts hidden and fades in only as the event view reports its content alpha.
                binding.root.alpha = 0f

                val onAlphaChanged = LoadingFrame.OnContentAlphaChanged { contentAlpha ->
                    binding.root.alpha = contentAlpha
                }
                // Registered through a WeakReference, so the local lambda alone would not stay
                // reachable.
                SimpleEvent.register(
                    binding.event.onEventAlphaChanged,
                    WeakReference(onAlphaChanged)
                )

                // Don't let the garbage collector get the listeners
                binding.root.setTag(R.id.alphaListener, onAlphaChanged)

                binding.event.setEvent(events[i].maicEvent)
                binding.bookTitle.text = events[i].name
            }
        }

        // Add a spacer to center the actual events inside
        if (spacesNeeded > 0) {
            for (i in 0 until spacesNeeded) {
                spacer(container)
            }
        }
        /**
         * A tap asks the UI controller to go forward to a UIS_ChooseMaicAutogeneratorEvent built
         * with that controller.
         */
        setOnClickListener {
            val controller = UIController.getInstance(context)
            controller.setGoingForward {
                UIS_ChooseMaicAutogeneratorEvent(controller)
            }
        }
        button.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    /**
     * Adds an empty view with zero size and weight 0.5, so it only takes a share of the leftover
     * width.
     */
    private fun spacer(container: LinearLayout) {
        container.addView(
            View(context),
            LinearLayout.LayoutParams(0, 0, .5f)
        )
    }
}
