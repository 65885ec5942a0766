package com.example.layoutalgorithm.instruction

/**
 * A rectangle by its edges (left, top, right, bottom), as the layouts place pictures and pages.
 */
class RectF(
    var left: Float = 0f,
    var top: Float = 0f,
    var right: Float = 0f,
    var bottom: Float = 0f,
) {
    fun width(): Float = right - left

    fun height(): Float = bottom - top

    /** Landscape when wider than high, portrait when higher than wide, else square. */
    val orientation: Orientation
        get() = when {
            width() > height() -> Orientation.LANDSCAPE
            height() > width() -> Orientation.PORTRAIT
            else -> Orientation.SQUARE
        }

    override fun toString(): String = "RectF($left, $top, $right, $bottom)"
}
