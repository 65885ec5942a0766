/*
 * Lets vec3i be used with free functions and with the scalar on the left, as in length(v), min(a,
 * b) or 2.0 * v. Each operator wraps the scalar in a vector of its own type with the one-argument
 * constructor, then applies that vector's operator to the vec3i. The result type therefore follows
 * the scalar: Double gives vec3d, Float vec3f, Long vec3l and Int vec3i.
 */
@file:JvmName("Vec3iKt")

package de.brilaro.android_native.vut_jni

//vec3i
fun length(v: vec3i): Double {
	return v.length();
}

fun lengthf(v: vec3i): Float {
	return v.lengthf();
}

operator fun Double.plus(vector: vec3i): vec3d {
	return vec3d(this) + vector;
}

/**
 * Operand order is kept, so 5.0 - v evaluates vec3d(5.0) - v and not v - 5.0; the same holds for
 * each div here.
 */
operator fun Double.minus(vector: vec3i): vec3d {
	return vec3d(this) - vector;
}

operator fun Double.times(vector: vec3i): vec3d {
	return vec3d(this) * vector;
}

operator fun Double.div(vector: vec3i): vec3d {
	return vec3d(this) / vector;
}

/**
 * min and max forward to the member on the first argument, and in this file their result type
 * always matches the second argument's type.
 */
fun min(v1: vec3i, v2: vec3d): vec3d {
	return v1.min(v2);
}

fun max(v1: vec3i, v2: vec3d): vec3d {
	return v1.max(v2);
}

operator fun Float.plus(vector: vec3i): vec3f {
	return vec3f(this) + vector;
}

operator fun Float.minus(vector: vec3i): vec3f {
	return vec3f(this) - vector;
}

operator fun Float.times(vector: vec3i): vec3f {
	return vec3f(this) * vector;
}

operator fun Float.div(vector: vec3i): vec3f {
	return vec3f(this) / vector;
}

fun min(v1: vec3i, v2: vec3f): vec3f {
	return v1.min(v2);
}

fun max(v1: vec3i, v2: vec3f): vec3f {
	return v1.max(v2);
}

operator fun Long.plus(vector: vec3i): vec3l {
	return vec3l(this) + vector;
}

operator fun Long.minus(vector: vec3i): vec3l {
	return vec3l(this) - vector;
}

operator fun Long.times(vector: vec3i): vec3l {
	return vec3l(this) * vector;
}

operator fun Long.div(vector: vec3i): vec3l {
	return vec3l(this) / vector;
}

fun min(v1: vec3i, v2: vec3l): vec3l {
	return v1.min(v2);
}

fun max(v1: vec3i, v2: vec3l): vec3l {
	return v1.max(v2);
}

operator fun Int.plus(vector: vec3i): vec3i {
	return vec3i(this) + vector;
}

operator fun Int.minus(vector: vec3i): vec3i {
	return vec3i(this) - vector;
}

operator fun Int.times(vector: vec3i): vec3i {
	return vec3i(this) * vector;
}

operator fun Int.div(vector: vec3i): vec3i {
	return vec3i(this) / vector;
}

fun min(v1: vec3i, v2: vec3i): vec3i {
	return v1.min(v2);
}

fun max(v1: vec3i, v2: vec3i): vec3i {
	return v1.max(v2);
}
