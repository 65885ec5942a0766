package de.obberix.calvin.selection.internal

import de.obberix.calvin.data.isLowRes
import de.obberix.calvin.selection.internal.data.ClusteredMediaItem
import de.obberix.calvin.selection.internal.tree.PhotoSelectionStrategy
import de.obberix.calvin.selection.internal.tree.pick
import de.obberix.calvin.selection.internal.tree.toComparator
import de.obberix.calvin.selection.internal.tree.toRootNode
import de.obberix.calvin.selection.ranking.RankedValue

/**
 * Algorithm.
 *
 * 1. Sort media by timestamp and id.
 * 2. Split off screenshots, low resolution, primary and secondary media.
 * 3. Select the best photo for each scene.
 * 4. Rank the scene representatives, then the remaining primary photos, by the [PhotoSelectionStrategy].
 * 5. Append the other groups and take the first n items.
 */
internal class MediaRanking(
   private val strategy: PhotoSelectionStrategy = PhotoSelectionStrategy(),
) {
   /**
    * Ranks start at 0 in the final pick order, and n caps how many items are returned.
    */
   fun rank(
      mediaItems: List<ClusteredMediaItem>,
      n: Int = mediaItems.size,
   ): List<RankedValue<ClusteredMediaItem>> {

      /** Handle simple cases */
      if (mediaItems.isEmpty() || n == 0) return emptyList()
      // This check only runs for a non-empty list and a nonzero n, so any n passes for an empty
      // input.
      require(n <= mediaItems.size) { "Can't request items above the given list size of `mediaItems`." }

      /** Get best photo from every scene if possible. */
      val series = mediaItems
         .sortedWith(compareBy<ClusteredMediaItem> { it.value.metadata.timestamp }.thenBy { it.value.id })
         .partition { it.value.metadata.screenshot }

      val (screenshots, series2) = series

      // The filters apply in order: screenshots first, then low resolution, then primary and
      // secondary. An item lands in the first group that matches.
      val lowResolution = series2.partition { it.value.isLowRes() }
      val (lowResolutionItems, series3) = lowResolution

      val primaries = series3.partition { it.value.isPrimaryMediaItem(it.representsSeries) }
      val (primaryItems, series4) = primaries

      val secondaries = series4.partition { it.value.isSecondaryMediaItem(it.representsSeries) }
      val (secondaryItems, series5) = secondaries

      // Whatever is left after the four splits is ranked as other media.
      val videos = series5
      val scenes = primaryItems.groupBy { it.sceneId }
      val representatives = scenes.values.map { photos ->
         photos
            .sortedWith(strategy.initialSortMedias.toComparator())
            .first()
      }

      val fromScenes = representatives.sortByStrategy(strategy)
      // Comparing by equality removes only the scene representatives, leaving each scene's other
      // primaries.
      val remaining = primaryItems
         .filter { it !in fromScenes }
         .sortByStrategy(strategy)

      /** Perform ranking strategy. */
      val picks = fromScenes
         .plus(remaining)
         .plus(videos.sortedBy { it.value.visionAttributes?.convenienceClassification?.confidence ?: 0f })
         .plus(secondaryItems.sortByStrategy(strategy))
         .plus(lowResolutionItems.sortByStrategy(strategy))
         .plus(screenshots.sortByStrategy(strategy))
         .take(n)

      return picks.mapIndexed { rank, value -> RankedValue(rank, value) }
   }

   private fun List<ClusteredMediaItem>.sortByStrategy(strategy: PhotoSelectionStrategy): List<ClusteredMediaItem> {
      val rootNode = this.toRootNode(strategy)
      val rankedItems = rootNode.pick(this.size)
      return rankedItems
   }
}
