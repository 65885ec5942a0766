/*
 * Pairs a label string with a confidence that must lie within 0.0..1.0 inclusive.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

data class Label(val label: String, val confidence: Float) {

	init {
		require(0.0 <= confidence && confidence <= 1.0) {
			"AestheticsScore must be in 0.0..1.0 but was $confidence."
		}
		freeze()

	}

	private companion object
}
