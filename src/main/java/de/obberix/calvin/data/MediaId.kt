package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

/**
 * Id of one media item (photo or video) as the app's photo source names it.
 */
data class MediaId(val value: String) : Comparable<MediaId> {
    init {
        require(value.isNotBlank()) { "Requires a non blank String as identifier" }
        freeze()
    }

    override fun compareTo(other: MediaId): Int {
        return value.compareTo(other.value)
    }
}
