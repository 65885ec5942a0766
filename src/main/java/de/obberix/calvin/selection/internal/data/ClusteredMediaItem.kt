package de.obberix.calvin.selection.internal.data

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.MomentId
import de.obberix.calvin.data.SceneId
import de.obberix.calvin.data.SeriesId

/**
 * Media item which is already organized in a moment, a scene and belongs to a series.
 *
 * @property value source [MediaItem]
 * @property momentId id of the assigned moment
 * @property sceneId id of the assigned scene
 * @property seriesId if known id the assigned series
 * @property representsSeries indicates if media item is the representative of multiple images
 */
data class ClusteredMediaItem(
    val value: MediaItem,
    val momentId: MomentId,
    val sceneId: SceneId,
    val seriesId: SeriesId?,
    val representsSeries: Boolean
)
