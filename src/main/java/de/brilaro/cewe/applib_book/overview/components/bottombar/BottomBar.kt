/*
 * Hosts an orientation-specific bottom bar, BottomBarLandscape or BottomBarPortrait, inside a
 * FrameLayout and rebuilds it on each configuration change. Taps on the inner bar's order and
 * price-info actions are forwarded to this view's own signals. Price updates from the attached
 * PriceProvider are pushed into whichever bar is current. Listeners are registered through
 * WeakReference, so the listener objects are kept in fields to stay reachable.
 */
package de.brilaro.cewe.applib_book.overview.components.bottombar

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib_book.overview.model.PriceProvider
import java.lang.ref.WeakReference

class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    var priceProvider: PriceProvider? = null
        set(value) {
            // Detaches from the previous provider before storing the new one, then shows the new
            // price at once and subscribes for later updates. Setting null only detaches.
            field?.signals?.also {
                SimpleEvent.unregister(it, priceProviderSignals)
            }
            field = value
            value?.also {
                updatePrice(value.price)
                SimpleEvent.register(it.signals, WeakReference(priceProviderSignals))
            }
        }

    val signals = SimpleEvent.create(Signals::class.java)
    private val priceProviderSignals = object : PriceProvider.Signals {
        override fun didUpdate(provider: PriceProvider) {
            updatePrice(provider.price)
        }
    }
    private var bottomBarView: BottomBarView? = null
    private val bottomBarSignals = object : BottomBarView.Signals {
        override fun order() {
            signals.order()
        }

        override fun priceInfo() {
            signals.priceInfo()
        }
    }

    private fun updatePrice(priceInfo: QuantitativePriceDetails) {
        bottomBarView?.also {
            // bottomBarView is read again inside the block, so if the bar was swapped before the
            // block runs, the current bar gets the price. reset comes first to clear the old
            // state, such as the landscape popup.
            getViewThreads(it.view).main {
                bottomBarView?.reset()
                bottomBarView?.updatePrice(priceInfo)
            }
        }

    }

    interface Signals {
        fun order()
        fun priceInfo()
    }

    interface BottomBarView {

        interface Signals {
            fun order()
            fun priceInfo()
        }

        val signals: Signals
        fun updatePrice(priceInfo: QuantitativePriceDetails)
        fun reset()
        val view: View
    }


    /**
     * Must stay below the field initializers: reconfigureView registers bottomBarSignals, which
     * would still be null if this block ran earlier.
     */
    init {
        reconfigureView()
    }

    private fun reconfigureView() {
        removeAllViews()
        bottomBarView?.also {
            it.reset()
            SimpleEvent.unregister(it.signals, bottomBarSignals)
        }
        bottomBarView = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BottomBarLandscape(context)
        } else {
            BottomBarPortrait(context)
        }


        addView(bottomBarView!!.view)
        SimpleEvent.register(bottomBarView!!.signals, WeakReference(bottomBarSignals))
        priceProvider?.also {
            updatePrice(it.price)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reconfigureView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bottomBarView?.reset()
    }

}
