package de.obberix.calvin.internal

import de.obberix.calvin.data.MediaId

/**
 * Sorting first makes the id independent of input order, so the same set of media always yields
 * the same hash.
 */
internal fun List<MediaId>.generateId(): String {
    return sorted().joinToString("") { it.value }.sha256.lowercase()
}

/** The call form the id classes use: `generateId(mediaIds)`. */
@JvmName("generateIdOf")
internal fun generateId(mediaIds: List<MediaId>): String = mediaIds.generateId()
