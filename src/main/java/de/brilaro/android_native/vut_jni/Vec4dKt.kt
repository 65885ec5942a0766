/*
 * Gives vec4d free functions, scalar-on-the-left operators and rectangle builders. length,
 * lengthf, min and max forward to the first vector's members. Each operator wraps the scalar in
 * the vector type of its own kind (vec4d, vec4f, vec4l or vec4i) and combines it with the vec4d.
 * Every result in this file is vec4d, whatever the scalar or the second vector's type.
 */
@file:JvmName("Vec4dKt")

package de.brilaro.android_native.vut_jni

//vec4d
fun length(v: vec4d): Double {
	return v.length();
}

fun lengthf(v: vec4d): Float {
	return v.lengthf();
}

/**
 * The vector holds two corner points rather than a size: the last two components are x + width and
 * y + height, so rect(1.0, 2.0, 3.0, 4.0) gives (1.0, 2.0, 4.0, 6.0).
 */
fun rect(x: Double, y: Double, width: Double, height: Double): vec4d {
	return vec4d(x, y, x + width, y + height);
}

/**
 * Accepts any Number and converts each argument to Double before adding, so rectd(1, 2, 3, 4) also
 * gives (1.0, 2.0, 4.0, 6.0).
 */
fun rectd(x: Number, y: Number, width: Number, height: Number): vec4d {
	return vec4d(x.toDouble(), y.toDouble(), x.toDouble() + width.toDouble(), y.toDouble() + height.toDouble());
}

operator fun Double.plus(vector: vec4d): vec4d {
	return vec4d(this) + vector;
}

operator fun Double.minus(vector: vec4d): vec4d {
	return vec4d(this) - vector;
}

operator fun Double.times(vector: vec4d): vec4d {
	return vec4d(this) * vector;
}

operator fun Double.div(vector: vec4d): vec4d {
	return vec4d(this) / vector;
}

fun min(v1: vec4d, v2: vec4d): vec4d {
	return v1.min(v2);
}

fun max(v1: vec4d, v2: vec4d): vec4d {
	return v1.max(v2);
}

operator fun Float.plus(vector: vec4d): vec4d {
	return vec4f(this) + vector;
}

operator fun Float.minus(vector: vec4d): vec4d {
	return vec4f(this) - vector;
}

operator fun Float.times(vector: vec4d): vec4d {
	return vec4f(this) * vector;
}

operator fun Float.div(vector: vec4d): vec4d {
	return vec4f(this) / vector;
}

fun min(v1: vec4d, v2: vec4f): vec4d {
	return v1.min(v2);
}

fun max(v1: vec4d, v2: vec4f): vec4d {
	return v1.max(v2);
}

operator fun Long.plus(vector: vec4d): vec4d {
	return vec4l(this) + vector;
}

operator fun Long.minus(vector: vec4d): vec4d {
	return vec4l(this) - vector;
}

operator fun Long.times(vector: vec4d): vec4d {
	return vec4l(this) * vector;
}

operator fun Long.div(vector: vec4d): vec4d {
	return vec4l(this) / vector;
}

fun min(v1: vec4d, v2: vec4l): vec4d {
	return v1.min(v2);
}

fun max(v1: vec4d, v2: vec4l): vec4d {
	return v1.max(v2);
}

/**
 * Int scalars go through vec4i first, and the vec4i-with-vec4d operator supplies the Double
 * result.
 */
operator fun Int.plus(vector: vec4d): vec4d {
	return vec4i(this) + vector;
}

operator fun Int.minus(vector: vec4d): vec4d {
	return vec4i(this) - vector;
}

operator fun Int.times(vector: vec4d): vec4d {
	return vec4i(this) * vector;
}

operator fun Int.div(vector: vec4d): vec4d {
	return vec4i(this) / vector;
}

fun min(v1: vec4d, v2: vec4i): vec4d {
	return v1.min(v2);
}

fun max(v1: vec4d, v2: vec4i): vec4d {
	return v1.max(v2);
}
