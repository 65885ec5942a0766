/*
 * Tracks the "Payment" step of checkout by carrying the same checkout and product data as other
 * checkout states, and lets that state be passed through a Parcel. fromCurrentCheckoutStateOrEmpty
 * copies the data from Tracking.currentState when it is a CheckoutState and otherwise uses
 * default-built data. Parceling writes checkoutData and then productsData, and CREATOR reads them
 * back in that same order.
 */
package de.brilaro.cewe.applib.core.analytics.events.state.checkout

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.events.data.CheckoutData
import de.brilaro.cewe.applib.core.analytics.events.data.ProductsData

class OrderPaymentState(
    override val checkoutData: CheckoutData,
    override val productsData: ProductsData
) : CheckoutState("Payment", checkoutData, productsData) {

    companion object {
        private fun empty(): OrderPaymentState {
            return OrderPaymentState(CheckoutData(), ProductsData())
        }

        @JvmStatic
        fun fromCurrentCheckoutStateOrEmpty(): OrderPaymentState {
            // Any current state that is not a CheckoutState, null included, falls back to empty().
            return Tracking.currentState.let {
                (it as? CheckoutState)?.run {
                    OrderPaymentState(checkoutData, productsData)
                } ?: empty()
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<OrderPaymentState> = object : Parcelable.Creator<OrderPaymentState> {
            override fun createFromParcel(parcel: Parcel): OrderPaymentState {
                // Fields are read in the order writeToParcel writes them; changing one order
                // without the other mixes up the data.
                return OrderPaymentState(
                    checkoutData = CheckoutData.CREATOR.createFromParcel(parcel),
                    productsData = ProductsData.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<OrderPaymentState?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        checkoutData.writeToParcel(out, flags)
        productsData.writeToParcel(out, flags)
    }
}
