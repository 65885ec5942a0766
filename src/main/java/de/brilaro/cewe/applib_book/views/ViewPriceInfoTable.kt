/*
 * Fills the table with one row per priced item from a QuantitativePriceDetails and can add a bold
 * total row under a separator. Each call to setModel clears the table first and then rebuilds it
 * from that model.
 */
package de.brilaro.cewe.applib_book.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import androidx.core.text.bold
import androidx.core.text.buildSpannedString

import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PriceInfoTableRowBinding
import de.brilaro.cewe.applib.book.databinding.PriceInfoTableSumSeparatorBinding
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails

/**
 * Shows a price info table.
 *
 */
class ViewPriceInfoTable @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : TableLayout(context, attr) {
    /**
     * Call this again whenever the model changes. Passing showPriceSum = false leaves out both the
     * separator and the total row.
     */
    fun setModel(priceDetails: QuantitativePriceDetails, showPriceSum: Boolean = true) {
        // The total is built up front, so its emptiness later decides whether the separator and
        // sum row are added.
        val priceSum = buildSpannedString {
            if (showPriceSum) {
                bold {
                    append(priceDetails.totalPrice)
                }
            }
        }
        // Clearing first means repeated calls replace the rows instead of appending to the old
        // ones.
        removeAllViews()

        // Add a row for each pricing item:
        for (priceInfo in priceDetails.priceWithQuantities) {
            // Inflating with attachToParent = true adds the row to this table immediately, so rows
            // appear in list order.
            val binding = PriceInfoTableRowBinding.inflate(LayoutInflater.from(context), this, true)
            binding.count.text = priceInfo.quantityText
            binding.name.text = priceInfo.priceDescription
            binding.price.text = priceInfo.priceText
        }

        // Add the total price at the bottom:
        if (!priceSum.isEmpty()) {
            // The separator and sum row are attached after all item rows, so they always sit at
            // the bottom.
            PriceInfoTableSumSeparatorBinding.inflate(LayoutInflater.from(context), this, true)
            val binding = PriceInfoTableRowBinding.inflate(LayoutInflater.from(context), this, true)
            // With the count cell GONE, the sum row shows only the label and the total.
            binding.count.visibility = View.GONE
            binding.name.text = context.getString(R.string.entire)
            binding.price.text = priceSum
        }
    }
}
