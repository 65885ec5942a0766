/*
 * Play Store referral provider; requests wait until the app has run 3000 ms, polling for a stored
 * CREF.
 */
package de.brilaro.cewe.applib.core.modules.cref

import android.content.Context

class CREF_PlayStoreReferral(context: Context) : CREF_SharedPreferences(context, "PlayStore-Referral", BROADCAST_WAIT_MILLIS) {
    companion object {
        private const val BROADCAST_WAIT_MILLIS = 3000L
        const val TYPE = "AppsFlyer-Attribution"
    }
}
