/*
 * Splits time-sorted items into consecutive clusters whose double-page budgets add up to the count
 * the constraints require. Only cluster is callable from outside; merging, distribution and
 * reduction all change Cluster objects in place, so a merge's input and output lists share the
 * same instances. Every merge joins adjacent clusters and picks the closest pair by the weighted
 * distance model, so clusters stay contiguous in time. If the budget still does not match at the
 * end, one cluster holding every item replaces the result.
 */
package de.obberix.calvin.layout.distribution.internal

import de.obberix.calvin.data.MomentId
import de.obberix.calvin.internal.distancemetrics.WeightedDistanceModel
import de.obberix.calvin.layout.distribution.data.DistributionItem
import de.obberix.calvin.layout.distribution.internal.data.Cluster
import de.obberix.calvin.layout.distribution.internal.data.PageConstraintsExtended
import de.obberix.calvin.layout.distribution.internal.data.assignedDoublePages
import de.obberix.calvin.layout.distribution.internal.data.averageMediaItemsPerPage
import de.obberix.calvin.layout.distribution.internal.data.countOfDoublePages
import de.obberix.calvin.layout.distribution.internal.data.countOfPages
import de.obberix.calvin.layout.distribution.internal.data.density
import de.obberix.calvin.layout.distribution.internal.data.editablePages
import de.obberix.calvin.layout.distribution.internal.data.energy
import de.obberix.calvin.layout.distribution.internal.data.maxMediaItemsPerPage
import de.obberix.calvin.layout.distribution.internal.data.size
import de.obberix.calvin.layout.distribution.internal.data.timestamp
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min

/**
 * This class creates clusters of connected distribution items.
 *
 * The items are sorted by timestamp and media item id and first grouped by their moment.
 * Neighbouring clusters are then merged step by step while their distance does not exceed
 * the average distance between neighbouring clusters and more double pages are assigned than available.
 * Afterwards small clusters are merged, and surplus double pages are distributed to the dense clusters
 * or taken from the sparse ones.
 */
class DistributionItemClusterer(private val distanceModel: WeightedDistanceModel) {

    internal fun cluster(
        mediaItems: List<DistributionItem>,
        constraints: PageConstraintsExtended
    ): List<Cluster> {
        // Ties on timestamp are broken by media item id, so the order, and with it the clustering,
        // is deterministic.
        val sortedMediaItems = mediaItems
            .sortedWith(compareBy<DistributionItem> { it.timestamp }.thenBy { it.mediaItem.id })

        // few items: keep them all in a single cluster
        if (sortedMediaItems.size + 2 <= countOfPages(constraints)) {
            // Both flags are true because this cluster is both first and last; e.g. 10 pages and 8
            // items gives 8 + 2 <= 10, so no grouping happens.
            return listOf(Cluster(sortedMediaItems, 0, true, true))
        }

        // mutableMapOf keeps insertion order, so groups follow the sorted timestamps; a moment
        // whose items are split in time still forms one group.
        val momentGroups = sortedMediaItems
            .fold(mutableMapOf<MomentId, MutableList<DistributionItem>>()) { groups, item ->
                groups.getOrPut(item.momentId) { mutableListOf() }.apply { add(item) }
                groups
            }
            .values
        // Only the first group is flagged isFirst and only the last isLast; merge later moves
        // isLast onto the surviving cluster.
        var clusters = momentGroups
            .mapIndexed { index, clusterItems ->
                Cluster(clusterItems, isFirst = index == 0, isLast = index == momentGroups.size - 1)
            }

        // Each pass computes one average distance and merges under it; merge returns a shorter
        // list whenever it joins anything, so the loop ends after a pass with no merge.
        do {
            // merge if too many logical groups are formed
            val mergeMemory = clusters
            if (assignedDoublePages(clusters, constraints) > countOfDoublePages(constraints)) {
                val averageDistanceBetweenItems = averageDistanceBetweenItems(clusters)
                // The predicate rechecks the page budget against the current list, so merging
                // stops as soon as the budget fits, even if close pairs remain.
                clusters = clusters.merge { a, b, clusters ->
                    distance(a.mediaItems.last(), b.mediaItems.first()) <= averageDistanceBetweenItems
                            && assignedDoublePages(clusters, constraints) > countOfDoublePages(constraints)
                }
            }
            if (mergeMemory == clusters) break
        } while (mergeMemory != clusters)

        // merge small groups
        clusters = clusters.merge { a, b, _ -> min(a.size, b.size) < averageMediaItemsPerPage(constraints) }

        // merge to reach countOfDoublePages limit
        if (clusters.size > countOfDoublePages(constraints)) {
            // Merges the closest neighbours regardless of distance until there are no more
            // clusters than double pages.
            clusters = clusters.merge { _, _, clusters -> clusters.size > countOfDoublePages(constraints) }
        }

        // Distribution runs first and reduction measures the remaining difference afterwards, so
        // swapping these calls changes the result.
        clusters.distributeExtraPages(constraints)
        clusters.reduceExtraPages(constraints)

        // safety net
        if (assignedDoublePages(clusters, constraints) != countOfDoublePages(constraints)) {
            // The extra pages close the gap to the required count; e.g. 12 required and 9 assigned
            // gives 3 extra.
            val cachedCluster = Cluster(sortedMediaItems, isFirst = true, isLast = true)
            val assignedPages = assignedDoublePages(cachedCluster, constraints)
            cachedCluster.extraDoublePages = countOfDoublePages(constraints) - assignedPages
            clusters = listOf(cachedCluster)
        }

        return clusters
    }

