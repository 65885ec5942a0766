package de.obberix.calvin.clustering

import de.obberix.calvin.data.Coordinate
import de.obberix.calvin.data.Event
import de.obberix.calvin.data.EventId
import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.Moment
import de.obberix.calvin.data.distanceTo
import de.obberix.calvin.data.hasGeoReference
import de.obberix.calvin.data.isAtHome
import de.obberix.calvin.internal.centroid
import de.obberix.calvin.internal.freeze
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration.Companion.hours
import de.obberix.calvin.clustering.internal.ActualTime
import de.obberix.calvin.internal.median

/**
 * A clustering algorithm that organizes media items into meaningful events based on temporal
 * and spatial patterns.
 *
 * The clusterer applies a sophisticated algorithm that considers:
 * - Temporal proximity between media items
 * - Geographic distance when GPS data is available
 * - Home location context
 *
 * The clustering process involves multiple phases:
 * 1. Day-based grouping
 * 2. Time-based clustering within days
 * 3. Weighted event formation
 * 4. Geographic merging of nearby events
 * 5. Sub-moment clustering within events
 */
class EventClusterer {

    /**
     * freeze() runs from the constructor, so every instance is frozen before cluster() can be
     * called.
     */
    init {
        freeze()
    }

    /**
     * Groups a list of media items into events using temporal and spatial clustering algorithms.
     *
     * The method processes media items through multiple clustering stages:
     * 1. Groups items by calendar day
     * 2. Further groups items within each day by timestamp proximity
     * 3. Applies weighted clustering considering time intervals and geographic distances
     * 4. Merges geographically close events
     * 5. Creates final cluster structure with sub-moments
     *
     * @param mediaItems The list of media items to be clustered into events
     * @param home Optional home location to improve clustering accuracy for local events
     * @return A list of [Event] objects, each representing a cluster of related media items,
     * or an empty list if the input list is empty
     */
    fun cluster(mediaItems: List<MediaItem>, home: Coordinate? = null): List<Event> {
        if (mediaItems.isEmpty()) {
            return emptyList()
        }
        // Items are grouped by day, then by time, into moments; clusteringWeighted needs at least
        // one moment, which holds here because the list is not empty.
        val moments = mediaItems.groupByDay().groupByTime()
        val events = clusteringWeighted(moments, home = home)
        return mergeClusterWithSameLocation(events, home)
            .map { event -> Event.from(MomentClusterer().cluster(event.mediaItems)) }
            .freeze()
    }

    /**
     * Performs weighted temporal clustering of moments into events using a sliding window approach.
     *
     * This method uses logarithmic time deltas between moments combined with geographic distances
     * to determine event boundaries. The clustering threshold is adjusted based on:
     * - Local time intervals between consecutive moments
     * - Geographic distances from home location
     *
     * @param moments The list of moments to cluster
     * @param window The sliding window size for analyzing context around each moment
     * @param k The baseline clustering threshold in log space
     * @param home Optional home location for distance-based clustering decisions
     * @return A list of events created from clustered moments
     */
    internal fun clusteringWeighted(
        moments: List<Moment>,
        window: Int = 10,
        k: Double = DEFAULT_K,
        home: Coordinate? = null,
    ): List<Event> {
        // logDeltas and timeDelta both hold one fewer entry than moments, so moments[idx + 1]
        // below is always in range.
        val logDeltas = getLogDeltas(moments)
        val timeDelta = getMeanTimeDeltas(moments)
        val clusters = mutableListOf<Event>()
        var event = Event(EVENT_ID_UNDEFINED, emptyList())
        val centroids = mutableListOf<Coordinate>()
        // A split after moment idx closes the event that ends at idx; the last moment is appended
        // after the loop.
        logDeltas.forEachIndexed { idx, delta ->
            event = event.copy(moments = event.moments + moments[idx])
            // Centroids gather only while the current event is open, so the centroid used is that
            // of the event so far.
            moments[idx].centroid?.let { centroids.add(it) }
            val centroid = centroids.centroid()

            val nextCentroid = moments[idx + 1].centroid
            val neighbours = -window..<window
            // The neighbour range is -window..window-1, but the divisor below counts 2 * window +
            // 1 slots, so with nothing missing the sum is divided by 21 for window = 10. Negative
            // deltas count as zero.
            val sum = neighbours.sumOf { i -> logDeltas.getOrNull(idx + i)?.coerceAtLeast(0.0) ?: 0.0 }
            val missing = neighbours.count { i -> logDeltas.getOrNull(idx + i) == null }
            val avg = 1 / (2 * window + 1.0 - missing) * sum

            // Without home or any location the baseline k is used, otherwise the threshold
            // is derived from the distance to home
            val weight: Double
            val base: Double
            // With no home, or with neither side located, the threshold is k plus the plain local
            // average, about 2.48 + avg for the default k.
            if ((centroid == null && nextCentroid == null) || home == null) {
                base = k
                weight = 1.0
            } else {
                val distanceToHome = centroid?.distanceTo(home)
                val nextDistanceToHome = nextCentroid?.distanceTo(home)
                val distance = when {
                    distanceToHome != null && nextDistanceToHome != null -> min(distanceToHome, nextDistanceToHome)
                    // When only one side is located, its distance to home is used only if the
                    // moments are under 24 hours apart; otherwise the distance is 0, which gives
                    // the tightest threshold.
                    timeDelta[idx] < 24.hours.inWholeMilliseconds -> distanceToHome ?: nextDistanceToHome ?: 0.0
                    else -> 0.0
                }
                // Example: distance 10 gives homeRadius = log2(100.01) ≈ 6.64, weight ≈ 0.66 and
                // base = max(1, ln 6.64) = 1.89. Distance 0 gives homeRadius 0.5, weight 0.5 and
                // base 1.
                val homeRadius = max(0.5, log2(distance * 10 + 0.01))
                weight = max(0.2, min(1.0, homeRadius / 10))
                base = max(1.0, ln(homeRadius))
            }
            val threshold = base + weight * avg
            // A gap of more than 48 hours always splits the event, whatever the threshold is.
            if (timeDelta[idx] > 48.hours.inWholeMilliseconds || delta >= threshold) {
                clusters.add(event)
                event = Event(EVENT_ID_UNDEFINED, emptyList())

                // clear center when splitt
                centroids.clear()
            }
        }
        // Appends the final moment, so every moment ends up in exactly one event.
        clusters.add(event.copy(moments = event.moments + moments[logDeltas.size]))
        return clusters
    }

