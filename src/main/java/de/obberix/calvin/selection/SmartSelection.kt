package de.obberix.calvin.selection

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.internal.freeze
import de.obberix.calvin.selection.internal.MediaRanking
import de.obberix.calvin.selection.internal.SmartSelectionPreprocessor
import de.obberix.calvin.selection.internal.data.ClusteredMediaItem
import de.obberix.calvin.selection.internal.isPrimaryMediaItem

/**
 * Class for computing an ascending order of [MediaItem]s.
 * Primarily made for rotating cover collages, this class arranges a list of [MediaItem] candidates according to what's attractive and interesting.
 *
 * 1. The candidates are preprocessed by [SmartSelectionPreprocessor].
 *
 * There are only 26 media slots on the cover.
 * To achieve variety we categorize the current media library into 5 sets
 *
 * 2. sort media into categories (1. Primary, 2. Secondary, 3. Other, 4. Low resolution, 5. Screenshots).
 *
 * Order for selection:
 *
 * 3. best photo of each scene
 * 4. remaining primary photos
 * 5. other media
 * 6. secondary media
 * 7. low resolution media
 * 8. screenshots
 */

class SmartSelection() {
    /**
     * SmartSelection holds no state, so one frozen instance can be reused for any number of
     * analyse calls.
     */
    init {
        freeze(this)
    }

    /**
     * Computes recommendations for the given [mediaItems]
     */
    fun analyse(mediaItems: List<MediaItem>): SmartSelectionResult {
        val candidates = SmartSelectionPreprocessor.process(mediaItems)
        val ranks = MediaRanking().rank(candidates)
        // Keyed by media id, so every candidate must have a distinct id. A duplicate id keeps only
        // the last rank, and getValue below throws for any candidate missing from the ranking.
        val rankedItems = ranks.associate { it.value.value.id to it.rank }

        // Values keep the preprocessed candidate order rather than rank order; callers read the
        // rank field to sort.
        val values = candidates.map { candidate ->
            candidate.toAnalysedValue(rank = rankedItems.getValue(candidate.value.id))
        }
        val recommendedCount = recommendedCount(candidates)

        return SmartSelectionResult(
            values = values,
            recommendedCount = recommendedCount,
        )
    }

    /**
     * Computes the recommended items count: the number of scenes with primary media,
     * at least 26 (or the number of candidates if smaller) and at most 375.
     */
    private fun recommendedCount(candidates: List<ClusteredMediaItem>): Int {
        // With fewer than 26 candidates the minimum shrinks to the candidate count, so an empty
        // list recommends 0.
        val minRecommendedValues = kotlin.math.min(26, candidates.size)
        val maxRecommendedValues = 15 * 25 // 25 Scenes & 15 Items per Scene.
        // Counts distinct scenes that hold at least one primary item, e.g. 40 such scenes and 100
        // candidates give 40, and 3 such scenes and 100 candidates give 26.
        val scenes = candidates.filter { it.value.isPrimaryMediaItem(it.representsSeries) }.groupBy { it.sceneId }
        return scenes.size.coerceIn(minRecommendedValues, maxRecommendedValues)
    }

    /**
     * Copies the clustering ids through unchanged; only the rank is new.
     */
    private fun ClusteredMediaItem.toAnalysedValue(rank: Int): AnalysedValue {
        return AnalysedValue(
            value = value,
            rank = rank,
            momentId = momentId,
            sceneId = sceneId,
            seriesId = seriesId,
            representsSeries = representsSeries
        )
    }

    companion object
}
