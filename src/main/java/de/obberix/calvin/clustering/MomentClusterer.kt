/*
 * Groups media items into moments: items are ordered by timestamp then id, a weighted distance
 * model is built from them, and plattClustered gets a distance lambda and a transition predicate
 * whose true result marks a split. Each resulting group is turned into a Moment.
 */
package de.obberix.calvin.clustering

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.Moment
import de.obberix.calvin.internal.distancemetrics.WeightedDistanceModel
import de.obberix.calvin.internal.freeze
import de.obberix.calvin.internal.plattClustered
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MomentClusterer {
    init {
        freeze(this)
    }

    fun cluster(mediaItems: List<MediaItem>): List<Moment> {
        // Id breaks timestamp ties, so items with equal times keep a stable order.
        val sortedItems = mediaItems.sortedWith(compareBy<MediaItem> { it.metadata.timestamp }.thenBy { it.id })
        val distanceModel = WeightedDistanceModel(sortedItems)
        val numberOfCandidates = 5

        val distanceFunction = { a: MediaItem, b: MediaItem -> distanceModel.distanceBetween(a, b) }
        // The threshold is a cdf-based term plus the mean of the previous distances. An empty list
        // averages to NaN, so then only the time-gap check can split.
        val transitionFunction = { distance: Double,
                                   previousDistances: List<Double>,
                                   previousMediaItem: MediaItem,
                                   currentMediaItem: MediaItem ->
            val windowScoreE = previousDistances.average()
            val windowThresholdE = if (previousMediaItem.metadata.coordinate != null && currentMediaItem.metadata.coordinate != null) {
                val h = distanceModel.temporalDistributionModel.cdf(2 * 60.0)
                val i = distanceModel.spatialDistributionModel.cdf(0.05)
                // The smaller cdf value is weighted 0.6 and the larger 0.4: h=0.2 and i=0.5 give
                // 0.12+0.20=0.32.
                min(h, i) * 0.6 + max(h, i) * 0.4
            } else {
                distanceModel.temporalDistributionModel.cdf(2 * 60.0)
            } + windowScoreE
            // Time based clustering. Items more than 60 min apart are always split
            distance >= windowThresholdE || abs(currentMediaItem.metadata.timestamp - previousMediaItem.metadata.timestamp) > 60 * 60 * 1000
        }
        val momentItems = sortedItems.plattClustered(numberOfCandidates, distanceFunction, transitionFunction)

        return momentItems.map { Moment.from(it) }
    }

    private companion object
}
