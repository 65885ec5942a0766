/*
 * Fills a table layout from a QuantitativePriceDetails model, inflating one row per quantity entry
 * and, when asked, a separator plus a bold total row. Each setModel call rebuilds the whole table,
 * so it can be called again with new details.
 */
package de.brilaro.cewe.applib.core.ui.views.pricePopup

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TableLayout

import androidx.core.text.toSpanned

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.PriceInfoTableRowBinding
import de.brilaro.cewe.applib.core.databinding.PriceInfoTableSumSeparatorBinding
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails

/**
 * Present the price details of the Editor. It contains one row for every price with quantity, plus
 * one row for the price sum.
 */
class ViewPriceInfoTable @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : TableLayout(context, attr) {

    @JvmOverloads
    fun setModel(priceDetails: QuantitativePriceDetails, showPriceSum: Boolean = true) {
        // The sum text is built first, and an empty result doubles as the signal below that no sum
        // row should be added.
        val sumText = if (showPriceSum) {
            SpannableStringBuilder().apply {
                val spanBold = StyleSpan(Typeface.BOLD)
                val sumStart = length
                append(priceDetails.totalPrice)
                // The bold span covers just the appended total, from sumStart (0 in this fresh
                // builder) to the new end.
                setSpan(spanBold, sumStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }.toSpanned()
        } else ""
        // Clearing first keeps repeated setModel calls from stacking old rows under new ones.
        removeAllViews()
        priceDetails.priceWithQuantities.forEach {
            val tableRowBinding =
                PriceInfoTableRowBinding.inflate(LayoutInflater.from(context), this, true)
            tableRowBinding.count.text = it.quantityText
            tableRowBinding.name.text = it.priceDescription
            tableRowBinding.price.text = it.priceText
        }
        // Besides showPriceSum being false, an empty totalPrice also skips the sum row, because
        // the check looks at the built text.
        if (sumText.isNotEmpty()) {
            PriceInfoTableSumSeparatorBinding.inflate(LayoutInflater.from(context), this, true)
            val tableRowBinding =
                PriceInfoTableRowBinding.inflate(LayoutInflater.from(context), this, true)
            // The sum row has no quantity, so its count cell is hidden instead of left blank.
            tableRowBinding.count.visibility = GONE
            tableRowBinding.name.text = context.getString(R.string.entire)
            tableRowBinding.price.text = sumText
        }
    }
}
