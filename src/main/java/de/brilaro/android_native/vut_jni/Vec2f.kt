package de.brilaro.android_native.vut_jni

fun length(v: vec2f): Double {
    return v.length()
}

fun lengthf(v: vec2f): Float {
    return v.lengthf()
}

/**
 * A Double scalar on a vec2f is wrapped as vec2d, so the result follows the vec2d overloads.
 */
operator fun Double.plus(vector: vec2f)= vec2d(this) + vector
operator fun Double.minus(vector: vec2f)= vec2d(this) - vector
operator fun Double.times(vector: vec2f)= vec2d(this) * vector
operator fun Double.div(vector: vec2f)= vec2d(this) / vector
/**
 * The return type is vec2d here, unlike the other vec2f min overloads, because the argument is the
 * wider type.
 */
fun min(v1: vec2f, v2: vec2d): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2f, v2: vec2d): vec2d {
    return v1.max(v2)
}


operator fun Float.plus(vector: vec2f)= vec2f(this) + vector
operator fun Float.minus(vector: vec2f)= vec2f(this) - vector
operator fun Float.times(vector: vec2f)= vec2f(this) * vector
operator fun Float.div(vector: vec2f)= vec2f(this) / vector
fun min(v1: vec2f, v2: vec2f): vec2f {
    return v1.min(v2)
}
fun max(v1: vec2f, v2: vec2f): vec2f {
    return v1.max(v2)
}


operator fun Long.plus(vector: vec2f)= vec2l(this) + vector
operator fun Long.minus(vector: vec2f)= vec2l(this) - vector
operator fun Long.times(vector: vec2f)= vec2l(this) * vector
operator fun Long.div(vector: vec2f)= vec2l(this) / vector
/**
 * The result stays vec2f even though the argument is a vec2l.
 */
fun min(v1: vec2f, v2: vec2l): vec2f {
    return v1.min(v2)
}
fun max(v1: vec2f, v2: vec2l): vec2f {
    return v1.max(v2)
}


operator fun Int.plus(vector: vec2f)= vec2i(this) + vector
operator fun Int.minus(vector: vec2f)= vec2i(this) - vector
operator fun Int.times(vector: vec2f)= vec2i(this) * vector
operator fun Int.div(vector: vec2f)= vec2i(this) / vector
fun min(v1: vec2f, v2: vec2i): vec2f {
    return v1.min(v2)
}
fun max(v1: vec2f, v2: vec2i): vec2f {
    return v1.max(v2)
}
