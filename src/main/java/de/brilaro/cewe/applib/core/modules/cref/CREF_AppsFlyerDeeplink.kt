/*
 * Deep-link CREF provider with its own preferences name and a zero wait budget, so requests don't
 * poll.
 */
package de.brilaro.cewe.applib.core.modules.cref

import android.content.Context

class CREF_AppsFlyerDeeplink(context: Context) :
    CREF_SharedPreferences(context, TYPE, 0L) {
    companion object {
        const val TYPE = "AppsFlyer-Deeplink"
    }
}