    /**
     * Merge thresholds and pair choice both use this energy between the boundary items of two
     * clusters.
     */
    private fun distance(item1: DistributionItem, item2: DistributionItem) =
        item1.energy(distanceModel, item2)

    /**
     * The right cluster's items are appended to the left, the left takes over isLast and the right
     * is removed. The predicate always sees the current list, so conditions on its size or page
     * count update after every merge.
     */
    private fun List<Cluster>.merge(mayBeMergedFun: (Cluster, Cluster, List<Cluster>) -> Boolean): List<Cluster> {
        val updatedClusters = toMutableList()
        var neighbours = findMergeableNeighbours(updatedClusters, mayBeMergedFun)
        while (neighbours != null) {
            val a = neighbours.first
            val b = neighbours.second
            a.mediaItems = a.mediaItems + b.mediaItems
            a.isLast = b.isLast
            updatedClusters.remove(b)
            neighbours = findMergeableNeighbours(updatedClusters, mayBeMergedFun)
        }
        return updatedClusters
    }

    /**
     * One extra double page per missing page goes to the densest cluster that can still grow;
     * stops early when none qualifies, and does nothing when the clusters already claim too many.
     */
    private fun List<Cluster>.distributeExtraPages(constraints: PageConstraintsExtended) {
        val doublePageDifference = countOfDoublePages(constraints) - assignedDoublePages(this, constraints)
        (0 until doublePageDifference).forEach { _ ->
            findClusterWithHighDensity(this, constraints)?.apply { extraDoublePages++ } ?: return
        }
    }

    /**
     * Removes one extra double page per unit of absolute mismatch from the sparsest cluster that
     * allows it, stopping when no cluster qualifies.
     */
    private fun List<Cluster>.reduceExtraPages(constraints: PageConstraintsExtended) {
        val doublePageDifference =
            abs(assignedDoublePages(this, constraints) - countOfDoublePages(constraints))
        (0 until doublePageDifference).forEach { _ ->
            findClusterWithLowDensity(this, constraints)?.apply { extraDoublePages-- } ?: return
        }
    }

    private fun averageDistanceBetweenItems(clusters: List<Cluster>): Double {
        return clusters
            .zipWithNext { clusterA, clusterB ->
                clusterA.mediaItems.last().energy(distanceModel, clusterB.mediaItems.first())
            }
            .average()
    }

    /**
     * On equal distances the earliest pair wins, since minByOrNull keeps the first minimum; null
     * means the predicate accepted no pair.
     */
    private fun findMergeableNeighbours(
        clusters: List<Cluster>,
        mayBeMergedFun: (Cluster, Cluster, List<Cluster>) -> Boolean
    ): Pair<Cluster, Cluster>? {
        return clusters
            .zipWithNext()
            .mapNotNull { (clusterA, clusterB) ->
                val clusterDistance = distance(clusterA.mediaItems.last(), clusterB.mediaItems.first())
                if (mayBeMergedFun(clusterA, clusterB, clusters)) Pair(clusterA, clusterB) to clusterDistance else null
            }
            .minByOrNull { (_, distance) -> distance }?.first
    }

    private fun findClusterWithHighDensity(clusters: List<Cluster>, constraints: PageConstraintsExtended) =
        clusters
            .filter { it.canAddDoublePage(constraints) }
            .maxByOrNull { it.density(constraints) }

    private fun findClusterWithLowDensity(clusters: List<Cluster>, constraints: PageConstraintsExtended) =
        clusters
            .filter { it.canReduceDoublePages(constraints) }
            .minByOrNull { it.density(constraints) }

    /**
     * A cluster may gain a double page only while it has at least two more items than editable
     * pages; e.g. 6 editable pages need 8 items.
     */
    private fun Cluster.canAddDoublePage(constraints: PageConstraintsExtended) =
        this.size >= (editablePages(this, constraints) + 2)

    private fun Cluster.canReduceDoublePages(constraints: PageConstraintsExtended): Boolean {
        val assignedPages = assignedDoublePages(this, constraints)
        // Average items per page if one double page, two pages, were removed; e.g. 9 items over 6
        // editable pages gives ceil(9 / 4) = 3.
        val averageItemsPerPage = ceil(this.size / (editablePages(this, constraints).toDouble() - 2))
        return (assignedPages > 1 && averageItemsPerPage <= maxMediaItemsPerPage(constraints))
    }
}
