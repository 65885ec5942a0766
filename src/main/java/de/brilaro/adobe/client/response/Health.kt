/*
 * Deserializes a health response holding only a version string.
 */
package de.brilaro.adobe.client.response

import kotlinx.serialization.Serializable

/**
 * The version key has no default, so it must be present in the JSON.
 */
@Serializable
data class Health(
    private val version: String
)
