package de.brilaro.android_native.vut_jni

/**
 * Free-function forms of the member calls, so `length(v)` reads like `min(a, b)` below. The Double
 * and Float results come from the vector's own `length()` and `lengthf()`.
 */
inline fun length(v:vec2i):Double { return v.length()}
inline fun lengthf(v:vec2i):Float { return v.lengthf()}


/**
 * Lets a Double appear on the left of a vec2i operator. The scalar is wrapped in a vec2d, so the
 * result is double-typed.
 */
operator inline fun Double.plus(vector:vec2i):vec2d { return (vec2d(this)).plus(vector) }
/**
 * The wrapped scalar stays the left operand, so `10.0 - v` is not `v - 10.0`. The same holds for
 * `div`.
 */
operator inline fun Double.minus(vector:vec2i):vec2d { return (vec2d(this)).minus(vector) }
operator inline fun Double.times(vector:vec2i):vec2d { return (vec2d(this)).times(vector) }
operator inline fun Double.div(vector:vec2i):vec2d { return (vec2d(this)).div(vector) }
/**
 * The mixed pair resolves to the wider type: vec2i with vec2d yields vec2d, through the member
 * `min` on v1.
 */
inline fun min(v1:vec2i,v2:vec2d):vec2d { return v1.min(v2) }
inline fun max(v1:vec2i,v2:vec2d):vec2d { return v1.max(v2) }


/**
 * Same pattern with Float: the scalar becomes a vec2f and the member operator fixes the result
 * type.
 */
operator inline fun Float.plus(vector:vec2i):vec2f { return (vec2f(this)).plus(vector) }
operator inline fun Float.minus(vector:vec2i):vec2f { return (vec2f(this)).minus(vector) }
operator inline fun Float.times(vector:vec2i):vec2f { return (vec2f(this)).times(vector) }
operator inline fun Float.div(vector:vec2i):vec2f { return (vec2f(this)).div(vector) }
inline fun min(v1:vec2i,v2:vec2f):vec2f { return v1.min(v2) }
inline fun max(v1:vec2i,v2:vec2f):vec2f { return v1.max(v2) }


/**
 * Long scalars widen the integer vector to vec2l, so the result is a vec2l rather than a vec2i.
 */
operator inline fun Long.plus(vector:vec2i):vec2l { return (vec2l(this)).plus(vector) }
operator inline fun Long.minus(vector:vec2i):vec2l { return (vec2l(this)).minus(vector) }
operator inline fun Long.times(vector:vec2i):vec2l { return (vec2l(this)).times(vector) }
operator inline fun Long.div(vector:vec2i):vec2l { return (vec2l(this)).div(vector) }
inline fun min(v1:vec2i,v2:vec2l):vec2l { return v1.min(v2) }
inline fun max(v1:vec2i,v2:vec2l):vec2l { return v1.max(v2) }


/**
 * Int with vec2i stays vec2i. Integer operands keep integer arithmetic, so `div` results are not
 * fractional.
 */
operator inline fun Int.plus(vector:vec2i):vec2i { return (vec2i(this)).plus(vector) }
operator inline fun Int.minus(vector:vec2i):vec2i { return (vec2i(this)).minus(vector) }
operator inline fun Int.times(vector:vec2i):vec2i { return (vec2i(this)).times(vector) }
operator inline fun Int.div(vector:vec2i):vec2i { return (vec2i(this)).div(vector) }
inline fun min(v1:vec2i,v2:vec2i):vec2i { return v1.min(v2) }
inline fun max(v1:vec2i,v2:vec2i):vec2i { return v1.max(v2) }
