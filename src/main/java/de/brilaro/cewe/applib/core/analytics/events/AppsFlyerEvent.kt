/*
 * Models analytics events as read-only string-keyed maps paired with an event type string, and
 * delegates every map read to the data passed in. Each nested type fixes its own type and payload.
 * The price events format a Money total through Formatter and record its currency name, and their
 * companion of() functions derive that total from cart costs or from purchase results.
 */
package de.brilaro.cewe.applib.core.analytics.events

import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor
import de.brilaro.core.i18n.Money
import de.brilaro.shoppingcart.CartOrderpartsCalculations
import de.brilaro.shoppingcart.CostType

open class AppsFlyerEvent(
    val type: String,
    data: Map<String, Any> = emptyMap()
) : Map<String, Any> by data {

    override fun toString(): String {
        // Sorting the keys makes the printout stable whatever order the delegate uses; a payload
        // of b=2, a=1 prints a: 1 then b: 2, each line indented four spaces inside braces.
        val content = this.toSortedMap().map { "    ${it.key}: ${it.value}" }.joinToString("\n", "{\n", "\n}")
        return "AppsFlyerEvent type: $type content: $content"
    }

    class CartOverview : AppsFlyerEvent("af_list_view", mapOf("af_content_type" to "cart overview"))

    object LoginSuccessful : AppsFlyerEvent("af_login")

    object RegistrationSuccessful : AppsFlyerEvent("af_complete_registration")

    class Checkout(totalPrice: Money) :
        AppsFlyerEvent(
            "af_initiated_checkout",
            mapOf(
                "af_price" to with(Formatter) { totalPrice.formatValueUserObfuscated() },
                "af_currency" to totalPrice.currency.name
            )
        ) {
        companion object {
            @JvmStatic
            fun of(cartOrderpartsCalculations: CartOrderpartsCalculations): Checkout {
                // Takes the gross amount of the TOTAL cost.
                return Checkout(cartOrderpartsCalculations.getCost(CostType.TOTAL).gross)
            }
        }
    }

    class Purchase(totalPrice: Money) :
        AppsFlyerEvent(
            "af_purchase",
            mapOf(
                "af_revenue" to with(Formatter) { totalPrice.formatValueUserObfuscated() },
                "af_price" to with(Formatter) { totalPrice.formatValueUserObfuscated() },
                "af_currency" to totalPrice.currency.name
            )
        ) {
        companion object {
            @JvmStatic
            fun of(
                purchaseResult: XTCIFulfillmentProcessor.PurchaseResult
            ): Purchase {
                // Sums each purchase's bill sum with Money.add; reduce throws on an empty
                // purchases list.
                return Purchase(purchaseResult.purchases.map { it.billSum }.reduce { acc, money -> acc.add(money) })
            }
        }
    }

}
