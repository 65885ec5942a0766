/*
 * Builds an analytics action from deeplink attribution data, passing the event type and four
 * AppsFlyerData fields to Action under deeplink.* keys. Its parcel holds the type string followed
 * by whatever AppsFlyerData writes, and CREATOR reads both back in that order.
 */
package de.brilaro.cewe.applib.core.analytics.events.action

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.analytics.events.Action
import de.brilaro.cewe.applib.core.analytics.events.data.AppsFlyerData

open class AppsFlyerDeeplinkAction(override val type : String,
                                   open val appsFlyerData: AppsFlyerData) : Action(
    type,
    "deeplink.cref" to appsFlyerData.cref,
    "deeplink.retailPartnerCountry" to appsFlyerData.country,
    "deeplink.retailPartner" to appsFlyerData.keyAccount,
    "deeplink.marketingType" to appsFlyerData.adset
) {

    /**
     * Order must match createFromParcel: the type string first, then the data block.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        appsFlyerData.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppsFlyerDeeplinkAction> = object : Parcelable.Creator<AppsFlyerDeeplinkAction> {
            override fun createFromParcel(parcel: Parcel): AppsFlyerDeeplinkAction {
                // readString() is nullable in Kotlin, so the !! depends on writeToParcel having
                // written the non-null type first.
                return AppsFlyerDeeplinkAction(parcel.readString()!!, AppsFlyerData.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<AppsFlyerDeeplinkAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
