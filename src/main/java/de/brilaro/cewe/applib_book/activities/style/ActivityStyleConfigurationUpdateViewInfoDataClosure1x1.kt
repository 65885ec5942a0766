/*
 * Adapts QuantitativePriceDetails to the bottom bar's info slot: infoText reads totalPrice on each
 * access, and the popup view comes from the same details.
 */
package de.brilaro.cewe.applib_book.activities.style

import android.content.Context
import android.view.View

import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib_book.activities.components.bottombar.BottomBar

class ActivityStyleConfigurationUpdateViewInfoDataClosure1x1 internal constructor(private val details: QuantitativePriceDetails) : BottomBar.InfoData {
    override val infoText: String get() = details.totalPrice
    override fun getInfoPopupView(context: Context): View = details.getSimplePopupView(context)
}
