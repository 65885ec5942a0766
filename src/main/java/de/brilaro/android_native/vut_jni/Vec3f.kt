package de.brilaro.android_native.vut_jni

/**
 * Length helpers for vec3f. The Double form relies on the member `length()`.
 */
inline fun length(v:vec3f):Double { return v.length()}
inline fun lengthf(v:vec3f):Float { return v.lengthf()}


/**
 * Double on the left widens a vec3f to a vec3d result.
 */
operator inline fun Double.plus(vector:vec3f):vec3d { return (vec3d(this)).plus(vector) }
operator inline fun Double.minus(vector:vec3f):vec3d { return (vec3d(this)).minus(vector) }
operator inline fun Double.times(vector:vec3f):vec3d { return (vec3d(this)).times(vector) }
operator inline fun Double.div(vector:vec3f):vec3d { return (vec3d(this)).div(vector) }
inline fun min(v1:vec3f,v2:vec3d):vec3d { return v1.min(v2) }
inline fun max(v1:vec3f,v2:vec3d):vec3d { return v1.max(v2) }


/**
 * Float with vec3f stays vec3f. The scalar is the left operand for `minus` and `div`.
 */
operator inline fun Float.plus(vector:vec3f):vec3f { return (vec3f(this)).plus(vector) }
operator inline fun Float.minus(vector:vec3f):vec3f { return (vec3f(this)).minus(vector) }
operator inline fun Float.times(vector:vec3f):vec3f { return (vec3f(this)).times(vector) }
operator inline fun Float.div(vector:vec3f):vec3f { return (vec3f(this)).div(vector) }
inline fun min(v1:vec3f,v2:vec3f):vec3f { return v1.min(v2) }
inline fun max(v1:vec3f,v2:vec3f):vec3f { return v1.max(v2) }


/**
 * The Long is wrapped as a vec3l, yet the result is declared vec3f. The vec3l member taking vec3f
 * must return vec3f.
 */
operator inline fun Long.plus(vector:vec3f):vec3f { return (vec3l(this)).plus(vector) }
operator inline fun Long.minus(vector:vec3f):vec3f { return (vec3l(this)).minus(vector) }
operator inline fun Long.times(vector:vec3f):vec3f { return (vec3l(this)).times(vector) }
operator inline fun Long.div(vector:vec3f):vec3f { return (vec3l(this)).div(vector) }
inline fun min(v1:vec3f,v2:vec3l):vec3f { return v1.min(v2) }
inline fun max(v1:vec3f,v2:vec3l):vec3f { return v1.max(v2) }


/**
 * The Int is wrapped as a vec3i, and the result is vec3f, taken from the vec3i member's return
 * type.
 */
operator inline fun Int.plus(vector:vec3f):vec3f { return (vec3i(this)).plus(vector) }
operator inline fun Int.minus(vector:vec3f):vec3f { return (vec3i(this)).minus(vector) }
operator inline fun Int.times(vector:vec3f):vec3f { return (vec3i(this)).times(vector) }
operator inline fun Int.div(vector:vec3f):vec3f { return (vec3i(this)).div(vector) }
/**
 * vec3f with vec3i yields vec3f, the floating side winning.
 */
inline fun min(v1:vec3f,v2:vec3i):vec3f { return v1.min(v2) }
inline fun max(v1:vec3f,v2:vec3i):vec3f { return v1.max(v2) }
