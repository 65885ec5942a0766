/*
 * Analytics checkout state "Data Processing". It can be created empty thanks to the default data,
 * copied from the current tracked CheckoutState, or restored from a parcel. Its parcel form is
 * checkoutData followed by productsData, with no type string, since the type is fixed.
 */
package de.brilaro.cewe.applib.core.analytics.events.state.checkout

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.events.data.CheckoutData
import de.brilaro.cewe.applib.core.analytics.events.data.ProductsData

class DataProcessingState(
    override val checkoutData: CheckoutData = CheckoutData(),
    override val productsData: ProductsData = ProductsData(),
) : CheckoutState(
    type = "Data Processing",
    checkoutData = checkoutData,
    productsData = productsData
) {
    override fun describeContents(): Int {
        // 0 tells Android that the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        checkoutData.writeToParcel(dest, flags)
        productsData.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataProcessingState> = object : Parcelable.Creator<DataProcessingState> {
            override fun createFromParcel(source: Parcel): DataProcessingState {
                return DataProcessingState(
                    checkoutData = CheckoutData.CREATOR.createFromParcel(source),
                    productsData = ProductsData.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<out DataProcessingState?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromCurrentCheckoutStateOrNull(): DataProcessingState? {
            // Returns null when Tracking.currentState is null or not a CheckoutState. Otherwise
            // the data carries over and only the type changes, for example from "Cart
            // Confirmation" to "Data Processing".
            val checkoutState = Tracking.currentState as? CheckoutState ?: return null

            return DataProcessingState(
                checkoutData = checkoutState.checkoutData,
                productsData = checkoutState.productsData
            )
        }
    }
}
