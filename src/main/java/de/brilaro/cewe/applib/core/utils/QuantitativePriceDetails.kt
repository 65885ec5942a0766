/*
 * Holds the data for a quantitative price popup: title and subtitle fields, per-quantity price
 * lines, a total and an HTML disclaimer, plus an optional error. The disclaimer is turned into
 * plain text once at construction. The price lines are rendered into one multi-line string through
 * a string resource, and a popup view is built that takes this object as its model.
 */
package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.view.View

import androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.views.pricePopup.QuantitativePricePopupView

/**
 * Score card object based on a quantitative price
 */
class QuantitativePriceDetails(
        val title: String = "",
        val subtitleFormat: String = "",
        val subtitleEditorName: String = "",
        val priceWithQuantities: List<PriceWithQuantity> = emptyList(),
        val totalPrice: String = "",
        val disclaimer: String = "",
        val error: Throwable? = null
) {

    /**
     * Computed eagerly in the constructor: the HTML disclaimer is parsed with a custom tag
     * handler, and toString drops the markup.
     */
    val unformattedDisclaimer: String =
            WDYHtml.fromHtml(disclaimer, FROM_HTML_MODE_COMPACT, null, CustomTagHandler()).toString()

    /**
     * One payed price with quantity
     */
    class PriceWithQuantity(
            val quantity: Int,
            val priceDescription: String,
            val priceText: String
    ) {
        // Quantity followed by the multiplication sign, e.g. quantity 3 gives "3×".
        val quantityText = "$quantity" + "\u00D7"
    }

    fun getPriceWithQuantitiesDescription(context: Context): String {
        return with(StringBuilder()) {
            // Each entry is formatted with the basic_price_addon resource and followed by a
            // newline, so the result ends with a trailing newline and is empty when the list is
            // empty.
            priceWithQuantities.forEach { priceAddons ->
                context.getString(R.string.basic_price_addon,
                        priceAddons.quantity,
                        "${priceAddons.priceDescription}",
                        "${priceAddons.priceText}").apply {
                    appendLine(this)
                }
            }
            toString()
        }
    }

    fun getSimplePopupView(context: Context): View {
        return QuantitativePricePopupView(context).also {
            it.setModel(this)
        }
    }

    companion object {

        @JvmStatic
        fun simplePrice(
                title: String,
                price: String,
                disclaimer: String
        ): QuantitativePriceDetails {
            // Only the subtitle editor name, total price and disclaimer are set; the title and the
            // price line list keep their empty defaults.
            return QuantitativePriceDetails(
                    subtitleEditorName = title,
                    totalPrice = price,
                    disclaimer = disclaimer
            )
        }

    }

}
