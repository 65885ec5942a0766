package de.brilaro.adobe.client.response.common.payload

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload missing the author decodes to an empty string instead of
 * failing.
 */
@Serializable
/**
 * A payload of type [de.brilaro.adobe.client.response.common.SubType.Story]
 */
data class Story(
    val author: String = ""
)
