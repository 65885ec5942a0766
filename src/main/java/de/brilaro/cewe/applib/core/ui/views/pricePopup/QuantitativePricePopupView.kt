package de.brilaro.cewe.applib.core.ui.views.pricePopup

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.databinding.QuantitativePricePopupBinding
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails

/**
 * Present the price of the Editor. This view shows the price-sum-table-details, a total-sum view
 * and a disclaimer text.
 */
class QuantitativePricePopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    val binding = QuantitativePricePopupBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Fills the popup from the price details; on repeated calls the table is rebuilt, not appended
     * to.
     */
    fun setModel(priceDetails: QuantitativePriceDetails) {
        binding.subtitle.text = priceDetails.subtitleEditorName

        // table view
        val areDetailsVisible = priceDetails.priceWithQuantities.size > 1
        // The table's own sum row is suppressed because the total is already shown in
        // totalPriceText below it.
        binding.priceInfo.setModel(priceDetails, showPriceSum = false)
        binding.priceInfoBaseFrame.visibility = if (areDetailsVisible) VISIBLE else GONE

        // Align the total price and the disclaimer to the end.
        binding.totalPriceText.gravity = Gravity.END
        binding.disclaimerText.gravity = Gravity.END

        binding.totalPriceText.text = priceDetails.totalPrice
        binding.disclaimerText.text = priceDetails.unformattedDisclaimer
    }
}
