/*
 * Analytics checkout state "Cart Confirmation" holding checkout and product data. It is built
 * either from cart calculations through of, or by copying the data of whatever CheckoutState
 * Tracking currently holds. Parceling writes the two data blocks in a fixed order that CREATOR
 * reads back the same way.
 */
package de.brilaro.cewe.applib.core.analytics.events.state.checkout

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.events.data.CheckoutData
import de.brilaro.cewe.applib.core.analytics.events.data.ProductsData
import de.brilaro.shoppingcart.CartOrderpartsCalculations

class CartConfirmationState(
    override val checkoutData: CheckoutData,
    override val productsData: ProductsData,
) : CheckoutState(
    type = "Cart Confirmation",
    checkoutData = checkoutData,
    productsData = productsData
) {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * No type string is written, unlike CheckoutState.writeToParcel, because this type is fixed.
     * CREATOR must read checkoutData before productsData to match this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        checkoutData.writeToParcel(dest, flags)
        productsData.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CartConfirmationState> = object : Parcelable.Creator<CartConfirmationState> {
            override fun createFromParcel(source: Parcel): CartConfirmationState {
                return CartConfirmationState(
                    checkoutData = CheckoutData.CREATOR.createFromParcel(source),
                    productsData = ProductsData.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<out CartConfirmationState?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun of(value: CartOrderpartsCalculations) = CartConfirmationState(
            checkoutData = CheckoutData.of(value),
            productsData = ProductsData.of(value)
        )

        @JvmStatic
        fun fromCurrentCheckoutStateOrNull(): CartConfirmationState? {
            // as? yields null both when there is no current state and when it is not a
            // CheckoutState, so callers get null instead of an exception.
            val checkoutState = Tracking.currentState as? CheckoutState ?: return null

            return CartConfirmationState(
                checkoutData = checkoutState.checkoutData,
                productsData = checkoutState.productsData
            )
        }
    }
}
