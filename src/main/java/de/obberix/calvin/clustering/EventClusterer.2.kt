package de.obberix.calvin.clustering

import de.obberix.calvin.clustering.internal.ActualTime
import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.Moment
import de.obberix.calvin.data.distanceTo
import de.obberix.calvin.internal.median
import kotlin.math.max

/**
 * Replaces only the first element matching the predicate; when nothing matches, the element is
 * appended at the end.
 */
fun <T> MutableList<T>.addOrReplace(element: T, predicate: (T) -> Boolean) {
    val index = indexOfFirst(predicate)
    if (index != -1) {
        this[index] = element
    } else {
        add(element)
    }
}

/**
 * Relies on the sort: the grouping lambda carries previousMediaItem across calls, so items must
 * arrive in timestamp order.
 */
fun List<MediaItem>.groupByDay(): Map<String, List<MediaItem>> {
    var previousMediaItem: MediaItem? = null
    return sortedBy { it.metadata.timestamp }
        .groupBy {
            val currentDate = ActualTime.timestampToDate(it.metadata.timestamp)
            val prev = previousMediaItem?.let { prevItem ->
                ActualTime.timestampToDate(prevItem.metadata.timestamp)
            } ?: currentDate
            // With no previous item this is 0, so the first item always satisfies isWeakGrouping
            // and opens its own day.
            val mostLikelyDate = previousMediaItem?.metadata?.timestamp ?: 0L
            val isSameDay = currentDate == prev
            val groupingWindowSize = 4 * 60 * 60 * 1000

            // items shortly after midnight stay with the previous day unless more than 4 hours have passed
            val isWeakGrouping = it.metadata.timestamp - groupingWindowSize >= mostLikelyDate
            val groupedDate = if (isSameDay || isWeakGrouping) {
                // Only items that get their own date advance the anchor, so a run of late-night
                // items is measured from the last item that started or kept a day.
                previousMediaItem = it
                currentDate
            } else {
                prev
            }
            groupedDate
        }
}

/**
 * Each day yields at least one Moment; the counters restart per day, so a day boundary always ends
 * a moment.
 */
fun Map<String, List<MediaItem>>.groupByTime(): List<Moment> {
    val momentList = mutableListOf<Moment>()
    for ((_, items) in this) {
        // Calculate stats used for thresholds
        val (minTimeGap, maxTimeGap, medianTimeGap) = calculateTimeGaps(items)
        val (minGeoGap, maxGeoGap, medianGeoGap) = calculateGeoGaps(items)

        // Define thresholds
        val timeGapThreshold = max((medianTimeGap + (maxTimeGap - minTimeGap)) * 0.5, 1.5 * 60) // must be more than 1.5 min apart
        val geoGapThreshold = (medianGeoGap + (maxGeoGap - minGeoGap)) * 0.5
        val geoVelocityThreshold = 70.0

        // Assumes every day holds at least one item; an empty list would throw here.
        var currentGroup: MutableList<MediaItem> = mutableListOf(items.first())
        var previousTimestamp: Long = currentGroup.first().metadata.timestamp.convert(1000)
        var previousLocation: Coordinate? = items.first().metadata.coordinate
        var previousLocationTimestamp: Long = items.first().metadata.timestamp.convert(1000)
        for (item in items.drop(1)) {
            val timeGap = item.metadata.timestamp.convert(1000) - previousTimestamp
            previousTimestamp = item.metadata.timestamp.convert(1000)

            var locationChange = 0.0 // the range between two locations
            var scaledLocationChangeVelocity =
                0.0 // distance traveled in respect to the time between two items. 0.01 is added to not divide by 0

            // if the coordinate is not null (not every image has one) we measure the distance between the current and previous coordinate
            item.metadata.coordinate?.let { currentLocation ->
                locationChange = currentLocation.distanceTo(previousLocation) ?: 0.0
                // Velocity is measured against the last item that had a coordinate, not just the
                // previous item, so items without location do not reset the baseline.
                scaledLocationChangeVelocity =
                    1000 * locationChange / (item.metadata.timestamp.convert(1000) - previousLocationTimestamp + 0.01)
                previousLocation = item.metadata.coordinate
                previousLocationTimestamp = item.metadata.timestamp.convert(1000)
            }

            // determine the group of consecutive images. The general idea: As long as the time between two consecutive images
            // is less than expected AND the location is also unchanged (or not known) then the images belong to the same group of consecutive images
            if (timeGap > 90 && (timeGap > timeGapThreshold || (locationChange > 5.0 && (locationChange > geoGapThreshold || scaledLocationChangeVelocity > geoVelocityThreshold)))) {
                momentList += Moment.from(currentGroup)
                currentGroup = mutableListOf()
            }
            currentGroup.add(item)
        }
        if (currentGroup.isNotEmpty()) {
            momentList += Moment.from(currentGroup)
        }
    }
    return momentList
}

// Helper functions for time gaps
private fun calculateTimeGaps(items: List<MediaItem>): Triple<Long, Long, Long> {
    val values = items.zipWithNext { previousItem, item ->
        item.metadata.timestamp - previousItem.metadata.timestamp
    }

    return Triple(
        values.minOrNull()?.convert(1000)?.toLong() ?: 0L,
        values.maxOrNull()?.convert(1000)?.toLong() ?: 0L,
        values.median()?.convert(1000)?.toLong() ?: 0L
    )
}

// Helper functions for location gaps
private fun calculateGeoGaps(items: List<MediaItem>): Triple<Double, Double, Double> {
    val gaps = items.zipWithNext { previousItem, item ->
        val coordinate1 = previousItem.metadata.coordinate
        val coordinate2 = item.metadata.coordinate
        // A missing coordinate on the earlier item counts as a gap of 0, which lowers the geo
        // threshold.
        coordinate1?.distanceTo(coordinate2) ?: 0.0
    }

    return Triple(
        gaps.minOrNull() ?: 0.0,
        gaps.maxOrNull() ?: 0.0,
        gaps.median() ?: 0.0
    )
}

/**
 * Integer division truncates toward zero.
 */
private fun Long.convert(divider: Long): Long = if (this != 0L) {
    this / divider
} else this
