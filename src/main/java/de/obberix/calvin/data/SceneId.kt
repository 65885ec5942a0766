/*
 * Wraps a non-blank string as the identifier of a scene; equality, hashing and ordering all follow
 * that string alone, and from derives the string from a list of media ids through generateId.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze
import de.obberix.calvin.internal.generateId

/**
 * Id for a [Scene] element
 */
class SceneId (internal val value: String): Comparable<SceneId> {
    init {
        // Blank input such as "" or "  " throws IllegalArgumentException.
        require(value.isNotBlank()) { "Requires a non blank String as identifier" }
        freeze(this)
    }

    override fun compareTo(other: SceneId): Int {
        return value.compareTo(other.value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SceneId) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "SceneId(value=$value)"
    }

    companion object {
        fun from(mediaIds: List<MediaId>) : SceneId {
            return SceneId(generateId(mediaIds))
        }
    }
}
