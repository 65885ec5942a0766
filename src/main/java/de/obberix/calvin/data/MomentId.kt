/*
 * Immutable, non-blank string identifier for a moment, built from media ids by generateId and
 * ordered by its string.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze
import de.obberix.calvin.internal.generateId

class MomentId(private val value: String) : Comparable<MomentId> {
    companion object {
        fun from(mediaIds: List<MediaId>) = MomentId(generateId(mediaIds))
    }

    init {
        require(value.isNotBlank()) { "Requires a non blank String as identifier" }
        freeze()
    }

    /**
     * Plain String comparison orders by character code, so it is case-sensitive, e.g. "B" sorts
     * before "a".
     */
    override fun compareTo(other: MomentId): Int {
        return this.value.compareTo(other.value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MomentId) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "MomentId(value=$value)"
    }


}
