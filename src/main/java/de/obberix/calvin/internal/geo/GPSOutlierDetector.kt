package de.obberix.calvin.internal.geo

import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.data.MediaId
import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.distanceTo
import kotlin.math.absoluteValue

class GPSOutlierDetector(private val expectedSpeedKMH: Int = 70) {

    /**
     * Filter all outliers in the provided media file list; the coordinates of the
     * excluded elements are mapped to null.
     */
    internal fun filterOutliers(items: List<MediaItem>): Map<MediaId, Coordinate?> {
        // The list is sorted again so that previous and next mean neighbours in time, whatever
        // order the caller used.
        val itemsInChronOrder = items.sortedBy { it.metadata.timestamp }

        // Every item starts out with its own coordinate, and outliers are later overwritten with
        // null rather than removed.
        val goodCoordinates = itemsInChronOrder.associate { it.id to it.metadata.coordinate }.toMutableMap()

        for (idx in itemsInChronOrder.indices) {
            val item = itemsInChronOrder[idx]

            // outlier should always have a neighbor
            if (idx > 0 && idx < itemsInChronOrder.size - 1) {
                val previous = itemsInChronOrder[idx - 1]
                val next = itemsInChronOrder[idx + 1]

                // check if they are found within 10 minutes
                val timeDiff = (previous.metadata.timestamp - item.metadata.timestamp).absoluteValue
                val distanceToPreviousKilometers = previous.metadata.coordinate?.distanceTo(item.metadata.coordinate)
                // 10 * 60 * 1000 is ten minutes in milliseconds. Pairs farther apart than that are
                // never tested.
                val withinTenMinutes = timeDiff < 10 * 60 * 1000

                // A zero distance also guards the speed division below. A zero time difference
                // still gives infinity, which counts as too fast.
                if (distanceToPreviousKilometers == null || distanceToPreviousKilometers <= 0 || !withinTenMinutes) {
                    continue
                }

                // For example, 2 km in 60000 ms is 1/60 h, which gives 120 km/h.
                val timeTakenToMoveToPointInHours = timeDiff / (1000 * 60 * 60.0)
                val kmPerHour = distanceToPreviousKilometers / timeTakenToMoveToPointInHours

                // check for outlier
                if (kmPerHour > expectedSpeedKMH) {
                    val nextToCurrent = next.metadata.coordinate?.distanceTo(item.metadata.coordinate)
                    val nextToPrevious = next.metadata.coordinate?.distanceTo(previous.metadata.coordinate)

                    // When the next point lies farther from the current one than from the previous
                    // one, the current point is the one dropped. Otherwise, including when
                    // coordinates are missing, the previous point is dropped.
                    if (nextToCurrent != null && nextToPrevious != null && nextToCurrent > nextToPrevious) {
                        // current is the outlier, remove it
                        goodCoordinates[item.id] = null
                    } else {
                        // previous is the outlier, remove it
                        goodCoordinates[previous.id] = null
                    }
                }
            }
        }

        return goodCoordinates.toMap()
    }
}
