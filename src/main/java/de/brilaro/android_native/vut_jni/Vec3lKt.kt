/*
 * Gives vec3l the same free functions and scalar-on-the-left operators as the other vector files.
 * length, lengthf, min and max forward to the first vector's members. Each operator wraps the
 * scalar in a vector with the one-argument constructor and combines it with the vec3l. Double
 * scalars give vec3d, Float scalars give vec3f, and Long and Int scalars both give vec3l.
 */
@file:JvmName("Vec3lKt")

package de.brilaro.android_native.vut_jni

//vec3l
fun length(v: vec3l): Double {
	return v.length();
}

fun lengthf(v: vec3l): Float {
	return v.lengthf();
}

operator fun Double.plus(vector: vec3l): vec3d {
	return vec3d(this) + vector;
}

operator fun Double.minus(vector: vec3l): vec3d {
	return vec3d(this) - vector;
}

operator fun Double.times(vector: vec3l): vec3d {
	return vec3d(this) * vector;
}

operator fun Double.div(vector: vec3l): vec3d {
	// As with minus, the scalar stays the left operand, so 1.0 / v divides the wrapped 1.0 by each
	// component rather than dividing v by 1.0.
	return vec3d(this) / vector;
}

fun min(v1: vec3l, v2: vec3d): vec3d {
	return v1.min(v2);
}

fun max(v1: vec3l, v2: vec3d): vec3d {
	return v1.max(v2);
}

operator fun Float.plus(vector: vec3l): vec3f {
	return vec3f(this) + vector;
}

operator fun Float.minus(vector: vec3l): vec3f {
	return vec3f(this) - vector;
}

operator fun Float.times(vector: vec3l): vec3f {
	return vec3f(this) * vector;
}

operator fun Float.div(vector: vec3l): vec3f {
	return vec3f(this) / vector;
}

fun min(v1: vec3l, v2: vec3f): vec3f {
	return v1.min(v2);
}

fun max(v1: vec3l, v2: vec3f): vec3f {
	return v1.max(v2);
}

operator fun Long.plus(vector: vec3l): vec3l {
	return vec3l(this) + vector;
}

operator fun Long.minus(vector: vec3l): vec3l {
	return vec3l(this) - vector;
}

operator fun Long.times(vector: vec3l): vec3l {
	return vec3l(this) * vector;
}

operator fun Long.div(vector: vec3l): vec3l {
	return vec3l(this) / vector;
}

fun min(v1: vec3l, v2: vec3l): vec3l {
	return v1.min(v2);
}

fun max(v1: vec3l, v2: vec3l): vec3l {
	return v1.max(v2);
}

/**
 * The Int is wrapped as vec3i, and the vec3i-with-vec3l operator produces the declared vec3l
 * result.
 */
operator fun Int.plus(vector: vec3l): vec3l {
	return vec3i(this) + vector;
}

operator fun Int.minus(vector: vec3l): vec3l {
	return vec3i(this) - vector;
}

operator fun Int.times(vector: vec3l): vec3l {
	return vec3i(this) * vector;
}

operator fun Int.div(vector: vec3l): vec3l {
	return vec3i(this) / vector;
}

/**
 * Pairing with vec3i keeps the vec3l type, so mixing these two integer vectors always yields
 * vec3l.
 */
fun min(v1: vec3l, v2: vec3i): vec3l {
	return v1.min(v2);
}

fun max(v1: vec3l, v2: vec3i): vec3l {
	return v1.max(v2);
}
