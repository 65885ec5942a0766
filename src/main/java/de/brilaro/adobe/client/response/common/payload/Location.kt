/*
 * Holds a place's coordinates, names and sublocations as a serializable payload.
 */
package de.brilaro.adobe.client.response.common.payload

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field.
 */
@Serializable
data class Location(
    val longitude: Double = 0.0,
    val latitude: Double = 0.0,
    val altitude: Double = 0.0,
    val city: String = "",
    val country: String = "",
    val isoCountryCode: String = "",
    val state: String = "",
    val sublocation: List<String> = emptyList()
)
