/*
 * Deeplink action for standard AppsFlyer deeplinks, with the fixed type "AppsFlyer Standard
 * Deeplink Received". Only the AppsFlyerData is parceled, since the constructor always supplies
 * the type.
 */
package de.brilaro.cewe.applib.core.analytics.events.action

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.analytics.events.data.AppsFlyerData

class AppsFlyerStandardDeeplinkReceivedAction(override val appsFlyerData: AppsFlyerData) : AppsFlyerDeeplinkAction(
    "AppsFlyer Standard Deeplink Received", appsFlyerData) {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Skips the parent's type string. CREATOR reads AppsFlyerData from the start of the parcel, so
     * writing the type here would shift every field it reads.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        appsFlyerData.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppsFlyerStandardDeeplinkReceivedAction> = object : Parcelable.Creator<AppsFlyerStandardDeeplinkReceivedAction> {
            override fun createFromParcel(parcel: Parcel): AppsFlyerStandardDeeplinkReceivedAction {
                return AppsFlyerStandardDeeplinkReceivedAction(AppsFlyerData.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<AppsFlyerStandardDeeplinkReceivedAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
