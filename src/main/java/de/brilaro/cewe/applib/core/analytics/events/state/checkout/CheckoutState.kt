/*
 * Base analytics state for checkout screens, combining App.checkout with checkout and product data
 * into the state's extra properties. Parceling writes the type string and then both data blocks,
 * and CREATOR reads them in that order to rebuild a plain CheckoutState.
 */
package de.brilaro.cewe.applib.core.analytics.events.state.checkout

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.events.State
import de.brilaro.cewe.applib.core.analytics.events.data.App
import de.brilaro.cewe.applib.core.analytics.events.data.CheckoutData
import de.brilaro.cewe.applib.core.analytics.events.data.ProductsData

open class CheckoutState(
    override val type: String,
    open val checkoutData: CheckoutData = CheckoutData(),
    open val productsData: ProductsData = ProductsData(),
) : State(
    type = type,
    extraProperties = App.checkout + checkoutData + productsData
){
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        checkoutData.writeToParcel(dest, flags)
        productsData.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckoutState> = object : Parcelable.Creator<CheckoutState> {
            override fun createFromParcel(source: Parcel): CheckoutState {
                return CheckoutState(
                    type = source.readString()!!,
                    checkoutData = CheckoutData.CREATOR.createFromParcel(source),
                    productsData = ProductsData.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<out CheckoutState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
