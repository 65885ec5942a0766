/*
 * Geometry helpers for fitting one size inside another and for bounding transformed rectangles.
 * The fit functions take the smaller of the two axis ratios, so both sides stay within the target.
 * Corner mapping feeds boundingBox to get the axis-aligned extent of a rect after a matrix
 * transform.
 */
package de.brilaro.cewe.grendelppm.util

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.android_native.vut_jni.vec4d
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Example: fitting 400x200 into 100x100 gives min(0.25, 0.5), which is 0.25.
 */
internal fun scaleOfFitInside(
        srcWidth: Number,
        srcHeight: Number,
        targetWidth: Number,
        targetHeight: Number
): Double = min(targetWidth.toDouble() / srcWidth.toDouble(), targetHeight.toDouble() / srcHeight.toDouble())

internal fun bmpSizeOfFitInside(
        srcWidth: Number,
        srcHeight: Number,
        targetWidth: Number,
        targetHeight: Number
): vec2i {
    val scale = scaleOfFitInside(srcWidth, srcHeight, targetWidth, targetHeight)
    // Each side is rounded, then clamped to at least 1. For 1000x4 into 100x100 the scale is 0.1,
    // so the height 0.4 rounds to 0 and is clamped, giving 100x1.
    return vec2i(
            (srcWidth.toDouble() * scale).roundToInt().coerceAtLeast(1),
            (srcHeight.toDouble() * scale).roundToInt().coerceAtLeast(1)
    )
}

private fun mat3d.mapPoints(points: Iterable<vec2d>): List<vec2d> = points.map { this.times(it) }

private fun vec4d.rectPoints(): List<vec2d> = listOf(
        vec2d(left, top),
        vec2d(right, top),
        vec2d(left, bottom),
        vec2d(right, bottom)
)

internal fun mat3d.mapRectCorners(rect: vec4d): List<vec2d> = mapPoints(rect.rectPoints())

/**
 * Each point becomes an xyxy vec4d and the values are merged pairwise with minmax. An empty input
 * gives a default vec4d.
 */
internal fun Iterable<vec2d>.boundingBox() = this.map(vec2d::xyxy)
        .reduceOrNull(vec4d::minmax)
        ?: vec4d()
