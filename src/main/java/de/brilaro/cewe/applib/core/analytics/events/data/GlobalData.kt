/*
 * Collects the global analytics entries: application name and version, plus the retail partner's
 * key account, country and currency taken from the shared preferences config. The partner values
 * are getters, so each access reads the config again.
 */
package de.brilaro.cewe.applib.core.analytics.events.data

import android.content.Context
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.events.EntryMap
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig
import de.brilaro.cewe.xtci.CWCXTCIService
import de.brilaro.core.i18n.UtilI8N

object GlobalData {

    /**
     * The config instance is fetched only on first use and then reused.
     */
    val config by lazy { SharedPreferencesConfig.getInstance() }

    internal fun of(context: Context): EntryMap =
        applicationInfo(context).plus(retailPartnerKeyAccount).plus(retailPartnerCountry)
            .plus(retailPartnerCurrency)

    fun applicationInfo(context: Context): EntryMap {
        val appSpecifics = AppLibSpecificsFactory.getAppSpecifics()

        val trackingName = context.getString(R.string.tracking_app_name)
        val packageSuffix = appSpecifics.packageName.substringAfterLast('.')
        // An empty tracking name falls back to the last package segment, so a package
        // "com.example.photo" yields "photo".
        val name = trackingName.takeUnless { it.isEmpty() } ?: packageSuffix
        return App.applicationInfo(name, appSpecifics.versionName)
    }

    val retailPartnerKeyAccount: EntryMap
        get() = App.retailPartnerKeyAccount(config.getEntry(CWCXTCIService.XTCI_KEYACCOUNT_ID).value?.toIntOrNull())

    val retailPartnerCountry: EntryMap
        get() = App.retailPartnerCountry(UtilI8N.getLocaleFromString(config.getEntry(CWCXTCIService.XTCI_CLIENT_LOCALE).derivedValue))

    val retailPartnerCurrency: EntryMap
        get() = App.retailPartnerCurrency(config.getEntry(CWCXTCIService.XTCI_CLIENT_CURRENCY).value)

}
