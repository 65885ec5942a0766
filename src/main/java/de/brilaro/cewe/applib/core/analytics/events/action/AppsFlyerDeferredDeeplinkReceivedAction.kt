/*
 * Deeplink action for deferred AppsFlyer deeplinks, with a fixed event type. Because that type is
 * constant, only the AppsFlyerData goes into the parcel. CREATOR rebuilds the action from the data
 * alone, so this parcel layout differs from the parent's, which starts with the type string.
 */
package de.brilaro.cewe.applib.core.analytics.events.action

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.analytics.events.data.AppsFlyerData

class AppsFlyerDeferredDeeplinkReceivedAction(override val appsFlyerData: AppsFlyerData) :
    AppsFlyerDeeplinkAction(
        "AppsFlyer Deferred Deeplink Received", appsFlyerData) {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Overrides the parent so that no type string is written, because CREATOR here expects the
     * data at the start.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        appsFlyerData.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppsFlyerDeferredDeeplinkReceivedAction> = object : Parcelable.Creator<AppsFlyerDeferredDeeplinkReceivedAction> {
            override fun createFromParcel(parcel: Parcel): AppsFlyerDeferredDeeplinkReceivedAction {
                return AppsFlyerDeferredDeeplinkReceivedAction(AppsFlyerData.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<AppsFlyerDeferredDeeplinkReceivedAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
