/*
 * Groups moments into an event. mediaItems is flattened once at construction, while centroid and
 * both date bounds are recomputed from it on every access.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.centroid
import de.obberix.calvin.internal.freeze

/**
 * An [Event] is a collection of [Moment]s and the media items composing them.
 */
data class Event(
    val id: EventId,
    val moments: List<Moment>,
) {
    val mediaItems: List<MediaItem> = moments.asSequence().flatMap { it.mediaItems }.toList()

    init {
        freeze()
    }

    val centroid: Coordinate?
        get() = moments.mapNotNull { it.centroid }.centroid()
    /**
     * Both bounds fall back to 0 when the event has no media items, for example when moments is
     * empty.
     */
    val startDate: Long
        get() = mediaItems.minOfOrNull { it.metadata.timestamp } ?: 0L
    val endDate: Long
        get() = mediaItems.maxOfOrNull { it.metadata.timestamp } ?: 0L

    companion object {
        fun from(moments: List<Moment>): Event = Event(id = EventId.from(moments.flatMap { it.mediaItems }.map { it.id }), moments = moments)
    }
}
