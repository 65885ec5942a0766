/*
 * Ranks media items for use as a cover. Items pass through SmartSelectionPreprocessor and are
 * wrapped in CoverRankingItem, which carries the mutable labelScore and mediaRank fields.
 * applyMediaRanking and applyLabelScore fill these fields in, and they must run before the sort
 * because the comparator reads them. The sort order gives the final rank indices, and rank
 * truncates the result to the requested count.
 */
package de.obberix.calvin.selection.ranking

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.isLandscape
import de.obberix.calvin.data.isLowRes
import de.obberix.calvin.internal.freeze
import de.obberix.calvin.selection.internal.MediaRanking
import de.obberix.calvin.selection.internal.SmartSelectionPreprocessor
import de.obberix.calvin.selection.internal.UsefulLabel
import de.obberix.calvin.selection.internal.apriori.Apriori
import de.obberix.calvin.selection.internal.data.ClusteredMediaItem
import de.obberix.calvin.selection.internal.isPanorama
import de.obberix.calvin.selection.internal.isPrimaryMediaItem
import de.obberix.calvin.selection.internal.tree.PhotoSelectionStrategy
import de.obberix.calvin.selection.internal.tree.PickStrategy
import de.obberix.calvin.selection.internal.tree.SortStrategyLeaf
import de.obberix.calvin.selection.internal.tree.SortStrategyNode
import kotlin.math.max

/**
 * The [CoverRanking] can be used to find the N best Media Items for
 * using them as a cover, for example of an album.
 */
class CoverRanking {
    /**
     * This ranks the given [mediaItems] and returns the [count] best images for
     * usage as a cover.
     */
    fun rank(mediaItems: List<MediaItem>, count: Int): List<RankedValue<MediaItem>> {
        // A negative count fails before anything else, but an empty list returns empty before the
        // size check, so asking for 3 items from an empty list yields an empty list rather than an
        // exception.
        require(count >= 0) {"Requested element count $count is less than zero."}
        if (mediaItems.isEmpty() || count == 0) return emptyList()
        require(count <= mediaItems.size) {"Can't request items above the given list size of `mediaItems`."}
        return internalRank(mediaItems).take(count)
    }

    private fun internalRank(mediaItems: List<MediaItem>): List<RankedValue<MediaItem>> {
        // Ranking covers every preprocessed item, and rank only cuts the sorted result afterwards.
        val processed = SmartSelectionPreprocessor.process(mediaItems).map { CoverRankingItem(it) }

        // Apply media rank and label score
        applyMediaRanking(processed)
        applyLabelScore(processed)

        // Sorting puts labelScore 1 before 0, then rating 4 or more before lower (false sorts
        // before true), then non-low-res, then landscape, then non-panorama, and finally the
        // smaller mediaRank. For example, a low-res landscape photo rated 5 outranks a sharp photo
        // rated 3 when both have labelScore 0.
        val ranking = compareByDescending<CoverRankingItem> { it.labelScore }.thenBy { it.rating < 4 }
            .thenBy { it.lowRes }
            .thenByDescending { it.landscape }
            .thenBy { it.panorama }
            .thenBy { it.mediaRank }

        // Index 0 is the best cover, and indices follow the sorted order.
        return processed.sortedWith(ranking).mapIndexed { index, item -> RankedValue(index, item.mediaItem.value) }
    }

    private fun applyMediaRanking(items: List<CoverRankingItem>) {
        val ranker = MediaRanking(MEDIA_RANKING_STRATEGY)
        val ranking = ranker.rank(items.map { it.mediaItem })
        // The lookup is keyed by id, so getValue throws if MediaRanking returns no entry for an
        // item's id.
        val rankingByMediaItem = ranking.associate { it.value.value.id to it.rank }
        items.forEach { it.mediaRank = rankingByMediaItem.getValue(it.mediaItem.value.id) }
    }

    private fun findMinSupportForLabels(labels: List<List<String>>) : Float {
        val countMap = labels.flatten().groupBy { it }.values.map { it.size }
        // The result is the mean occurrence count per distinct label minus one, divided by the
        // number of label lists. For example, [[a,b],[a]] gives counts 2 and 1, so the mean is 1.5
        // and (1.5−1)/2 = 0.25. Any result below 0.1 is raised to 0.1.
        val avg = (countMap.average().toFloat() - 1) / labels.size
        return max(0.1f, avg)
    }

