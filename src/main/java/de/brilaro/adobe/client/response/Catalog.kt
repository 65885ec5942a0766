package de.brilaro.adobe.client.response

import kotlinx.serialization.Serializable

/**
 * The user's Lightroom catalog; its id addresses the catalog endpoints.
 */
@Serializable
data class Catalog(
    val id: String = ""
)
