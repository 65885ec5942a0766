package de.obberix.calvin.vision.internal

import de.obberix.calvin.data.Face
import de.obberix.calvin.data.Rect
import kotlin.math.exp
import kotlin.math.pow

/**
 * Calculates the position quality of a face within the image.
 * Positions faces further away from the boundaries are considered better.
 *
 * @return A score between 0 and 1, where higher values indicate faces positioned closer to
 * the center of the image.
 */
internal fun calculatePositionQuality(boundingBox: Rect): Float =
    exp(-1_000.0 * ((minimumPaddingToBorder(boundingBox)).coerceAtMost(.1f) - 0.1f).pow(2))
        .toFloat()
        .coerceIn(0f..1f)

/**
 * Calculates the minimum padding between the face and the image edges.
 *
 * @return The normalized distance from the face boundaries to the nearest image edge.
 */
private fun minimumPaddingToBorder(rect: Rect) =
    minOf(rect.left, rect.top, 1 - rect.right, 1 - rect.bottom)


/**
 * Calculates the face size quality based on its normalized dimensions.
 * Faces with optimal sizes receive higher scores.
 *
 * @param size The normalized size of the face bounding box.
 * @return A score between 0 and 1, where faces with sizes in the optimal range (0.07 to 0.12)
 *   receive the highest scores.
 */
internal fun calculateFaceSizeQuality(size: Float, multiplier: Int): Float = with(size) {
    // The multiplier is applied after the band clamp and the result is clamped again, so a
    // multiplier of 2 turns 0.5 into 1.0 and a multiplier of 0 always gives 0.
    when {
        // Below 0.07 the score rises linearly, 0.05 gives 0.715 and 0.07 gives about 1.0.
        this < 0.07 -> (this * 14.3f).coerceIn(0f..1f)
        // Above 0.12 the score falls linearly, 0.3 gives 0.55, and sizes of about 0.67 or more
        // clamp to 0.
        this > 0.12 -> ((-1.5f * this) + 1.0f).coerceIn(0f..1f)
        else -> 1f
    }
}.let { (it * multiplier).coerceIn(0f..1f) }

/**
 * Calculates the probability that the eyes are open based on the classification
 * probabilities and head rotation of both eyes.
 *
 * The probability is derived from the following:
 * 1. Both eye probabilities and their rotation are within a valid range.
 *    The final probability is the average of both eyes.
 * 2. Only the right eye is valid.
 *    The right eye probability is used.
 * 3. Only the left eye is valid.
 *    The left eye probability is used.
 * 4. Both eyes are considered invalid.
 *    The probability is 0.
 *
 * @return The probability (between 0.0 and 1.0) that the eyes are open.
 */
internal fun calculateOpenEyesProbability(
    left: Float,
    right: Float,
    rotY: Float
) = when {
    (left > 0f).and(rotY in Face.EULER_RANGE_LEFT_EYE) &&
        (right > 0f) &&
        (rotY in Face.EULER_RANGE_RIGHT_EYE) -> (left + right) / 2f

    ((left > 0f).and(rotY in Face.EULER_RANGE_LEFT_EYE)).not() && (right > 0f) &&
        (rotY in Face.EULER_RANGE_RIGHT_EYE) -> right

    (left > 0f) && (rotY in Face.EULER_RANGE_LEFT_EYE) -> left

    else -> 0f
}

/**
 * Calculates the final quality score for a detected face by combining multiple metrics.
 *
 * The calculation considers three key aspects of face quality:
 * 1. **Face Size Quality** (higher weight: 1.2).
 *    Larger faces are generally more detailed and easier to analyze.
 * 2. **Eye State Quality** (moderate weight: 0.8).
 *    Takes into account face rotation and lighting conditions.
 * 3. **Position Quality** (minimal weight: 0.4).
 *    Prefers faces positioned closer to the center of the image.
 *
 * The final score is the weighted average of these metrics, normalized to a range of 0 to 1.
 *
 * @return A quality score between 0 and 1, where higher values indicate better overall quality.
 */
internal fun calculateFaceCaptureQuality(
    groupShotFactor: Float,
    positionQuality: Float,
    openEyesProbability: Float,
    faceSizeQuality: Float,
) =
    ((positionQuality * .4f) + (openEyesProbability * .8f) + (faceSizeQuality * 1.2f) + (groupShotFactor * .8f)) / 3.2f
