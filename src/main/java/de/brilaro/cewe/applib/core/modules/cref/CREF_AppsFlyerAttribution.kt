/*
 * Builds a CREF from AppsFlyer attribution data and copies its country, key account and
 * trading-partner flag into the overrides; missing data or any error yields null.
 */
package de.brilaro.cewe.applib.core.modules.cref

import android.content.Context

import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.events.data.AppsFlyerData
import de.brilaro.cewe.xtci.CREF

class CREF_AppsFlyerAttribution(val context: Context) : CREF_Provider {
    companion object {
        const val TYPE = "AppsFlyer-Attribution"
    }

    override fun requestCREF(): CREF_Response? {
        return try {
            val data: AppsFlyerData = Tracking.awaitAppsFlyerAttribution() ?: return null
            val cref = CREF.fromString(data.cref)
            cref.overrides.land = data.country
            // A key account that is not numeric becomes null instead of failing.
            cref.overrides.keyAccount = data.keyAccount.toIntOrNull()
            cref.overrides.switchTradingPartner = !data.ignoreKA
            CREF_Response(cref, TYPE)
        } catch (e: Throwable) {
            null
        }
    }
}
