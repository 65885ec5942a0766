/*
 * Serializable list of features with a nullable licence; an absent features list decodes as empty.
 */
package de.obberix.calvin.naming.internal

import kotlinx.serialization.Serializable

@Serializable
data class FeatureCollection(
    private val type: String = "FeatureCollection",
    private val licence: String?,
    val features: List<Feature> = listOf(),
)
