package de.obberix.calvin.layout.distribution.internal.data

import de.obberix.calvin.internal.distancemetrics.WeightedDistanceModel
import de.obberix.calvin.layout.distribution.data.DistributionItem
import kotlin.math.ceil
import kotlin.math.max

/**
 * Connected media items that are laid out on consecutive double pages. The first cluster of the
 * book starts with the single right page, the last ends with the single left page.
 * [extraDoublePages] are double pages given to (or, when negative, taken from) the cluster beyond
 * those its items need at the average page density.
 */
data class Cluster(
    var mediaItems: List<DistributionItem>,
    var extraDoublePages: Int = 0,
    var isFirst: Boolean = false,
    var isLast: Boolean = false
)

val Cluster.size: Int
    get() = mediaItems.size

val DistributionItem.timestamp: Long
    get() = mediaItem.metadata.timestamp

/** Distance of two media items in time and place, between 0 (same moment) and 1. */
fun DistributionItem.energy(distanceModel: WeightedDistanceModel, other: DistributionItem): Double =
    distanceModel.distanceBetween(mediaItem, other.mediaItem)

@JvmName("energyOf")
fun energy(item: DistributionItem, distanceModel: WeightedDistanceModel, other: DistributionItem): Double =
    item.energy(distanceModel, other)

/**
 * Double pages of the cluster: as many as its items fill at the average page density (at least
 * one), plus its extra double pages.
 */
fun assignedDoublePages(cluster: Cluster, constraints: PageConstraintsExtended): Int {
    val pagesNeeded = ceil(cluster.size / averageMediaItemsPerPage(constraints)).toInt()
    val singlePages = (if (cluster.isFirst) 1 else 0) + (if (cluster.isLast) 1 else 0)
    val doublePages = max(1, ceil((pagesNeeded + singlePages) / 2.0).toInt())
    return doublePages + cluster.extraDoublePages
}

@JvmName("assignedDoublePagesOf")
fun Cluster.assignedDoublePages(constraints: PageConstraintsExtended): Int = assignedDoublePages(this, constraints)

fun assignedDoublePages(clusters: List<Cluster>, constraints: PageConstraintsExtended): Int =
    clusters.sumOf { assignedDoublePages(it, constraints) }

/** Pages that take media items: the opening and closing double pages have only one. */
fun editablePages(cluster: Cluster, constraints: PageConstraintsExtended): Int =
    2 * assignedDoublePages(cluster, constraints) - (if (cluster.isFirst) 1 else 0) - (if (cluster.isLast) 1 else 0)

@JvmName("editablePagesOf")
fun Cluster.editablePages(constraints: PageConstraintsExtended): Int = editablePages(this, constraints)

/** Media items per editable page. */
fun Cluster.density(constraints: PageConstraintsExtended): Double =
    size.toDouble() / editablePages(constraints)

/** Media items on one page, or on one double page, when they are spread evenly. */
fun Cluster.averageMediaOnPage(constraints: PageConstraintsExtended, doublePage: Boolean): Double =
    density(constraints) * (if (doublePage) 2 else 1)

/**
 * Whether the items from [start] to [end] fill a double page: the cluster's first items of the book
 * go on the single opening page, its last items on the single closing page.
 */
fun isDoublePage(cluster: Cluster, start: Int, end: Int): Boolean =
    !((cluster.isFirst && start == 0) || (cluster.isLast && end == cluster.size))
