/*
 * Builds a CREF from the awaited AppsFlyer attribution and overwrites its country and key account
 * with the attribution's own values.
 */
package de.brilaro.cewe.applib.core.modules.cref

import android.content.Context

import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.xtci.CREF

/**
 * Retrieves the CREF from AppsFlyer.
 */
class CREF_AppsFlyer(val context: Context) : CREFProvider {
    override fun getCREF(): CREF? {
        return try {
            val appsFlyerData = Tracking.awaitAppsFlyerAttribution()
            appsFlyerData?.let {
                val cref = CREF.fromString(it.cref)
                cref.overrides.land = it.country
                // A key account that is not a valid integer becomes null instead of failing.
                cref.overrides.keyAccount = it.keyAccount.toIntOrNull()

                cref
            }
        } catch (t: Throwable) {
            null
        }
    }
}
