/*
 * Estimates a home coordinate from media items. The items are clustered into events, and each
 * event that started within the cutoff window contributes its moments' centroids. Those
 * coordinates are grouped by geohash cell, and the centroid of the fullest cell is returned. The
 * result is null when that cell holds three or fewer coordinates.
 */
package de.obberix.calvin.clustering.util

import de.obberix.calvin.clustering.EventClusterer
import de.obberix.calvin.clustering.internal.ActualTime
import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.data.Event
import de.obberix.calvin.data.Geohash
import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.internal.centroid
import de.obberix.calvin.internal.freeze

internal object HomeLocation {
    @JvmStatic
    fun estimate(mediaItems: List<MediaItem>): Coordinate? =
        estimateInternal(EventClusterer().cluster(mediaItems.freeze()))

    private fun estimateInternal(events: List<Event>): Coordinate? {
        events.freeze()
        val currentDate = ActualTime.currentTimeMillis()
        val coordinates = events
            // only events that started within roughly the last year
            .filter { currentDate - it.startDate < 31540000000L }
            .flatMap { it.moments.mapNotNull { moment -> moment.centroid } }
        val regionWithMostCoordinates = coordinates.getBiggestCluster()
        // Example: cells holding 5, 2 and 1 coordinates give the centroid of the 5, while a best
        // cell of 3 gives null.
        return if (regionWithMostCoordinates.size > 3) {
            regionWithMostCoordinates.centroid()
        } else {
            // there are not enough coordinates for a robust estimate
            null
        }
    }

    private fun List<Coordinate>.getBiggestCluster(): List<Coordinate> {
        val coordinateToRegion = groupBy { Geohash(it.lat, it.lon, precision = 7) }
        return coordinateToRegion.values.maxByOrNull { it.size } ?: emptyList()
    }
}
