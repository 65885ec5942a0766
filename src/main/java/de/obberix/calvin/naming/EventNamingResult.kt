package de.obberix.calvin.naming

/**
 * The name found for an event. [result] is null when no place could be found; [fallback] tells
 * that the name is a broader area than the event's town (or none at all), so it should not be
 * kept as the event's final name.
 */
data class EventNamingResult(
    val result: String?,
    val source: Source,
    val fallback: Boolean,
) {
    enum class Source {
        /** The offline world database. */
        LOCAL,
        /** No geocoder gave a place (no location, or the lookup failed). */
        NONE,
    }
}
