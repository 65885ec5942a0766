/*
 * Enriches media items with clustering results before smart selection. Each item is wrapped in a
 * mutable holder, goes through moment clustering, scene detection, series detection and
 * representative marking in that order, and is then frozen into a ClusteredMediaItem. The steps
 * share state only through the holders' fields. Moments must come before scenes, because the scene
 * detector asserts a non-null moment id.
 */
package de.obberix.calvin.selection.internal

import de.obberix.calvin.clustering.MomentClusterer
import de.obberix.calvin.data.MediaId
import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.MomentId
import de.obberix.calvin.data.SceneId
import de.obberix.calvin.data.SeriesId
import de.obberix.calvin.selection.internal.data.ClusteredMediaItem
import de.obberix.calvin.vision.similarity.SceneDetector
import de.obberix.calvin.vision.similarity.SeriesDetector

internal object SmartSelectionPreprocessor {
    fun process(mediaItems: List<MediaItem>): List<ClusteredMediaItem> =
        mediaItems
            .map { it.toMutableClusteredMediaItem() }
            .apply { applyMomentIds() }
            .apply { applySceneIds() }
            .apply { applySeriesIds() }
            .apply { applyRepresentsSeries() }
            .map { it.toClusteredMediaItem() }

    /**
     * Within each non-null series, only the top score keeps true and the rest get false; items
     * with no series keep the default true. Scores 0.9, 0.4, 0.7 give true, false, false, and the
     * stable sort lets the earlier item win a tie.
     */
    private fun List<MutableClusteredMediaItem>.applyRepresentsSeries() {
        this.groupBy { it.seriesId }
            .forEach { (seriesId, mediaItems) ->
                seriesId?.let {
                    // The highest-scored item of each series represents it
                    mediaItems
                        .sortedByDescending { it.value.score() }
                        .forEachIndexed { index, mediaItem ->
                            mediaItem.representsSeries = index == 0
                        }
                }
            }
    }

    private fun List<MutableClusteredMediaItem>.applySeriesIds() {
        SeriesDetector<MutableClusteredMediaItem>(
            idProvider = { it.value.id },
            timestampProvider = { it.value.metadata.timestamp },
            featurePrintProvider = { it.value.visionAttributes?.featurePrint },
        )
            .process(this)
            .forEach { series ->
                series.values.forEach { clusteredMediaItem ->
                    clusteredMediaItem.seriesId = series.id
                }
            }
    }

    private fun List<MutableClusteredMediaItem>.applyMomentIds() {
        val moments =
            MomentClusterer()
                .cluster(this.map { it.value })

        // If a media id appears in two moments, toMap keeps the pair seen last.
        val mediaItemMomentMap: Map<MediaId, MomentId> =
            moments.flatMap { moment ->
                moment.mediaItems.map {
                    it.id to moment.id
                }
            }.toMap()

        // Items that no moment contains get a null momentId here.
        this.forEach {
            it.momentId = mediaItemMomentMap[it.value.id]
        }
    }

    private fun List<MutableClusteredMediaItem>.applySceneIds() {
        SceneDetector<MutableClusteredMediaItem>(
            idProvider = { it.value.id },
            timestampProvider = { it.value.metadata.timestamp },
            momentIdProvider = { it.momentId!! },
            featurePrintProvider = { it.value.visionAttributes?.featurePrint },
        )
            .process(this)
            .forEach { scene ->
                scene.values.forEach { clusteredMediaItem ->
                    clusteredMediaItem.sceneId = scene.id
                }
            }
    }

    private fun MediaItem.toMutableClusteredMediaItem(): MutableClusteredMediaItem = MutableClusteredMediaItem(value = this)

    private fun MutableClusteredMediaItem.toClusteredMediaItem() =
        value
            .let {
                // Moment and scene ids are required here, so an item missed by either step makes
                // process throw IllegalStateException.
                ClusteredMediaItem(
                    value = it,
                    momentId = checkNotNull(momentId),
                    sceneId = checkNotNull(sceneId),
                    seriesId = seriesId,
                    representsSeries = representsSeries,
                )
            }

    private data class MutableClusteredMediaItem(
        val value: MediaItem,
        var momentId: MomentId? = null,
        var sceneId: SceneId? = null,
        var seriesId: SeriesId? = null,
        var representsSeries: Boolean = true,
    )
}
