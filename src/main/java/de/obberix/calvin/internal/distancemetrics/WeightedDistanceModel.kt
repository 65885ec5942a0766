/*
 * Scores how far apart two media items are, in [0,1). Construction sorts items by time then id,
 * fits exponential distributions to the mean gap between neighbours in seconds and kilometres, and
 * keeps outlier-filtered coordinates; distanceBetween passes each raw gap through its CDF and
 * blends them, falling back to time alone.
 */
package de.obberix.calvin.internal.distancemetrics

import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.data.MediaId
import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.distanceTo
import de.obberix.calvin.internal.geo.GPSOutlierDetector
import de.obberix.calvin.internal.math.ExponentialDistribution
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

class WeightedDistanceModel(items: List<MediaItem>) {
    private val goodCoordinates: Map<MediaId, Coordinate?>
    val temporalDistributionModel: ExponentialDistribution
    val spatialDistributionModel: ExponentialDistribution

    init {
        val itemsSorted = items.sortedWith(compareBy<MediaItem> { it.metadata.timestamp }.thenBy { it.id })
        // Mean of neighbour gaps in seconds above 5, else 5; e.g. gaps 2, 60, 120 give 90, so the
        // rate is 1/90 and a 90 s gap scores about 0.63.
        val lambdaTime = itemsSorted
            .map { it.metadata.timestamp / 1000.0 }
            .zipWithNext { a, b -> (b - a).absoluteValue }
            .filter { it > 5.000 }
            .ifEmpty { listOf(5.000) }
            .average()

        goodCoordinates = GPSOutlierDetector().filterOutliers(itemsSorted)

        // Same for distances, using raw coordinates and a 0.02 km floor; unknown distances are
        // skipped.
        val lambdaSpace = itemsSorted
            .zipWithNext { a, b -> a.metadata.coordinate?.distanceTo(b.metadata.coordinate) }
            .filterNotNull()
            .filter { it > 0.02 }
            .ifEmpty { listOf(0.02) }
            .average()

        temporalDistributionModel = ExponentialDistribution(1 / lambdaTime)
        spatialDistributionModel = ExponentialDistribution(1 / lambdaSpace)
    }

    fun distanceBetween(a: MediaItem, b: MediaItem): Double {
        val timeDistanceInSeconds = (b.metadata.timestamp - a.metadata.timestamp).absoluteValue / 1000.0
        val goodCoordinateA = goodCoordinates[a.id]
        val distanceInKilometers = goodCoordinateA?.distanceTo(goodCoordinates[b.id])
        // Example: time 0.2, space 0.8 gives 0.2·0.6 + 0.8·0.4 = 0.44.
        return if (distanceInKilometers != null) {
            val temporalDistance = temporalDistributionModel.cdf(timeDistanceInSeconds)
            val spatialDistance = spatialDistributionModel.cdf(distanceInKilometers)

            // the smaller of the two distances gets the larger weight
            min(temporalDistance, spatialDistance) * 0.6 + max(
                temporalDistance,
                spatialDistance
            ) * 0.4
        } else {
            return temporalDistributionModel.cdf(timeDistanceInSeconds)
        }
    }
}
