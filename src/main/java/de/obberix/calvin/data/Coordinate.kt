package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

/**
 * A global position on earth
 *
 * @property lat Latitude within the range [-90..90]
 * @property lon Longitude within the range [-180..180]
 */
data class Coordinate(
    val lat: Double,
    val lon: Double,
) {
    init {
        // Here freezing runs before the range check, unlike the other data classes.
        freeze()
        // A direct constructor call throws for out-of-range values, while from returns null for
        // the same input.
        require(isInCoordinateRange(lat, lon)) { "Coordinate is ouf of range [coordinate=$this]" }
    }

    companion object {
        /**
         * Try to create a coordinate from the given latitude and longitude values.
         *
         * @param lat A geo location's latitude.
         * @param lon A geo location's longitude.
         * @return The coordinate or null if the geo locations are invalid.
         */
        @JvmStatic
        fun from(
            lat: Double?,
            lon: Double?,
        ): Coordinate? =
            if (lat != null && lon != null && isInCoordinateRange(lat, lon)) {
                // Bounds are inclusive, so 90.0 / 180.0 and -90.0 / -180.0 are accepted.
                Coordinate(lat, lon)
            } else {
                null
            }

        private fun isInCoordinateRange(
            lat: Double?,
            lon: Double?,
        ) = lat != null && lon != null && lat in -90.0..90.0 && lon in -180.0..180.0
    }
}
