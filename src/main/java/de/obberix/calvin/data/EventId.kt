/*
 * Wraps a non-blank string identifier that sorts by plain string comparison, and can also be
 * derived from a list of media ids.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze
import de.obberix.calvin.internal.generateId

data class EventId(val value: String) : Comparable<EventId> {
	init {
		require(value.isNotBlank()) { "Requires a non blank String as identifier" }
		freeze()
	}
	companion object {
		fun from(mediaIds: List<MediaId>): EventId =
			EventId(generateId(mediaIds))

	}

	override fun compareTo(other: EventId): Int {
		return value.compareTo(other.value)
	}

}
