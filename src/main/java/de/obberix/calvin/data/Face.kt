/*
 * Holds one detected face's bounding box, smiling and eye-open probabilities, eulerY angle and
 * three quality scores.
 */
package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

data class Face(
	val boundingBox: Rect,
	val smilingProbability: Float,
	val leftEyeOpenProbability: Float,
	val rightEyeOpenProbability: Float,
	val eulerY: Float,
	val positionQuality: Float,
	val sizeQuality: Float,
	val captureQuality: Float
) {

	init {
		freeze()
	}

	companion object {
		/**
		 * The eulerY ranges are asymmetric: the left-eye range reaches down to -90, and the
		 * right-eye range mirrors it up to +90.
		 */
		@Suppress("MagicNumber")
		val EULER_RANGE_LEFT_EYE: ClosedFloatingPointRange<Float> = -90f..36f

		@Suppress("MagicNumber")
		val EULER_RANGE_RIGHT_EYE: ClosedFloatingPointRange<Float> = -36f..90f

		@Suppress("MagicNumber")
		private val EULER_RANGE_MOUTH: ClosedFloatingPointRange<Float> = -30f..30f
	}
}
