/*
 * Analytics checkout state "Data Transmission", whose checkout and product data have no defaults
 * and must be supplied directly, from a parcel, or by copying the current tracked CheckoutState.
 * writeToParcel and CREATOR handle the two data blocks in the same order and skip the fixed type
 * string.
 */
package de.brilaro.cewe.applib.core.analytics.events.state.checkout

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.events.data.CheckoutData
import de.brilaro.cewe.applib.core.analytics.events.data.ProductsData

class DataTransmissionState(
    override val checkoutData: CheckoutData,
    override val productsData: ProductsData,
) : CheckoutState(
    type = "Data Transmission",
    checkoutData = checkoutData,
    productsData = productsData
) {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order matters: CREATOR reads checkoutData first, so swapping these writes would feed product
     * bytes to CheckoutData.CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        checkoutData.writeToParcel(dest, flags)
        productsData.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataTransmissionState> = object : Parcelable.Creator<DataTransmissionState> {
            override fun createFromParcel(source: Parcel): DataTransmissionState {
                return DataTransmissionState(
                    checkoutData = CheckoutData.CREATOR.createFromParcel(source),
                    productsData = ProductsData.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<out DataTransmissionState?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromCurrentCheckoutStateOrNull(): DataTransmissionState? {
            // Returns null when no CheckoutState is current, so callers must handle a missing
            // checkout context.
            val checkoutState = Tracking.currentState as? CheckoutState ?: return null

            return DataTransmissionState(
                checkoutData = checkoutState.checkoutData,
                productsData = checkoutState.productsData
            )
        }
    }
}
