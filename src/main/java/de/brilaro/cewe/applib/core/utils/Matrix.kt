package de.brilaro.cewe.applib.core.utils

import android.graphics.Matrix
import android.graphics.RectF

import de.brilaro.cewe.applib.core.utils.graphics.UtilRect
import de.brilaro.core.math.UtilMath

val Matrix.rotationRadian: Float
    get() {
        // Maps the vector (100, 0) as a point pair so translation cancels out in the difference;
        // only rotation and scale remain.
        val testVec = floatArrayOf(100f, 0f, 0f, 0f)
        this.mapPoints(testVec)
        val dx = testVec[0] - testVec[2]
        val dy = testVec[1] - testVec[3]
        // atan2 keeps the quadrant, so the result is in -π..π; for a 90° rotation the point maps
        // to (0, 100), giving π/2.
        return Math.atan2(dy.toDouble(), dx.toDouble()).toFloat()
    }

val Matrix.rotationDegree: Float
    get() {
        return Math.toDegrees(rotationRadian.toDouble()).toFloat()
    }

/**
 * Function form of [rotationDegree], as the editor's callers name it.
 */
@JvmName("rotationDegreeOf")
fun getRotationDegree(matrix: Matrix): Float = matrix.rotationDegree

/**
 * If this matrix is singular, invert() fails and the returned matrix stays identity.
 */
fun Matrix.inverse(): Matrix {
    val inverted = Matrix()
    this.invert(inverted)
    return inverted
}

/**
 * Leaves this matrix unchanged when the argument cannot be inverted.
 */
fun Matrix.setInverseOf(matrix: Matrix) {
    matrix.invert(this)
}

/**
 * mapVectors ignores translation, so only rotation, scale and skew apply.
 */
fun Matrix.mappedVector(dx: Float, dy: Float): FloatArray {
    val vector = floatArrayOf(dx, dy)
    this.mapVectors(vector)
    return vector
}

/**
 * Returns a new array that has the mapped point from the specified coordinates.
 */
fun Matrix.mappedPoint(x: Float, y: Float): FloatArray {
    val point = floatArrayOf(x, y)
    this.mapPoints(point)
    return point
}

fun Matrix.mappedPoints(points: FloatArray): FloatArray {
    val mapped = FloatArray(points.size)
    this.mapPoints(mapped, points)
    return mapped
}

/**
 * Creates a [Matrix] object from the given [FloatArray].
 */
fun matrixOf(values: FloatArray): Matrix {
    return Matrix().apply { setValues(values) }
}

/**
 * Moves this image matrix of the image so that the area is inside the image bounds after
 * applying the area to the image matrix.
 *
 * @param areaWidth must be > 0
 * @param areaHeight must be > 0
 * @param imageWidth must be > 0
 * @param imageHeight must be > 0
 */
fun Matrix.fitMatrix(
        areaWidth: Float,
        areaHeight: Float,
        imageWidth: Float,
        imageHeight: Float
) {
    // Calculate the area as it is inside the image
    val imgMatrixInverted = inverse()
    // The inverse maps the area into image pixel space, so fitting happens against the plain image
    // rectangle.
    val changed = imgMatrixInverted.fitAreaInsideImageMatrix(
            areaWidth,
            areaHeight,
            imageWidth,
            imageHeight,
            )

    // Only writes back when the area was moved, so an already fitting matrix is left exactly as it
    // was.
    if (changed) {
        this.setInverseOf(imgMatrixInverted)
    }
}

private fun Matrix.fitAreaInsideImageMatrix(
        areaWidth: Float,
        areaHeight: Float,
        imageWidthPx: Float,
        imageHeightPx: Float,
        ): Boolean {
    val imageBox = RectF(0f, 0f, imageWidthPx, imageHeightPx)
    val areaCornerPoints = floatArrayOf(
            0f, 0f,
            areaWidth, 0f,
            areaWidth, areaHeight,
            0f, areaHeight
    )

    // We don't actually know the bounding box, but the corner points of the four outer border
    // points
    var areaCornerMapped = this.mappedPoints(areaCornerPoints)
    // For a rotated area the bounding box is larger than the area, so the fit is conservative.
    var areaBox = UtilRect.boundingBoxOf(areaCornerMapped)

    // If the image already completely contains the mapped area, there is nothing to do.
    val areaWidth = areaBox.width()
    val areaHeight = areaBox.height()
    // Returning here avoids a needless translate of zero and reports no change.
    if (imageBox.contains(areaBox)) {
        return false
    }

    // Scaling the area down so that it fits inside the image.
    if (areaWidth > imageWidthPx || areaHeight > imageHeightPx) {
        // Scaling about the box center keeps the area centered while it shrinks; afterwards the
        // box must be recomputed from the corners.
        val scale = UtilMath.fitInside(areaWidth, areaHeight, imageWidthPx, imageHeightPx)
        this.postScale(scale, scale, areaBox.centerX(), areaBox.centerY())
        areaCornerMapped = this.mappedPoints(areaCornerPoints)
        areaBox = UtilRect.boundingBoxOf(areaCornerMapped)
    }

    // Then simply moving the area to the image
    val tx = (imageBox.left - areaBox.left).takeIf { it >= 0 }
            ?: (imageBox.right - areaBox.right).takeIf { it <= 0 } ?: 0F
    // Positive left or top offset pushes the box in; otherwise a negative right or bottom offset
    // pulls it back; else 0. Example: box 0..50 against image 10..100 gives tx = 10.
    val ty = (imageBox.top - areaBox.top).takeIf { it >= 0 }
            ?: (imageBox.bottom - areaBox.bottom).takeIf { it <= 0 } ?: 0F

    this.postTranslate(tx, ty)

    return true
}
