/*
 * Geographic and statistical helpers: the centroid of coordinates via averaged 3D Cartesian
 * points, great-circle distance in kilometres via the haversine formula, degree/radian conversion,
 * medians, and cosine similarity of float vectors.
 */
package de.obberix.calvin.internal

import de.obberix.calvin.data.Coordinate
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal fun List<Coordinate>.centroid(): Coordinate? {
    if (isEmpty()) {
        return null
    }
    if (size == 1) {
        return this[0]
    }

    // Mean Earth radius in kilometres; the centroid longitude cancels it out, and haversine
    // results are scaled by it.
    val earthRadius = 6371.0088
    var x = 0.0
    var y = 0.0
    var z = 0.0

    for (point in this) {
        val latitude = point.lat.toRadians()
        val longitude = point.lon.toRadians()

        // Converts each latitude/longitude to a point on the sphere so averaging handles the wrap
        // at ±180° longitude, e.g. 179° and -179° average to ±180° rather than 0°.
        x += earthRadius * cos(latitude) * cos(longitude)
        y += earthRadius * cos(latitude) * sin(longitude)
        z += earthRadius * sin(latitude)
    }

    x /= size
    y /= size
    z /= size

    val centroidLon = atan2(y, x).toDegrees()
    val centroidLat = asin(z / earthRadius).toDegrees()

    return Coordinate(centroidLat, centroidLon)
}

internal fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val earthRadius = 6371.0088
    val latDistance = (lat2 - lat1).toRadians()
    val lonDistance = (lon2 - lon1).toRadians()
    val a = sin(latDistance / 2).pow(2) +
        cos(lat1.toRadians()) * cos(lat2.toRadians()) *
        sin(lonDistance / 2).pow(2)
    // Central angle between the points in radians; multiplying it by the radius gives kilometres.
    val c = 2 * asin(sqrt(a))
    return earthRadius * c
}

internal fun haversine(p1: Coordinate, p2: Coordinate): Double {
    return haversine(p1.lat, p1.lon, p2.lat, p2.lon)
}

internal fun Double.toRadians(): Double {
    return this * (PI / 180)
}

internal fun Double.toDegrees(): Double {
    return this * (180 / PI)
}

internal fun List<Double>.median(): Double? {
    return if (this.isEmpty()) {
        null
    } else {
        val sorted = this.sorted()
        // Even sizes average the two middle values, e.g. [4,1,3,2] sorts to [1,2,3,4] and gives
        // 2.5.
        if (sorted.size % 2 == 0) {
            (
                sorted[(sorted.size - 1) / 2] +
                    sorted[sorted.size / 2]
                ) / 2.0
        } else {
            sorted[sorted.size / 2]
        }
    }
}

@JvmName("medianLong")
internal fun List<Long>.median(): Long? {
    return if (this.isEmpty()) {
        null
    } else {
        val sorted = this.sorted()
        if (sorted.size % 2 == 0) {
            (sorted[(sorted.size - 1) / 2] + sorted[sorted.size / 2]) / 2
        } else {
            sorted[sorted.size / 2]
        }
    }
}

internal fun cosineSimilarity(a: List<Float>, b: List<Float>): Double {
    require(a.size == b.size) { "Can't calculate cosine similarity of different vector sizes" }
    var dotProduct = 0.0
    var embedding1Len = 0.0
    var embedding2Len = 0.0

    for (i in a.indices) {
        dotProduct += a[i] * b[i]
        embedding1Len += a[i].pow(2)
        embedding2Len += b[i].pow(2)
    }

    // If either vector is all zeros, the denominator is zero and the result is NaN.
    return dotProduct.toDouble() / (sqrt(embedding1Len.toDouble()) * sqrt(embedding2Len.toDouble()))
}
