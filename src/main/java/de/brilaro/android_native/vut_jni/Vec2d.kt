package de.brilaro.android_native.vut_jni

fun length(v: vec2d): Double {
    return v.length()
}

fun lengthf(v: vec2d): Float {
    return v.lengthf()
}

/**
 * The scalar is first turned into a vector, which puts the scalar on the left side of the
 * operation. For example, 1.0 - v gives a vector whose components are 1 - v.x and 1 - v.y.
 */
operator fun Double.plus(vector: vec2d)= vec2d(this) + vector
operator fun Double.minus(vector: vec2d)= vec2d(this) - vector
operator fun Double.times(vector: vec2d)= vec2d(this) * vector
operator fun Double.div(vector: vec2d)= vec2d(this) / vector
fun min(v1: vec2d, v2: vec2d): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2d, v2: vec2d): vec2d {
    return v1.max(v2)
}


/**
 * The scalar is widened to vec2f rather than vec2d, and the result type comes from the vec2f
 * operator overloads.
 */
operator fun Float.plus(vector: vec2d)= vec2f(this) + vector
operator fun Float.minus(vector: vec2d)= vec2f(this) - vector
operator fun Float.times(vector: vec2d)= vec2f(this) * vector
operator fun Float.div(vector: vec2d)= vec2f(this) / vector
fun min(v1: vec2d, v2: vec2f): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2d, v2: vec2f): vec2d {
    return v1.max(v2)
}


/**
 * The Long scalar is wrapped as vec2l, so the arithmetic follows whatever semantics the vec2l
 * overloads define.
 */
operator fun Long.plus(vector: vec2d)= vec2l(this) + vector
operator fun Long.minus(vector: vec2d)= vec2l(this) - vector
operator fun Long.times(vector: vec2d)= vec2l(this) * vector
operator fun Long.div(vector: vec2d)= vec2l(this) / vector
fun min(v1: vec2d, v2: vec2l): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2d, v2: vec2l): vec2d {
    return v1.max(v2)
}


operator fun Int.plus(vector: vec2d)= vec2i(this) + vector
operator fun Int.minus(vector: vec2d)= vec2i(this) - vector
operator fun Int.times(vector: vec2d)= vec2i(this) * vector
operator fun Int.div(vector: vec2d)= vec2i(this) / vector
/**
 * The result is typed vec2d and follows the receiver's type, even though the argument is integer.
 */
fun min(v1: vec2d, v2: vec2i): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2d, v2: vec2i): vec2d {
    return v1.max(v2)
}