    /**
     * Calculates logarithmic time deltas between consecutive moments, enhanced with geographic distance.
     *
     * This function computes the time difference between each pair of consecutive moments and applies
     * a logarithmic transformation to create a logarithmic scale. The time delta is enhanced by considering
     * the geographic distances to the most recent geo-referenced items, improving clustering accuracy
     * for events that span multiple locations.
     *
     * When a moment is more than 48 hours after the location anchor:
     * - The location anchor (geo location reference for distance calculation) is dropped as it is too far back
     * - The distance component of the delta is treated as zero, thus using only the logarithmic time difference
     *
     * The logarithmic scaling helps normalize the wide range of time intervals into a more manageable
     * scale for clustering decisions, ensuring that both very short (minutes) and very long (days)
     * intervals are properly represented in the clustering algorithm.
     *
     * @param list The list of moments to analyze
     * @return A list of logarithmic time deltas between consecutive moments (one fewer than input list)
     */
    private fun getLogDeltas(list: List<Moment>): List<Double> {
        val iterator = list.iterator()
        if (!iterator.hasNext()) return emptyList()
        val deltas = mutableListOf<Double>()
        var prev = iterator.next()
        var geoReference: Moment? = null

        while (iterator.hasNext()) {
            val next = iterator.next()
            val prevMeanTime = prev.requireMeanTime()
            val nextMeanTime = next.requireMeanTime()

            // The anchor moves to prev whenever prev is located; otherwise it is dropped once next
            // is more than 48 hours after it.
            when {
                prev.hasGeoReference() -> geoReference = prev
                geoReference != null && nextMeanTime - geoReference.requireMeanTime() > 48.hours.inWholeMilliseconds -> geoReference = null
            }
            // Converts milliseconds to whole seconds, then to minutes, then takes ln. A 60-minute
            // gap gives ln(60.01) ≈ 4.09. The 0.01 keeps identical times finite at about -4.6.
            val timeDiff = ln((nextMeanTime.convert(1000L) - prevMeanTime.convert(1000L)) / 60 + 0.01)
            val anchor = geoReference?.centroid
            val nextCentroid = next.centroid
            val geoDiff = if (anchor != null && nextCentroid != null) {
                // Example: a distance of 10 adds 2 * ln(10.01) ≈ 4.61. Distances under about 1 add
                // nothing because of the clamp at zero.
                max(0.0, 2 * ln(anchor.distanceTo(nextCentroid) + 0.01))
            } else {
                0.0
            }
            deltas.add(timeDiff + geoDiff)
            prev = next
        }

        return deltas
    }

    /**
     * Throws IllegalArgumentException if the moment has no mean time, so every moment passed to
     * clustering must carry one.
     */
    private fun Moment?.requireMeanTime(): Long = requireNotNull(this?.meanTime)

