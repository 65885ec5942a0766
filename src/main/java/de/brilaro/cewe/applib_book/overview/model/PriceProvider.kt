/*
 * Read-only price view whose Signals fire after the price changes.
 */
package de.brilaro.cewe.applib_book.overview.model

import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails

interface PriceProvider {

    val signals: Signals

    val price: QuantitativePriceDetails

    interface Signals {
        fun didUpdate(provider: PriceProvider)
    }
}
