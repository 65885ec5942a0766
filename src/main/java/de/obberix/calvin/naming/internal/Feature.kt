/*
 * Serializable GeoJSON-style feature: a point geometry, optional bounding box and arbitrary
 * JSON-valued properties.
 */
package de.obberix.calvin.naming.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Feature(
    private val type: String = "Feature",
    val geometry: Point,
    private val bbox: List<Double>? = null,
    val properties: Map<String, JsonElement> = mapOf(),
)
