package de.brilaro.android_native.vut_jni

/**
 * Integer vectors still report length as Double or Float, because the members return those types.
 */
inline fun length(v:vec2l):Double { return v.length()}
inline fun lengthf(v:vec2l):Float { return v.lengthf()}


/**
 * Double on the left widens the vec2l to a vec2d result, through the vec2d member operator.
 */
operator inline fun Double.plus(vector:vec2l):vec2d { return (vec2d(this)).plus(vector) }
operator inline fun Double.minus(vector:vec2l):vec2d { return (vec2d(this)).minus(vector) }
operator inline fun Double.times(vector:vec2l):vec2d { return (vec2d(this)).times(vector) }
operator inline fun Double.div(vector:vec2l):vec2d { return (vec2d(this)).div(vector) }
inline fun min(v1:vec2l,v2:vec2d):vec2d { return v1.min(v2) }
inline fun max(v1:vec2l,v2:vec2d):vec2d { return v1.max(v2) }


/**
 * Float on the left yields vec2f even though vec2l holds Long components.
 */
operator inline fun Float.plus(vector:vec2l):vec2f { return (vec2f(this)).plus(vector) }
operator inline fun Float.minus(vector:vec2l):vec2f { return (vec2f(this)).minus(vector) }
operator inline fun Float.times(vector:vec2l):vec2f { return (vec2f(this)).times(vector) }
operator inline fun Float.div(vector:vec2l):vec2f { return (vec2f(this)).div(vector) }
inline fun min(v1:vec2l,v2:vec2f):vec2f { return v1.min(v2) }
inline fun max(v1:vec2l,v2:vec2f):vec2f { return v1.max(v2) }


/**
 * Long with vec2l keeps the arithmetic in Long components.
 */
operator inline fun Long.plus(vector:vec2l):vec2l { return (vec2l(this)).plus(vector) }
operator inline fun Long.minus(vector:vec2l):vec2l { return (vec2l(this)).minus(vector) }
operator inline fun Long.times(vector:vec2l):vec2l { return (vec2l(this)).times(vector) }
operator inline fun Long.div(vector:vec2l):vec2l { return (vec2l(this)).div(vector) }
inline fun min(v1:vec2l,v2:vec2l):vec2l { return v1.min(v2) }
inline fun max(v1:vec2l,v2:vec2l):vec2l { return v1.max(v2) }


/**
 * The Int is wrapped as a vec2i, not a vec2l. The vec2i member taking a vec2l must therefore
 * return vec2l for this to compile.
 */
operator inline fun Int.plus(vector:vec2l):vec2l { return (vec2i(this)).plus(vector) }
/**
 * The scalar-built vector is the left operand, so `5 - v` differs from `v - 5`.
 */
operator inline fun Int.minus(vector:vec2l):vec2l { return (vec2i(this)).minus(vector) }
operator inline fun Int.times(vector:vec2l):vec2l { return (vec2i(this)).times(vector) }
operator inline fun Int.div(vector:vec2l):vec2l { return (vec2i(this)).div(vector) }
/**
 * The result is vec2l regardless of argument order, because the Long side is the wider type.
 */
inline fun min(v1:vec2l,v2:vec2i):vec2l { return v1.min(v2) }
inline fun max(v1:vec2l,v2:vec2i):vec2l { return v1.max(v2) }
