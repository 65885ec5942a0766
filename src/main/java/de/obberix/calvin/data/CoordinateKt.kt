@file:JvmName("CoordinateKt")

package de.obberix.calvin.data

import de.obberix.calvin.internal.haversine

/**
 * Get the distance to the given location using the <a href="https://en.wikipedia.org/wiki/Haversine_formula">Haversine approach</a>
 */
fun Coordinate.distanceTo(other: Coordinate): Double = haversine(this, other)

/**
 * Get the distance to the given location using the <a href="https://en.wikipedia.org/wiki/Haversine_formula">Haversine approach</a> or
 * null if the other location is null.
 */
@JvmName("distanceToOrNull")
fun Coordinate.distanceTo(other: Coordinate?): Double? = if (other != null) haversine(this, other) else null
