package de.brilaro.cewe.applib.core.analytics.events.data

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.analytics.events.EntryMap
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.cart.CEWECartProperties
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor
import de.brilaro.cewe.xtci.enums.CreditCard
import de.brilaro.cewe.xtci.enums.DeliveryType
import de.brilaro.cewe.xtci.enums.PaymentMethod
import de.brilaro.cewe.xtci.enums.ShipmentMethod
import de.brilaro.core.io.UtilHash
import de.brilaro.shoppingcart.CartOrderpartsCalculations
import de.brilaro.shoppingcart.CostType

/**
 * Only the non-null entries become analytics values, keyed "spec.*".
 */
class CheckoutData(
    val username: String? = null,
    val orderId: String? = null,
    val shipmentMethod: ShipmentMethod? = null,
    val deliveryType: DeliveryType? = null,
    val paymentMethod: PaymentMethod? = null,
    val creditCard: CreditCard? = null,
    val fraudPrevention: Boolean? = null,
    val shippingCost: String? = null,
    val voucherCode: List<String> = emptyList(),
) : Parcelable, EntryMap by EntryMap.ofNotNull(
    // Purchase id: first 20 characters of the MD5 of user name and order id
    "spec.purchaseid" to orderId?.let { UtilHash.getMD5(username.orEmpty() + orderId).take(20) },
    "spec.shippingMethod" to
        when {
            // Point-of-sale delivery never reports a shipping method, even when one is set.
            deliveryType == DeliveryType.POINT_OF_SALES -> null
            shipmentMethod != null -> shipmentMethod.id.toString()
            // Mail order without an explicit method is reported as standard delivery.
            shipmentMethod == null && deliveryType == DeliveryType.MAIL_ORDER -> ShipmentMethod.STANDARD_DELIVERY.id.toString()
            else -> null
        },
    "spec.deliveryType" to deliveryType?.id?.toString(),
    "spec.paymentMethod" to paymentMethod?.id?.toString(),
    "spec.fraudPrevention" to when (fraudPrevention) {
        true -> "On"
        false -> "Off"
        else -> null
    },
    "spec.creditCard" to creditCard?.let { if (paymentMethod == PaymentMethod.CREDIT_CARD) creditCard else null }?.id?.toString(),
    "spec.shippingCosts" to shippingCost,
    "spec.voucherCode" to voucherCode.joinToString(",") { it.escapeDataValue() }.takeIf { it.isNotEmpty() },
) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CheckoutData> = object : Parcelable.Creator<CheckoutData> {

            // Fields are read in the exact order writeToParcel writes them, and each nullable enum
            // or Boolean is preceded by a 1/0 presence flag, so the two methods must change
            // together.
            override fun createFromParcel(parcel: Parcel): CheckoutData {
                return CheckoutData(
                    username = parcel.readString(),
                    orderId = parcel.readString(),
                    shipmentMethod = if (parcel.readInt() != 0) ShipmentMethod.valueOf(parcel.readString()!!) else null,
                    deliveryType = if (parcel.readInt() != 0) DeliveryType.valueOf(parcel.readString()!!) else null,
                    paymentMethod = if (parcel.readInt() != 0) PaymentMethod.valueOf(parcel.readString()!!) else null,
                    creditCard = if (parcel.readInt() != 0) CreditCard.valueOf(parcel.readString()!!) else null,
                    fraudPrevention = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    shippingCost = parcel.readString(),
                    voucherCode = parcel.createStringArrayList()!!,
                )
            }

            override fun newArray(size: Int): Array<CheckoutData?> = Array(size) { null }
        }

        fun of(value: CartOrderpartsCalculations): CheckoutData {
            // The username and order id stay null, so no purchase id is produced for a cart.
            return with(CEWECartProperties(value.properties)) {
                CheckoutData(
                    null,
                    null,
                    shipmentMethod,
                    deliveryType,
                    paymentMethod,
                    creditCardType,
                    value.isRiskyCart,
                    with(Formatter) { value.getCost(CostType.SHIPPING).gross.formatValueWithDot() },
                    value.allCouponCodes,
                )
            }
        }

        fun of(value: XTCIFulfillmentProcessor.PurchaseResult): CheckoutData {
            return with(value) {
                CheckoutData(
                    username = userLogin,
                    orderId = purchases.map { it.orderId }.firstOrNull(),
                    shipmentMethod = shipmentMethod,
                    deliveryType = deliveryType,
                    paymentMethod = paymentMethod,
                    creditCard = creditCard,
                    fraudPrevention = isRiskyCart,
                    shippingCost = with(Formatter) { shippingCost.formatValueWithDot() },
                    voucherCode = purchases.flatMap { it.couponCampaigns.orEmpty().map { it.code } }.distinct()
                )
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(orderId)
        // Enums are written by name and read back with valueOf, so renaming a constant breaks
        // reading parcels written with the old name.
        shipmentMethod?.also {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        deliveryType?.also {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        paymentMethod?.also {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        creditCard?.also {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        // A null Boolean is written as a single 0, while a value is written as 1 and then 1 or 0,
        // so false becomes the pair 1, 0.
        fraudPrevention?.also {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(shippingCost)
        parcel.writeStringList(voucherCode)
    }
}

// Prefixes each of the separator characters , ; = ^ with ^
internal fun String.escapeDataValue() = replace("[,;=^]".toRegex()) { "^" + it.groupValues[0] }
