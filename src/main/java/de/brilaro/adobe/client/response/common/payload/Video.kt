/*
 * Holds video metadata as an immutable data class that kotlinx.serialization can encode and
 * decode.
 */
package de.brilaro.adobe.client.response.common.payload

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a key still decodes, giving an empty list, empty
 * string or zero.
 */
@Serializable
/**
 * The payload for [de.brilaro.adobe.client.response.common.SubType.Video]
 */
data class Video(
    val duration: List<Int> = emptyList(),
    val frameRate: List<Int> = emptyList(),
    val displayAspectRatio: List<Int> = emptyList(),
    val videoCodec: String = "",
    val storageWidth: Int = 0,
    val storageHeight: Int = 0
)
