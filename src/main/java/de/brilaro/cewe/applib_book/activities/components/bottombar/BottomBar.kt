/*
 * Bottom bar that shows one orientation-specific layout, either LandscapeLayout or PortraitLayout,
 * rebuilt on creation and on each configuration change. Content arrives as ViewData per
 * orientation. Each is stored, and applied right away only if the current layout matches;
 * otherwise it is applied on the next rebuild. The current layout's next and info signals are
 * relayed to this view's own signals, which AbsEditActivity subscribes to.
 */
package de.brilaro.cewe.applib_book.activities.components.bottombar

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {
    interface Signals {
        fun next()
        fun infoContent()
    }

    interface InfoData {
        val infoText: String?
        fun getInfoPopupView(context: Context): View?
    }

    interface Layout {
        val view: View
        val signals: Signals
        fun reset()
        fun setNextText(text: String?)
        fun setNextSubText(text: String?)
        fun setNextIcon(icon: Int?)
        fun setInfoText(text: String?)
        fun setInfoPopupView(viewCreator: (Context) -> View?)

        interface Signals {
            fun next()
            fun infoContent()
        }
    }

    data class NextData(
        val nextText: String?,
        val nextSubText: String?,
        val nextIcon: Int?
    )

    data class ViewData(
        val nextData: NextData,
        val infoData: InfoData?
    ) {
        /**
         * The layout builds the info popup view lazily with its Context; with no infoData, the
         * lambda yields null.
         */
        fun applyToLayout(layout: Layout) {
            layout.run {
                setNextText(nextData.nextText)
                setNextSubText(nextData.nextSubText)
                setNextIcon(nextData.nextIcon)
                setInfoText(infoData?.infoText)
                setInfoPopupView {
                    infoData?.getInfoPopupView(it)
                }
            }
        }
    }

    // swapping the layout detaches the old one and wires up the new one
    private var layout: BottomBar.Layout? = null
        set(value) {
            // The old layout is reset and unsubscribed before the new one is added and subscribed,
            // so only one layout forwards signals at a time. The old view itself is removed by
            // removeAllViews in reconfigureView.
            field?.reset()
            field?.let { SimpleEvent.unregister(it.signals, layoutSignals) }
            field = value
            value?.let { addView(it.view) }
            value?.let { SimpleEvent.register(it.signals, WeakReference(layoutSignals)) }
        }

    /**
     * Assigning null leaves the shown layout as it is; it only stops later rebuilds from refilling
     * it.
     */
    var viewDataLandscape: ViewData? by Delegates.observable(null) { _, _, data ->
        (layout as? LandscapeLayout)?.let { data?.applyToLayout(it) }
    }
    var viewDataPortrait: ViewData? by Delegates.observable(null) { _, _, data ->
        (layout as? PortraitLayout)?.let { data?.applyToLayout(it) }
    }


    val signals = SimpleEvent.create(Signals::class.java)

    private val layoutSignals = object : Layout.Signals {
        override fun next() {
            signals.next()
        }

        override fun infoContent() {
            signals.infoContent()
        }
    }

    /**
     * Placed after the properties above because Kotlin runs initializers in textual order;
     * layoutSignals must exist before the layout setter registers it.
     */
    init {
        reconfigureView()
    }

    private fun reconfigureView() {
        // Clears the old layout's view, since the layout setter only adds views and never removes
        // them.
        removeAllViews()

        layout = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LandscapeLayout(context).apply {
                viewDataLandscape?.applyToLayout(this)
            }
        } else {
            PortraitLayout(context).apply {
                viewDataPortrait?.applyToLayout(this)
            }
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        reconfigureView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        layout?.reset()
    }

}
