package de.obberix.calvin.selection

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.MomentId
import de.obberix.calvin.data.SceneId
import de.obberix.calvin.data.SeriesId
import de.obberix.calvin.internal.freeze

/**
 *
 * @param momentId Index of the moment to which this media value was arranged.
 * @param sceneId Index of the scene to which this media value was arranged.
 * @param seriesId Index of the series to which this media value was arranged.
 * Null if this media is not part of a burst session.
 * @param representsSeries True if this media value represents the complete series.
 */
public data class AnalysedValue(
    val value: MediaItem,
    val rank: Int,
    private val momentId: MomentId,
    private val sceneId: SceneId,
    private val seriesId: SeriesId?,
    private val representsSeries: Boolean,
) {
    /**
     * Freezing right at construction keeps every AnalysedValue immutable, so the result's values
     * can be shared across threads without copying.
     */
    init {
        freeze(this)
    }
}
