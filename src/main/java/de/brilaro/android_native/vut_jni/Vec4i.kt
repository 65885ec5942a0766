package de.brilaro.android_native.vut_jni

fun length(v: vec4i): Double {
    return v.length()
}

fun lengthf(v: vec4i): Float {
    return v.lengthf()
}

/**
 * Builds corner form, not size form: the last two components are the far corner. Example: rect(10,
 * 20, 30, 40) gives (10, 20, 40, 60).
 */
fun rect(x:Int, y:Int, width:Int, height:Int): vec4i {
    return vec4i(x,y,x+width,y+height)
}

/**
 * Each Number is truncated to Int before adding, so recti(1.9, 0, 2.9, 0) gives (1, 0, 3, 0). Long
 * inputs outside Int range wrap, and the sums can overflow.
 */
fun recti(x:Number, y:Number, width:Number, height:Number): vec4i {
    return vec4i(x.toInt(),y.toInt(),x.toInt()+width.toInt(),y.toInt()+height.toInt())
}


/**
 * The scalar is placed first, so the result is scalar op component. For minus and div, 1.0 - v
 * differs from v - 1.0.
 */
operator fun Double.plus(vector: vec4i): vec4d {
    return vec4d(this).plus(vector)
}

operator fun Double.minus(vector: vec4i): vec4d {
    return vec4d(this).minus(vector)
}

operator fun Double.times(vector: vec4i): vec4d {
    return vec4d(this).times(vector)
}

/**
 * Divides the scalar by each component. Any zero component in the vector follows vec4d division
 * rules.
 */
operator fun Double.div(vector: vec4i): vec4d {
    return vec4d(this).div(vector)
}

fun min(v1: vec4i, v2: vec4d): vec4d {
    return v1.min(v2)
}

fun max(v1: vec4i, v2: vec4d): vec4d {
    return v1.max(v2)
}

operator fun Float.plus(vector:vec4i): vec4f {
    return vec4f(this).plus(vector)
}

operator fun Float.minus(vector:vec4i): vec4f {
    return vec4f(this).minus(vector)
}

operator fun Float.times(vector:vec4i): vec4f {
    return vec4f(this).times(vector)
}

operator fun Float.div(vector:vec4i): vec4f {
    return vec4f(this).div(vector)
}

fun min(v1: vec4i, v2: vec4f): vec4f {
    return v1.min(v2)
}

fun max(v1: vec4i, v2: vec4f): vec4f {
    return v1.max(v2)
}

operator fun Long.plus(vector:vec4i): vec4l {
    return vec4l(this).plus(vector)
}

operator fun Long.minus(vector:vec4i): vec4l {
    return vec4l(this).minus(vector)
}

operator fun Long.times(vector:vec4i): vec4l {
    return vec4l(this).times(vector)
}

operator fun Long.div(vector:vec4i): vec4l {
    return vec4l(this).div(vector)
}

fun min(v1: vec4i, v2: vec4l): vec4l {
    return v1.min(v2)
}

fun max(v1: vec4i, v2: vec4l): vec4l {
    return v1.max(v2)
}

/**
 * Integer ops on both sides. The sum or product can overflow Int silently.
 */
operator fun Int.plus(vector:vec4i): vec4i {
    return vec4i(this).plus(vector)
}

operator fun Int.minus(vector:vec4i): vec4i {
    return vec4i(this).minus(vector)
}

operator fun Int.times(vector:vec4i): vec4i {
    return vec4i(this).times(vector)
}

/**
 * Integer division by a zero component throws if vec4i division maps to Kotlin Int division.
 */
operator fun Int.div(vector:vec4i): vec4i {
    return vec4i(this).div(vector)
}

fun min(v1: vec4i, v2: vec4i): vec4i {
    return v1.min(v2)
}

fun max(v1: vec4i, v2: vec4i): vec4i {
    return v1.max(v2)
}
