package de.brilaro.android_native.vut_jni

/**
 * Length helpers for vec3d delegate to the vector's members.
 */
inline fun length(v:vec3d):Double { return v.length()}
inline fun lengthf(v:vec3d):Float { return v.lengthf()}


/**
 * Double on the left of a vec3d stays vec3d, wrapping the scalar first.
 */
operator inline fun Double.plus(vector:vec3d):vec3d { return (vec3d(this)).plus(vector) }
operator inline fun Double.minus(vector:vec3d):vec3d { return (vec3d(this)).minus(vector) }
operator inline fun Double.times(vector:vec3d):vec3d { return (vec3d(this)).times(vector) }
operator inline fun Double.div(vector:vec3d):vec3d { return (vec3d(this)).div(vector) }
inline fun min(v1:vec3d,v2:vec3d):vec3d { return v1.min(v2) }
inline fun max(v1:vec3d,v2:vec3d):vec3d { return v1.max(v2) }


/**
 * The Float is wrapped as a vec3f, and the vec3f member taking vec3d must return vec3d.
 */
operator inline fun Float.plus(vector:vec3d):vec3d { return (vec3f(this)).plus(vector) }
operator inline fun Float.minus(vector:vec3d):vec3d { return (vec3f(this)).minus(vector) }
operator inline fun Float.times(vector:vec3d):vec3d { return (vec3f(this)).times(vector) }
operator inline fun Float.div(vector:vec3d):vec3d { return (vec3f(this)).div(vector) }
/**
 * The mixed pair widens to vec3d because v1 is already double-typed.
 */
inline fun min(v1:vec3d,v2:vec3f):vec3d { return v1.min(v2) }
inline fun max(v1:vec3d,v2:vec3f):vec3d { return v1.max(v2) }


/**
 * The Long is wrapped as a vec3l, and the result is still vec3d.
 */
operator inline fun Long.plus(vector:vec3d):vec3d { return (vec3l(this)).plus(vector) }
operator inline fun Long.minus(vector:vec3d):vec3d { return (vec3l(this)).minus(vector) }
operator inline fun Long.times(vector:vec3d):vec3d { return (vec3l(this)).times(vector) }
operator inline fun Long.div(vector:vec3d):vec3d { return (vec3l(this)).div(vector) }
inline fun min(v1:vec3d,v2:vec3l):vec3d { return v1.min(v2) }
inline fun max(v1:vec3d,v2:vec3l):vec3d { return v1.max(v2) }


/**
 * Int becomes a vec3i, and the result is still vec3d.
 */
operator inline fun Int.plus(vector:vec3d):vec3d { return (vec3i(this)).plus(vector) }
operator inline fun Int.minus(vector:vec3d):vec3d { return (vec3i(this)).minus(vector) }
operator inline fun Int.times(vector:vec3d):vec3d { return (vec3i(this)).times(vector) }
operator inline fun Int.div(vector:vec3d):vec3d { return (vec3i(this)).div(vector) }
inline fun min(v1:vec3d,v2:vec3i):vec3d { return v1.min(v2) }
inline fun max(v1:vec3d,v2:vec3i):vec3d { return v1.max(v2) }
