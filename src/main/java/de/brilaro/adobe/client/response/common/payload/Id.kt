package de.brilaro.adobe.client.response.common.payload

import kotlinx.serialization.Serializable

/**
 * A reference to another resource (an album's parent or cover asset).
 */
@Serializable
data class Id(
    val id: String = ""
)
