/*
 * Converts between the native vector and matrix types and the android.graphics Rect, RectF and
 * Matrix classes. Rectangles map field by field through left, top, right and bottom using Kotlin's
 * numeric conversions. Matrices pass through a nine-element float buffer that Matrix.setValues and
 * getValues read and write. Every function returns a new object and leaves its receiver unchanged.
 */
package de.brilaro.android_native.vut_jni

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

fun vec4i.toRectF(): RectF {
    return RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
}

fun vec4i.toRect(): Rect {
    return Rect(left, top, right, bottom)
}

/**
 * toInt truncates toward zero rather than flooring, so left -1.7f becomes -1 and right 2.9f
 * becomes 2; the integer rectangle can shrink.
 */
fun RectF.vec4i(): vec4i {
    return vec4i(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
}

fun Rect.vec4i(): vec4i {
    return vec4i(left, top, right, bottom)
}

fun vec4l.toRectF(): RectF {
    return RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
}

/**
 * toInt keeps only the low 32 bits, so Long coordinates outside the Int range wrap around instead
 * of clamping.
 */
fun vec4l.toRect(): Rect {
    return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
}

fun RectF.vec4l(): vec4l {
    return vec4l(left.toLong(), top.toLong(), right.toLong(), bottom.toLong())
}

fun Rect.vec4l(): vec4l {
    return vec4l(left.toLong(), top.toLong(), right.toLong(), bottom.toLong())
}


fun vec4f.toRectF(): RectF {
    return RectF(left, top, right, bottom)
}

fun vec4f.toRect(): Rect {
    return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
}

fun RectF.vec4f(): vec4f {
    return vec4f(left, top, right, bottom)
}

fun Rect.vec4f(): vec4f {
    return vec4f(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
}

fun vec4d.toRectF(): RectF {
    return RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
}

fun vec4d.toRect(): Rect {
    return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
}

fun RectF.vec4d(): vec4d {
    return vec4d(left.toDouble(), top.toDouble(), right.toDouble(), bottom.toDouble())
}

fun Rect.vec4d(): vec4d {
    return vec4d(left.toDouble(), top.toDouble(), right.toDouble(), bottom.toDouble())
}

/**
 * Fills the buffer in get(i) order for indices 0 to 8, and Matrix.setValues reads those nine
 * floats in its row-major layout.
 */
fun mat3i.toAndroidMatrix(): Matrix {
    val m = Matrix()
    val buf = FloatArray(9)
    for (i in 0 until 9) {
        buf[i] = get(i).toFloat()
    }
    m.setValues(buf)
    return m
}

/**
 * Matrix.getValues writes the nine entries row-major into the buffer, and the whole buffer goes to
 * the mat3i constructor.
 */
fun Matrix.mat3i(): mat3i {
    val buf = FloatArray(9)
    getValues(buf)
    return mat3i(buf)
}

fun mat3l.toAndroidMatrix(): Matrix {
    val m = Matrix()
    val buf = FloatArray(9)
    for (i in 0 until 9) {
        buf[i] = get(i).toFloat()
    }
    m.setValues(buf)
    return m
}

fun Matrix.mat3l(): mat3l {
    val buf = FloatArray(9)
    getValues(buf)
    return mat3l(buf)
}

fun mat3f.toAndroidMatrix(): Matrix {
    val m = Matrix()
    val buf = FloatArray(9)
    for (i in 0 until 9) {
        buf[i] = get(i)
    }
    m.setValues(buf)
    return m
}

fun Matrix.mat3f(): mat3f {
    val buf = FloatArray(9)
    getValues(buf)
    return mat3f(buf)
}
fun mat3d.toAndroidMatrix(): Matrix {
    val m = Matrix()
    val buf = FloatArray(9)
    for (i in 0 until 9) {
        buf[i] = get(i).toFloat()
    }
    m.setValues(buf)
    return m
}

fun Matrix.mat3d(): mat3d {
    val buf = FloatArray(9)
    getValues(buf)
    return mat3d(buf)
}
