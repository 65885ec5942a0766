/*
 * Groups media items into a moment whose id, when built by from, is generated from the items' ids.
 * A representative time and location are recomputed from the items on every read, and equality
 * covers both the id and the item list.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.centroid
import de.obberix.calvin.internal.freeze
import de.obberix.calvin.internal.median

class Moment(
    val id: MomentId,
    val mediaItems: List<MediaItem>,
) {
    companion object {
        fun from(mediaItems: List<MediaItem>): Moment {
            val id = MomentId.from(mediaItems.map(MediaItem::id))
            return Moment(id, mediaItems)
        }
    }

    init {
        freeze()
    }

    /**
     * Returns the median timestamp of the images
     */
    val meanTime: Long get() {
        // This is the median of the timestamps, despite the property name; a null median falls
        // back to 0.
        return mediaItems.map { it.metadata.timestamp }.median() ?: 0
    }

    /**
     * Calculates the centroid of the geographical coordinates of the images that have one.
     */
    val centroid: Coordinate? get() = mediaItems.mapNotNull { it.metadata.coordinate }.centroid()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Moment) return false

        if (id != other.id) return false
        // List equality is order-sensitive, so the same items in another order make the moments
        // unequal.
        if (mediaItems != other.mediaItems) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + mediaItems.hashCode()
        return result
    }

    override fun toString(): String {
        return "Moment(id=$id, mediaItems=$mediaItems)"
    }


}
