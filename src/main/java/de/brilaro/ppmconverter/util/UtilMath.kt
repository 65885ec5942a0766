/*
 * Reads scale, translation and rotation out of an IMatrix by mapping the origin or a unit vector
 * through it, and adds plain 2D maths on two-element FloatArrays. Points, vectors and sizes are
 * all such arrays, with index 0 read as x or width and index 1 as y or height.
 */
package de.brilaro.ppmconverter.util

import com.brilaro.wdg.Dimension
import com.brilaro.wdg.IGraphics
import com.brilaro.wdg.IMatrix
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.sqrt

/**
 * Length of the mapped x unit vector, so rotation doesn't change it: a uniform scale of 2 rotated
 * by 90° gives 2 here, while scaleX gives about 0.
 */
val IMatrix.scale: Float get() = mapVector(vectorOf(1f, 0f)).vectorLength
val IMatrix.scaleX: Float get() = mapVector(vectorOf(1f, 0f)).x
val IMatrix.scaleY: Float get() = mapVector(vectorOf(0f, 1f)).y
val IMatrix.translationX: Float get() = mapOrigin.x
val IMatrix.translationY: Float get() = mapOrigin.y
/**
 * A zero scale on that axis makes this infinite or NaN.
 */
val IMatrix.unscaledTranslationX: Float get() = translationX / scaleX
val IMatrix.unscaledTranslationY: Float get() = translationY / scaleY
val IMatrix.mapOrigin: FloatArray get() = mapPoint(pointOf(0f, 0f))
val IMatrix.rotation: Float
    get() = angle(vectorOf(1f, 0f), mapVector(vectorOf(1f, 0f)))

/**
 * Returns a new two-element array filled by mapPoints, passed as the first argument, so the
 * caller's point array is not used for the result.
 */
fun IMatrix.mapPoint(point: FloatArray): FloatArray {
    val res = FloatArray(2)
    mapPoints(res, point)
    return res
}

fun IMatrix.mapVector(vector: FloatArray): FloatArray {
    val res = FloatArray(2)
    mapVectors(res, vector)
    return res
}

fun FloatArray.toIMatrix(graphics: IGraphics): IMatrix {
    val result = graphics.createMatrix()
    result.setValues(this)
    return result
}

val FloatArray.x: Float get() = this[0]

val FloatArray.y: Float get() = this[1]

val FloatArray.vectorLength: Float get() = sqrt(x * x + y * y)

fun dotProduct(a: FloatArray, b: FloatArray): Float = a.x * b.x + a.y * b.y

fun crossProduct(a: FloatArray, b: FloatArray): Float = a.x * b.y - b.x * a.y

fun angle(a: FloatArray, b: FloatArray): Float {
    // A zero-length vector has no direction, so 0 is returned instead of dividing by zero.
    if (a.vectorLength == 0f || b.vectorLength == 0f) return 0f
    // Rounding can push the cosine slightly past ±1, where acos gives NaN, so it is clamped.
    var angle =
        acos((dotProduct(a, b) / (a.vectorLength * b.vectorLength)).coerceIn(-1f, 1f))
    // acos only covers 0..π, so a clockwise turn (negative cross product) is mirrored: a=(1,0),
    // b=(0,-1) gives 90° from acos, cross -1, result 270°.
    if (crossProduct(a, b) < 0) {
        angle = 2f * PI.toFloat() - angle
    }
    return 180f * angle / PI.toFloat()
}

val FloatArray.width: Float get() = this[0]
val FloatArray.height: Float get() = this[1]
val Dimension.size: FloatArray get() = sizeOf(width.toFloat(), height.toFloat())

/**
 * Helper to keep readability in our case,
 * which has 2D ImageSize vectors (Width, Height) which are treated as points (x, y)
 * and 2D Location vectors (x, y)
 */
fun pointOf(x: Float, y: Float) = floatArrayOf(x, y)

fun sizeOf(width: Float, height: Float) = floatArrayOf(width, height)

fun vectorOf(x: Float, y: Float) = floatArrayOf(x, y)
