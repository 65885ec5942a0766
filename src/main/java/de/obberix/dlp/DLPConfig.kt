/*
 * Holds the connection settings for a DLP client as a kotlinx-serializable class: a required API
 * URL, optional client id, version, language and key account, and three timeouts that default to
 * 10000 ms each. Equality and hashing look only at the five non-timeout fields, so two configs
 * that differ only in timeouts count as equal.
 */
package de.obberix.dlp

import kotlinx.serialization.Serializable

@Serializable
class DLPConfig(
        val apiUrl: String,
        val clientId: String? = null,
        val clientVersion: String? = null,
        val language: String? = null,
        val keyAccount: Int? = null,
        val requestTimeoutMillis: Long = 10000L,
        val connectTimeoutMillis: Long = 10000L,
        val socketTimeoutMillis: Long = 10000L
                   ) {
    companion object {}

    // Timeouts are deliberately left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A subclass instance never equals a DLPConfig, since the runtime classes must match
        // exactly.
        if (javaClass != other?.javaClass) return false

        other as DLPConfig

        if (apiUrl != other.apiUrl) return false
        if (clientId != other.clientId) return false
        if (clientVersion != other.clientVersion) return false
        if (language != other.language) return false
        if (keyAccount != other.keyAccount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = apiUrl.hashCode()
        result = 31 * result + (clientId?.hashCode() ?: 0)
        result = 31 * result + (clientVersion?.hashCode() ?: 0)
        result = 31 * result + (language?.hashCode() ?: 0)
        // A null keyAccount hashes as 0, like an actual 0. The hash stays consistent with equals,
        // because equals still tells those two values apart.
        result = 31 * result + (keyAccount ?: 0)
        return result
    }
}
