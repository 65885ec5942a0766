package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

/**
 * Represents a snapshot at events that are regularly captured (birthdays, graduation, holiday events ,weddings) or daily moments (everyday people, places, food, pets)
 */
data class ConvenienceClassification(
    val confidence: Float,
) {
    init {
        // A confidence outside 0..1, or NaN, throws IllegalArgumentException.
        require(confidence in 0f..1f) { "Confidence must be in 0.0..1.0 but was $confidence." }
        freeze()
    }

    companion object
}
