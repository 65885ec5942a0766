/*
 * Pairs a media id with its metadata and optional vision attributes, frozen at construction; the
 * factory checks the raw fields first and returns null on bad input instead of throwing.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

data class MediaItem(
    val id: MediaId,
    val metadata: MediaMetadata,
    val visionAttributes: VisionAttributes? = null
) {
    companion object {
        fun from(
            id: String,
            timestamp: Long,
            width: Int,
            height: Int,
            coordinate: Coordinate? = null,
            screenshot: Boolean = false,
            rating: Int = 0,
            favorite: Boolean = false,
        ): MediaItem? {
            // An empty id or a size below 1 yields null, so the size check in MediaMetadata never
            // throws here; negative timestamps are clamped to 0 below.
            if (id.isEmpty() || width < 1 || height < 1) {
                return null
            }
            val mediaId = MediaId(id)
            val validTimestamp = if (timestamp < 0) 0 else timestamp
            val metadata = MediaMetadata(width, height, validTimestamp, coordinate, screenshot, rating, favorite)
            return MediaItem(mediaId, metadata)
        }
    }

    init {
        freeze()
    }
}
