/*
 * Serializable token response; refresh_token and sub fall back to empty strings when the JSON
 * omits them.
 */
package de.brilaro.adobe.client.response

import kotlinx.serialization.Serializable

@Serializable
data class Token(
    val access_token: String,
    val refresh_token: String = "",
    val token_type: String,
    val expires_in: Long,
    val sub: String = ""

)
