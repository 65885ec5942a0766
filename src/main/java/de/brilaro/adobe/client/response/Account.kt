/*
 * Holds an account response decoded with kotlinx serialization, with optional nested entitlement
 * and storage details; every field has a default, so absent keys decode as empty strings, zero or
 * null.
 */
package de.brilaro.adobe.client.response

import kotlinx.serialization.Serializable

@Serializable
data class Account(
    val base: String = "",
    val id: String = "",
    val type: String = "",
    val email: String = "",
    val full_name: String = "",
    val first_name: String = "",
    val last_name: String = "",
    val created: String = "",
    val updated: String = "",
    val wcd_guid: String = "",
    val country: String = "",
    val entitlement: Entitlement? = null
) {
    /**
     * Absent entitlement leaves Account.entitlement null rather than an empty instance.
     */
    @Serializable
    data class Entitlement(
        val status: String = "",
        val storage: Storage? = null
    ) {
        /**
         * Storage counters are Long and default to 0L when absent.
         */
        @Serializable
        data class Storage(
            val used: Long = 0L,
            val limit: Long = 0L,
            val display_limit: Long = 0L,
            val warn: Long = 0L
        )
    }
}