    private fun applyLabelScore(items: List<CoverRankingItem>) {
        // Only primary items that have at least one vision label take part in label scoring.
        val eligibleItems = items
            .filterNot { it.mediaItem.value.visionAttributes?.labels.isNullOrEmpty() }
            // Only use primary media items
            .filter { it.mediaItem.value.isPrimaryMediaItem(it.mediaItem.representsSeries) }

        // Each eligible item contributes one list, possibly empty, of labels with confidence above
        // 0.6 that are not blacklisted.
        val labels = eligibleItems.map {
            (it.mediaItem.value.visionAttributes?.labels ?: emptyList())
                .filter { label -> label.confidence > 0.6f }
                .filterNot { label -> label.label in LABEL_BLACKLIST }
                .map { it.label }
        }
        // When no item is eligible, every labelScore stays 0 and the label key drops out of the
        // ordering.
        if (labels.isEmpty()) return

        val minSupport = findMinSupportForLabels(labels)
        val apriori = Apriori<String>()
        val itemSets = apriori.findItemSets(labels, minSupport)

        val selectedItems = itemSets.map { itemSet ->
            eligibleItems.filter {
                // The match checks all of the item's labels, without the confidence or blacklist
                // filters, so the item only needs to contain every label of the set.
                val labels = it
                    .mediaItem.value.visionAttributes?.labels ?: emptyList()
                // Among matches, non-panorama landscape items win first, then higher
                // aestheticsScore, with null scores sorting last.
                labels.map { it.label }.containsAll(itemSet)
            }
            .sortedWith(
                compareByDescending<CoverRankingItem> { it.landscape && !it.panorama } // Landscape items that are not panoramas first
                    .thenByDescending { it.mediaItem.value.visionAttributes?.aestheticsScore }
            )
            .firstOrNull()
        }

        // Only the pick for the first item set gets a score, so at most one item is lifted to the
        // top of the sort.
        selectedItems.firstOrNull()?.labelScore = 1
    }

    private companion object {
        /**
         * Labels are compared as strings, so the enum entries are mapped to their label text.
         */
        private val LABEL_BLACKLIST = listOf(
            UsefulLabel.FACE,
            UsefulLabel.SMILE,
            UsefulLabel.EYES_OPEN,
            UsefulLabel.BLEEDED_FACE,
            UsefulLabel.JACKET,
            UsefulLabel.FUN,
            UsefulLabel.JEANS,
            UsefulLabel.EATING,
            UsefulLabel.MEAL,
            UsefulLabel.FAST_FOOD,
            UsefulLabel.FOOD,
            UsefulLabel.CHAIR,
            UsefulLabel.SITTING,
            UsefulLabel.SKY,
            UsefulLabel.VEHICLE,
            UsefulLabel.EYELASH,
            UsefulLabel.FLESH,
            UsefulLabel.MOUTH,
            UsefulLabel.PILLOW,
            UsefulLabel.SKIN,
            UsefulLabel.SLEEP,
            UsefulLabel.ROOM
        ).map { it.label }

        private val MEDIA_RANKING_STRATEGY = PhotoSelectionStrategy(
            SortStrategyNode.COMPARE_BY_PRIMARY_SIZE_DESC,
            SortStrategyNode.COMPARE_BY_PRIMARY_SIZE_DESC,
            SortStrategyNode.COMPARE_BY_PRIMARY_SIZE_DESC,
            SortStrategyNode.COMPARE_BY_PRIMARY_SIZE_DESC,
            SortStrategyLeaf.COMPARE_BY_MEDIA_SCORE_DESC,
            PickStrategy.PICK_BY_EQUAL_DISTRIBUTION,
            PickStrategy.PICK_BY_EQUAL_DISTRIBUTION,
            PickStrategy.PICK_BY_EQUAL_DISTRIBUTION,
            PickStrategy.PICK_BY_EQUAL_DISTRIBUTION
        )
    }

    /**
     * lowRes, landscape, panorama and rating are computed once, when the item is created from its
     * media item.
     */
    private data class CoverRankingItem(
        val mediaItem: ClusteredMediaItem,
        var labelScore: Int = 0,
        var mediaRank: Int = 0,
        val lowRes: Boolean = mediaItem.value.isLowRes,
        val landscape: Boolean = mediaItem.value.isLandscape,
        val panorama: Boolean = mediaItem.value.isPanorama(),
        val rating: Int = mediaItem.value.metadata.rating
    )

    init {
        freeze()
    }
}
