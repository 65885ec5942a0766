/*
 * Builds the portrait bottom bar for the photobook overview, with a checkout button, a centered
 * price text and a price popup. The checkout click fires signals.order(). Each updatePrice call
 * refreshes the price text and rebuilds the popup content, and a click on that content fires
 * signals.priceInfo(). reset closes any open popup.
 */
package de.brilaro.cewe.applib_book.overview.components.bottombar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import de.brilaro.cewe.applib.core.databinding.PhotobookOverviewButtonNavigationBarBinding
import de.brilaro.cewe.applib.core.ui.dialog.popup.PopupOverlayDialog
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib_book.overview.components.bottombar.BottomBar.BottomBarView

class BottomBarPortrait(val context: Context) : BottomBarView {

    override val view
        get() = binding.root

    /**
     * The layout is inflated with no parent, so the view root is attached to nothing until a
     * caller adds it to a container.
     */
    private val binding = PhotobookOverviewButtonNavigationBarBinding.inflate(LayoutInflater.from(context), null, false)
    override val signals = SimpleEvent.create(BottomBarView.Signals::class.java)

    private val popup = PopupOverlayDialog(context)

    /**
     * Kotlin sets up members in declaration order, so binding, signals and popup already exist
     * when this block runs.
     */
    init {

        binding.buttonBar.setNextButtonIcon(de.brilaro.cewe.applib.book.R.drawable.ic_ico_checkout)
        binding.buttonBar.setNextButtonClickListener { signals.order() }
        binding.buttonBar.setInfoClickListener { popup.show() }
        binding.buttonBar.hideInfoIcon()
        binding.buttonBar.centerInfoText(true)

    }

    override fun updatePrice(priceInfo: QuantitativePriceDetails) {
        binding.buttonBar.setInfoText(priceInfo.totalPrice)
        // The anchor is set again on every price update.
        popup.anchor = binding.buttonBar.getPriceBubbleAnchor()

        // A new popup view replaces the earlier content on each call.
        val view = priceInfo.getSimplePopupView(context)
        view.setOnClickListener {
            signals.priceInfo()
        }

        popup.content = view
    }


    override fun reset() {
        popup.dismiss()
    }

}
