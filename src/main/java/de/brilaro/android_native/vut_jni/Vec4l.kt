package de.brilaro.android_native.vut_jni

fun length(v: vec4l): Double {
    return v.length()
}

fun lengthf(v: vec4l): Float {
    return v.lengthf()
}

/**
 * Corner form as in the Int version: the far corner is x+width, y+height. Long addition can
 * overflow.
 */
fun rect(x:Long, y:Long, width:Long, height:Long): vec4l {
    return vec4l(x,y,x+width,y+height)
}

/**
 * Fractional parts are truncated per argument before summing, so (0.6, 0, 0.6, 0) gives (0, 0, 0,
 * 0).
 */
fun rectl(x:Number, y:Number, width:Number, height:Number): vec4l {
    return vec4l(x.toLong(),y.toLong(),x.toLong()+width.toLong(),y.toLong()+height.toLong())
}


operator fun Double.plus(vector: vec4l): vec4d {
    return vec4d(this).plus(vector)
}

operator fun Double.minus(vector: vec4l): vec4d {
    return vec4d(this).minus(vector)
}

operator fun Double.times(vector: vec4l): vec4d {
    return vec4d(this).times(vector)
}

operator fun Double.div(vector: vec4l): vec4d {
    return vec4d(this).div(vector)
}

fun min(v1: vec4l, v2: vec4d): vec4d {
    return v1.min(v2)
}

fun max(v1: vec4l, v2: vec4d): vec4d {
    return v1.max(v2)
}

operator fun Float.plus(vector:vec4l): vec4f {
    return vec4f(this).plus(vector)
}

operator fun Float.minus(vector:vec4l): vec4f {
    return vec4f(this).minus(vector)
}

operator fun Float.times(vector:vec4l): vec4f {
    return vec4f(this).times(vector)
}

operator fun Float.div(vector:vec4l): vec4f {
    return vec4f(this).div(vector)
}

fun min(v1: vec4l, v2: vec4f): vec4f {
    return v1.min(v2)
}

fun max(v1: vec4l, v2: vec4f): vec4f {
    return v1.max(v2)
}

operator fun Long.plus(vector:vec4l): vec4l {
    return vec4l(this).plus(vector)
}

operator fun Long.minus(vector:vec4l): vec4l {
    return vec4l(this).minus(vector)
}

operator fun Long.times(vector:vec4l): vec4l {
    return vec4l(this).times(vector)
}

operator fun Long.div(vector:vec4l): vec4l {
    return vec4l(this).div(vector)
}

fun min(v1: vec4l, v2: vec4l): vec4l {
    return v1.min(v2)
}

fun max(v1: vec4l, v2: vec4l): vec4l {
    return v1.max(v2)
}

/**
 * Starts from a vec4i. The vec4l return type relies on vec4i ops with a vec4l operand producing
 * vec4l, so the scalar is widened before the arithmetic.
 */
operator fun Int.plus(vector:vec4l): vec4l {
    return vec4i(this).plus(vector)
}

operator fun Int.minus(vector:vec4l): vec4l {
    return vec4i(this).minus(vector)
}

operator fun Int.times(vector:vec4l): vec4l {
    return vec4i(this).times(vector)
}

operator fun Int.div(vector:vec4l): vec4l {
    return vec4i(this).div(vector)
}

/**
 * Mixed min and max keep the wider vec4l type. No Long component is narrowed to Int.
 */
fun min(v1: vec4l, v2: vec4i): vec4l {
    return v1.min(v2)
}

fun max(v1: vec4l, v2: vec4i): vec4l {
    return v1.max(v2)
}
