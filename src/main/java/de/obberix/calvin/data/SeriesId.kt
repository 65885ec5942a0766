/*
 * Holds the non-blank string that identifies a series; two instances are equal, hash alike and
 * sort by that string only, and from passes a list of media ids to generateId to build one.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze
import de.obberix.calvin.internal.generateId

/**
 * Id for a [Series] element
 */
class SeriesId (internal val value: String) : Comparable<SeriesId> {
    init {
        require(value.isNotBlank()) { "Requires a non blank String as identifier" }
        freeze(this)
    }

    override fun compareTo(other: SeriesId): Int {
        // Orders by String.compareTo on the raw value, so "B" sorts before "a".
        return value.compareTo(other.value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SeriesId) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "SeriesId(value=$value)"
    }

    companion object {
        fun from(mediaIds: List<MediaId>) : SeriesId {
            return SeriesId(generateId(mediaIds))
        }
    }
}
