package de.brilaro.cewe.applib.core.analytics.events.data

import de.brilaro.cewe.applib.core.analytics.events.EntryMap

import java.util.Locale

/**
 * The app's part of the tracking data: the section a screen belongs to, the app's name and
 * version, and the retail partner it runs for.
 */
object App {
    @JvmField
    val start: EntryMap = section("start")

    @JvmField
    val home: EntryMap = section("home")

    @JvmField
    val checkout: EntryMap = section("checkout")

    private fun section(name: String) = EntryMap.of("app.section" to name)

    fun applicationInfo(name: String, versionName: String?): EntryMap =
        EntryMap.ofNotNull("app.name" to name, "app.version" to versionName)

    fun retailPartnerKeyAccount(keyAccount: Int?): EntryMap =
        EntryMap.ofNotNull("retailPartner.keyAccount" to keyAccount?.toString())

    fun retailPartnerCountry(locale: Locale?): EntryMap =
        EntryMap.ofNotNull("retailPartner.country" to locale?.country?.takeIf { it.isNotEmpty() })

    fun retailPartnerCurrency(currency: String?): EntryMap =
        EntryMap.ofNotNull("retailPartner.currency" to currency)
}
