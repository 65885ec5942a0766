/*
 * Groups items into series: candidate pairs come from the same or adjacent timestamp groups, pairs
 * with similar feature prints are kept, and each kept pair is merged under one id stored in
 * mutable ClusterItem wrappers. Items never in a similar pair keep a null id and are left out of
 * the result.
 */
package de.obberix.calvin.vision.similarity

import de.obberix.calvin.data.FeaturePrint
import de.obberix.calvin.data.MediaId
import de.obberix.calvin.data.SeriesId
import de.obberix.calvin.data.isSimilar
import de.obberix.calvin.internal.combinations

/**
 * Detects series (groups of similar images taken at about the same time).
 */
class SeriesDetector<T>(
    private val idProvider: (T) -> MediaId,
    private val timestampProvider: (T) -> Long,
    private val featurePrintProvider: (T) -> FeaturePrint?,
) {
    private data class ClusterItem<T>(val value: T, var seriesId: SeriesId? = null)

    fun process(items: List<T>): List<Series<T>> {
        // A series is a group of similar images that are neighbours in time
        if (items.isEmpty()) return listOf()
        /**
         * One item cannot form a pair.
         */
        if (items.size == 1) return listOf()

        val clusterItems = items.map { ClusterItem(it) }

        // Pair up items from neighbouring timestamp groups.

        val neighbours = generateNeighboursByTimestamp(clusterItems)
        val similarNeighBours = neighbours.filter { (a, b) -> isSimilar(a, b) }

        similarNeighBours.forEach { (member1, member2) ->
            val seriesId = member1.seriesId ?: member2.seriesId ?: generateSeriesId(member1, member2)
            val previousId = member2.seriesId
            member1.seriesId = seriesId
            member2.seriesId = seriesId
            // If member2 already belonged to a series, every item with that id moves to the chosen
            // id, merging the two series.
            if (previousId != null) clusterItems.filter { it.seriesId == previousId }.forEach { it.seriesId = seriesId }
        }

        return clusterItems.groupBy { it.seriesId }
            .mapNotNull { (id, members) -> id?.let { Series(id, members.map(ClusterItem<T>::value)) } }
    }

    private fun generateNeighboursByTimestamp(list: List<ClusterItem<T>>): List<Pair<ClusterItem<T>, ClusterItem<T>>> =
        list.sortedBy { timestampProvider(it.value) }
            .groupBy { timestampProvider(it.value) }
            .values
            .let { groups -> if (groups.size == 1) groups.toList() else groups.zipWithNext { current, next -> current + next } }
            .map { it.combinations(2).map { (a, b) -> a to b }.toList() }
            .flatten()

    private fun isSimilar(image: ClusterItem<T>, otherImage: ClusterItem<T>): Boolean =
        featurePrintProvider(image.value) isSimilar featurePrintProvider(otherImage.value)

    private fun generateSeriesId(image: ClusterItem<T>, otherImage: ClusterItem<T>) =
        SeriesId.from(listOf(idProvider(image.value), idProvider(otherImage.value)))
}
