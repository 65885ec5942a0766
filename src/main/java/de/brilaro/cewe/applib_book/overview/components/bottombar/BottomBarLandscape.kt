package de.brilaro.cewe.applib_book.overview.components.bottombar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewFloatingButtonsBinding
import de.brilaro.cewe.applib.core.ui.dialog.popup.PopupOverlayDialog
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.SimpleEvent

/**
 * [BottomBarLandscape] shows the info about the price of the photoBook.
 * It also show a [PopupOverlayDialog] with more informations about the price.
 *
 * The butten to order the photoBook is also on this page.
 *
 */
class BottomBarLandscape(val context: Context) : BottomBar.BottomBarView {
    private val binding = PhotobookOverviewFloatingButtonsBinding.inflate(LayoutInflater.from(context), null, false).apply {
        // The signals field is read only when the button is clicked, after construction is done,
        // so it is never null here.
        orderButton.setOnClickListener { signals.order() }
    }

    private val popup = PopupOverlayDialog(context).apply {
        // The popup opens when the price text is tapped and shows whatever content the last price
        // update set.
        binding.priceText.setOnClickListener { show() }
    }

    override fun reset() {
        popup.dismiss()
    }

    override val signals = SimpleEvent.create(BottomBar.BottomBarView.Signals::class.java)

    override val view: View
        get() = binding.root

    override fun updatePrice(priceInfo: QuantitativePriceDetails) {
        binding.priceText.setText(priceInfo.totalPrice)
        // The anchor and content are set again on every update, so the popup always shows the
        // latest price details.
        popup.anchor = binding.priceText
        with(priceInfo.getSimplePopupView(context)) {
            setOnClickListener { signals.priceInfo() }
            popup.content = this
        }
    }
}