    private fun getMeanTimeDeltas(list: List<Moment>): List<Long> = buildList {
        val iterator = list.iterator()
        if (!iterator.hasNext()) return emptyList()
        var prev = iterator.next()

        while (iterator.hasNext()) {
            val next = iterator.next()
            val prevMeanTime = prev.requireMeanTime()
            val nextMeanTime = next.requireMeanTime()
            add(nextMeanTime - prevMeanTime)
            prev = next
        }
    }

    private fun Event.isAtLeast2DaysApart(previousEvent: Event): Boolean =
        (mediaItems.first().metadata.timestamp - previousEvent.mediaItems.last().metadata.timestamp) > 48.hours.inWholeMilliseconds

    private fun Event.isMergeableWith(previousEvent: Event, home: Coordinate?): Boolean {
        val prevCenter = previousEvent.centroid
        val nextCenter = centroid
        // time difference in days
        val timeDiff = (mediaItems.first().metadata.timestamp - previousEvent.mediaItems.last().metadata.timestamp) / 8.64E7
        return when {
            timeDiff > 12.0 -> false
            prevCenter != null && nextCenter != null -> {
                // An unknown distance to home, including when no home is given, counts as 100, so
                // the distance rule is applied.
                val distanceToHome = max(nextCenter.distanceTo(home) ?: 100.0, prevCenter.distanceTo(home) ?: 100.0)
                if (distanceToHome > 0.05) {
                    prevCenter.distanceTo(nextCenter) < getMergeThreshold(distanceToHome, timeDiff)
                } else {
                    // 3 hours
                    timeDiff < 0.125
                }
            }

            // 12 hours
            else -> timeDiff < 0.5
        }
    }

    /**
     * Example: distance to home 100 and timeDiff 1 give 0.8 * 100 / 3 - 0.02 ≈ 26.65. The result
     * is clamped to the range 0 to 2500.
     */
    private fun getMergeThreshold(distanceToHome: Double, timeDiff: Double): Double =
        (((if (distanceToHome <= 15) 0.2 else 0.8) * (distanceToHome / (1 + (2 * timeDiff)))) - (timeDiff / 50))
            .coerceIn(0.0, 2500.0)

    /**
     * Merges events that are geographically close to each other into larger, more meaningful events.
     *
     * This method applies spatial and temporal merging rules to consolidate events:
     * - Assigns index-based IDs to all input events
     * - Merges an event into the current one if it is mergeable with the last geo-referenced event
     * - Otherwise, unless the event is at home, looks back through the already merged events
     *   (until one is more than 2 days apart) for a merge target
     * - Uses distance-based logic to determine if events should be merged
     *
     * @param events The list of events to evaluate for merging
     * @param home Optional home location used for distance calculations
     * @return A list of merged events with consolidated media items and updated IDs
     */
    internal fun mergeClusterWithSameLocation(events: List<Event>, home: Coordinate?): List<Event> = when {
        events.isEmpty() -> events
        else -> {
            // IDs are reassigned by position, so addOrReplace can match an event by its id even
            // after its moments have grown.
            val events = events.mapIndexed { index, event -> event.copy(id = EventId(index.toString())) }
            val merged = mutableListOf<Event>()
            var event = events.first()
            var refLocationEvent = events.first()
            (1..<events.size).forEach { idx ->
                val next = events[idx]
                var replaced = false
                when {
                    // merge events with same location
                    next.isMergeableWith(refLocationEvent, home) -> {
                        event = event.copy(moments = event.moments + next.moments)
                        replaced = true
                    }

                    // merge events on the same day or one day later and same location
                    !next.isAtHome(home) -> {
                        // Only already merged events are searched, newest first, stopping at the
                        // first one more than 2 days before next.
                        val prevEvent = merged.asReversed().asSequence()
                            .takeWhile { previousEvent -> !next.isAtLeast2DaysApart(previousEvent) }
                            .firstOrNull { previousEvent -> next.isMergeableWith(previousEvent, home) }
                        if (prevEvent != null) {
                            // The current event is stored before it is replaced by the reopened
                            // earlier event; because the IDs match, the earlier entry is later
                            // overwritten in place.
                            merged.addOrReplace(event) { it.id == event.id }
                            event = prevEvent.copy(moments = prevEvent.moments + next.moments)
                            replaced = true
                        }
                    }
                }
                if (!replaced) {
                    merged.addOrReplace(event) { it.id == event.id }
                    event = next
                }
                if (next.hasGeoReference()) {
                    refLocationEvent = next
                }
            }
            // refLocationEvent always starts as the first event, so this holds unless that event
            // and every later located event are empty.
            if (refLocationEvent.mediaItems.isNotEmpty()) {
                merged.addOrReplace(event) { it.id == event.id }
            }
            merged
        }
    }

    companion object {

        private val DEFAULT_K = ln(12.0)
        private val EVENT_ID_UNDEFINED = EventId("UNDEFINED")
    }
}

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
