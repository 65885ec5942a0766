package de.brilaro.cewe.applib.core.ui.model

import androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT
import de.brilaro.cewe.applib.core.utils.CustomTagHandler
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.WDYHtml

/**
 * The price of a product as the bottom bars and the side bar show it: what is bought ([history],
 * e.g. the articles with their quantities), the total [price], its disclaimer (HTML) and the short
 * text of the bottom bar ([quantityCopies], by default the price).
 */
class PriceDetails(
        val history: CharSequence,
        price: String,
        val priceDisclaimer: String,
        val quantityCopies: String = price
) {
    val totalPrice: String = price

    val description: CharSequence
        get() = history

    val bottomBarInfoText: String
        get() = quantityCopies

    val unformattedDisclaimer: String
        get() = WDYHtml.fromHtml(priceDisclaimer, FROM_HTML_MODE_COMPACT, null, CustomTagHandler()).toString()

    /**
     * The same price for the price popup: the description above the total and the disclaimer.
     */
    fun toQuantitativePriceDetails(): QuantitativePriceDetails =
            QuantitativePriceDetails.simplePrice(history.toString(), totalPrice, priceDisclaimer)
}
