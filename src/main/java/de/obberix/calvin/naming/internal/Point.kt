/*
 * Serializable point holding a coordinate list, with its type defaulting to "Point".
 */
package de.obberix.calvin.naming.internal

import kotlinx.serialization.Serializable

@Serializable
data class Point(
    private val type: String = "Point",
    val coordinates: List<Double>
)
