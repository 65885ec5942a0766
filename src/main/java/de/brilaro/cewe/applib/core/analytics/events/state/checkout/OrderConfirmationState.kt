/*
 * Analytics checkout state "Order Confirmation", built from a purchase result through of, which
 * derives both checkout data and product data from that one result. Parceling writes the two data
 * blocks in order, and CREATOR reads them back the same way. The type string is fixed and never
 * written.
 */
package de.brilaro.cewe.applib.core.analytics.events.state.checkout

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.events.data.CheckoutData
import de.brilaro.cewe.applib.core.analytics.events.data.ProductsData
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor

class OrderConfirmationState(
    override val checkoutData: CheckoutData,
    override val productsData: ProductsData,
) : CheckoutState(
    type = "Order Confirmation",
    checkoutData = checkoutData,
    productsData = productsData
) {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each block writes itself with the given flags, and the reader must mirror this sequence
     * exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        checkoutData.writeToParcel(dest, flags)
        productsData.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderConfirmationState> = object : Parcelable.Creator<OrderConfirmationState> {
            override fun createFromParcel(source: Parcel): OrderConfirmationState {
                return OrderConfirmationState(
                    checkoutData = CheckoutData.CREATOR.createFromParcel(source),
                    productsData = ProductsData.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<out OrderConfirmationState?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun of(value: XTCIFulfillmentProcessor.PurchaseResult) = OrderConfirmationState(
            checkoutData = CheckoutData.of(value),
            productsData = ProductsData.of(value)
        )
    }
}
