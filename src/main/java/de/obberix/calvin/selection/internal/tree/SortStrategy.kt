/*
 * Turns the sort-strategy enums into comparators over clustered media items and tree nodes, each
 * putting the larger value first by comparing o2 against o1. Node comparators cast every leaf to
 * ClusteredMediaItem, so a node holding another leaf type throws ClassCastException.
 */
@file:JvmName("SortStrategyNodeKt")

package de.obberix.calvin.selection.internal.tree

import de.obberix.calvin.selection.internal.data.ClusteredMediaItem
import de.obberix.calvin.selection.internal.score
import kotlin.comparisons.compareValues

fun compareByScore() = Comparator<ClusteredMediaItem> { o1, o2 -> o2.value.score().compareTo(o1.value.score()) }

fun <E> compareByMediaSize() = Comparator<Node<E>> { o1, o2 -> o2.leafs.size.compareTo(o1.leafs.size) }

/**
 * A node without leaves has a null maximum, which compareValues ranks lowest, so such nodes sort
 * last.
 */
fun <E> compareByMaxMediaScore() = Comparator<Node<E>> { o1, o2 -> compareValues(o2.leafs.map { it as ClusteredMediaItem }.maxByOrNull { it.value.score() }?.value?.score(), o1.leafs.map { it as ClusteredMediaItem }.maxByOrNull { it.value.score() }?.value?.score()) }

/**
 * Elvis binds tighter than &&, so both values must be present and above 0.7; a missing value makes
 * the item not interesting.
 */
private fun ClusteredMediaItem.isInteresting() = this.value.visionAttributes?.aestheticsAttributes?.interestingContent?.let { it > .7 } ?: false && this.value.visionAttributes?.aestheticsScore?.let { it.toFloat() > .7 } ?: false

fun <E> compareByInterestContent() = Comparator<Node<E>> { o1, o2 -> o2.leafs.count { (it as ClusteredMediaItem).isInteresting() }.compareTo(o1.leafs.count { (it as ClusteredMediaItem).isInteresting() }) }

/**
 * Span from the earliest to the latest timestamp; first() and last() throw on an empty list, but
 * groupBy never yields empty groups.
 */
private fun List<ClusteredMediaItem>.timePeriod(): Long {
    val sortedByTimestamp = this.sortedBy { it.value.metadata.timestamp }
    return sortedByTimestamp.last().value.metadata.timestamp - sortedByTimestamp.first().value.metadata.timestamp
}

/**
 * Items without a seriesId are ignored; a series with timestamps 0 and 250 counts, one with 0 and
 * 150 does not.
 */
fun <E> compareByNearDuplicateSize() = Comparator<Node<E>> { o1, o2 ->
    val o11 = o1.leafs.map { it as ClusteredMediaItem }.filter { it.seriesId != null }
    val mapped1 = o11.groupBy { it.seriesId }.values.count { x -> x.timePeriod() > 200 }

    val o12 = o2.leafs.map { it as ClusteredMediaItem }.filter { it.seriesId != null }
    val mapped2 = o12.groupBy { it.seriesId }.values.count { x -> x.timePeriod() > 200 }

    mapped2.compareTo(mapped1)
}

@Suppress("UNCHECKED_CAST")
fun <E> SortStrategyNode.toComparator(): Comparator<Node<E>> {
    return when (this) {
        SortStrategyNode.COMPARE_BY_INTEREST_CONTANT_DESC -> {
            compareByInterestContent();
        }
        SortStrategyNode.COMPARE_BY_PRIMARY_SIZE_DESC -> {
            compareByMediaSize();

        }
        SortStrategyNode.COMPARE_BY_NEAR_DUPLICATES_AND_INTEREST_CONTENT_DESC -> {
            // Nodes with equal near-duplicate counts are then ordered by their count of
            // interesting items.
            compareByNearDuplicateSize<E>().then(compareByInterestContent())
        }
        SortStrategyNode.COMPARE_BY_MAX_MEDIA_SCORE -> {
            compareByMaxMediaScore();
        }
    }
}

fun SortStrategyLeaf.toComparator(): Comparator<ClusteredMediaItem> {
    return when (this) {
        SortStrategyLeaf.COMPARE_BY_MEDIA_SCORE_DESC -> compareByScore()
    }
}
