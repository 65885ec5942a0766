/*
 * Read-only location record holding coordinates, a private geohash and optional place names.
 */
package de.obberix.calvin.naming.internal

import de.obberix.calvin.internal.freeze

/**
 * A simple data class for geolocation
 */
public data class Geolocation(
    val lat: Double,
    val lon: Double,
    private val geohash: Long,
    val city: String? = null,
    val country: String? = null,
    val state: String? = null,
    val region: String? = null,
    val island: String? = null,
) {
    /**
     * Runs freeze on each construction, including instances made by copy().
     */
    init {
        freeze()
    }
}
