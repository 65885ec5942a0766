package de.brilaro.cewe.applib.core.analytics.events.data

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.analytics.events.EntryMap
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor
import de.brilaro.core.i18n.Money
import de.brilaro.shoppingcart.CartOrderpartsCalculations
import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.math.sign

class ProductsData(val productItems: List<String> = listOf()) : Parcelable, EntryMap by EntryMap.ofNotNull(
    KEY_EVENTS to eventsValueOf(productItems),
    KEY_PRODUCTS to productsValueOf(productItems)
) {

    companion object {
        /**
         * Returns null rather than "" when there are no items, so ofNotNull leaves the key out.
         */
        private fun productsValueOf(productItems: List<String>) =
            productItems.joinToString(",").takeIf { it.isNotEmpty() }

        /**
         * Collects each "eventN" name that follows a non-word character such as ";", "=" or "|",
         * deduplicated in first-seen order. For example, "event1=5.00|event3=5.00" and
         * "event2=1.00|event3=-1.00" give "event1,event3,event2". Returns null when there are
         * none.
         */
        private fun eventsValueOf(productItems: List<String>) =
            """\W(event\d+)""".toRegex()
                .findAll(productItems.joinToString(","))
                .mapNotNull { it.groupValues.lastOrNull() }.distinct()
                .joinToString(",").takeIf { it.isNotEmpty() }

        // Rounds the magnitude and keeps the sign, i.e. halves go away from zero.
        private fun roundToLongAbsUp(value: Double) = sign(value).toInt() * abs(value).roundToLong()

        /**
         * Divides the raw value and rounds the result; 1000 / 3 becomes 333. A quantity of zero
         * gives NaN or infinity, and roundToLong throws on NaN.
         */
        private operator fun Money.div(other: Number) =
            Money.moneyOf(currency, subunit, roundToLongAbsUp(value.toDouble() / other.toDouble()))
        private operator fun Money.times(other: Number) =
            Money.moneyOf(currency, subunit, roundToLongAbsUp(value.toDouble() * other.toDouble()))

        fun item(
            category: String? = null,
            articleId: Int,
            quantity: Int? = null,
            revenue: String? = null,
            merchandisingEvent: String? = null,
            merchandisingEVar: String? = null,
        ): String {
            // Empty strings keep every field in its fixed position in the ";"-joined item, even
            // when later fields are set.
            return listOf(
                category ?: "",
                articleId,
                quantity ?: "",
                revenue ?: "",
                merchandisingEvent ?: "",
                merchandisingEVar ?: "",
            ).joinToString(";")
        }

        fun orderItem(articleId: Int, quantity: Int, price: Money): String {
            val revenue = with(Formatter) { price.formatValueWithDot() }
            // The unit price is derived from the line total, so it can differ from the real price
            // after rounding.
            val unitPrice = with(Formatter) { (price / quantity).formatValueWithDot() }
            return item(
                articleId = articleId, quantity = quantity, revenue = revenue,
                merchandisingEvent = "event7=$revenue",
                merchandisingEVar = "evar3=$unitPrice|evar4=$quantity|evar10=$revenue"
            )
        }

        fun cartAddedItem(articleId: Int, quantityAdded: Int, productPrice: Money): String {
            val eventValue = with(Formatter) { (productPrice * quantityAdded).formatValueWithDot() }
            val productValue = with(Formatter) { productPrice.formatValueWithDot() }
            return item(
                articleId = articleId,
                merchandisingEvent = "event1=$eventValue|event3=$eventValue",
                merchandisingEVar = "evar1=$quantityAdded|evar3=$productValue|evar8=$eventValue"
            )
        }

        fun cartRemovedItem(articleId: Int, quantityRemoved: Int, productPrice: Money): String {
            val eventValue = with(Formatter) { (productPrice * quantityRemoved).formatValueWithDot() }
            // event3 carries the negated amount so that adds and removes cancel out in one running
            // total.
            val negativeEventValue = "-$eventValue"
            val productValue = with(Formatter) { productPrice.formatValueWithDot() }
            return item(
                articleId = articleId,
                merchandisingEvent = "event2=$eventValue|event3=$negativeEventValue",
                merchandisingEVar = "evar2=$quantityRemoved|evar3=$productValue|evar9=$eventValue"
            )
        }

        fun ofDistinctSortedArticles(articleIds: List<Int>) =
            ProductsData(articleIds.distinct().sorted().map { item(articleId = it) })

        /**
         * Throws if a contentId is not numeric. Duplicate articles across orders collapse into one
         * item.
         */
        fun of(value: CartOrderpartsCalculations) = value.orders
            .flatMap { it.parts }.map { it.contentId.toInt() }
            .let { ofDistinctSortedArticles(it) }

        /**
         * Sorting by numeric id makes the product string independent of the order in which
         * articles were purchased.
         */
        fun of(value: XTCIFulfillmentProcessor.PurchaseResult): ProductsData =
            ProductsData(productItems = value.articleOrders.sortedBy { it.id.toInt() }
                .map { orderItem(it.id.toInt(), it.quantity, it.price) }
            )

        @JvmField
        val CREATOR: Parcelable.Creator<ProductsData> = object : Parcelable.Creator<ProductsData> {
            // Must read exactly what writeToParcel writes, which is a single string list.
            override fun createFromParcel(source: Parcel) = ProductsData(source.createStringArrayList())
            override fun newArray(size: Int): Array<ProductsData?> = arrayOfNulls(size)
        }

        const val KEY_EVENTS = "&&events"
        const val KEY_PRODUCTS = "&&products"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(productItems)
    }
}
