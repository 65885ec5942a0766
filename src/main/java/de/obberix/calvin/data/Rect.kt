package de.obberix.calvin.data

import de.obberix.calvin.internal.freeze

/**
 * A box given by its left/top corner and its size; face boxes are normalized to the image size
 * (0..1).
 */
data class Rect(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
) {
    init {
        freeze()
    }

    val right: Float get() = left + width

    val bottom: Float get() = top + height

    /** The area of the box: for a normalized box, the part of the image it covers. */
    val size: Float get() = width * height
}
