/*
 * Gives vec4f free functions, scalar-on-the-left operators and rectangle builders. length,
 * lengthf, min and max forward to the first vector's members. Each operator wraps the scalar with
 * the matching one-argument constructor and combines it with the vec4f. Only a Double scalar or a
 * vec4d partner widens the result to vec4d; Float, Long and Int keep it vec4f.
 */
@file:JvmName("Vec4fKt")

package de.brilaro.android_native.vut_jni

//vec4f
fun length(v: vec4f): Double {
	return v.length();
}

fun lengthf(v: vec4f): Float {
	return v.lengthf();
}

/**
 * Overloads rect by parameter type, so Float arguments select this vec4f version and Double
 * arguments select the vec4d one. The corners are stored as (x, y, x + width, y + height):
 * rect(1f, 2f, 3f, 4f) gives (1, 2, 4, 6).
 */
fun rect(x: Float, y: Float, width: Float, height: Float): vec4f {
	return vec4f(x, y, x + width, y + height);
}

/**
 * Each Number is converted with toFloat before the additions, so a Double such as 0.1 is rounded
 * to Float first.
 */
fun rectf(x: Number, y: Number, width: Number, height: Number): vec4f {
	return vec4f(x.toFloat(), y.toFloat(), x.toFloat() + width.toFloat(), y.toFloat() + height.toFloat());
}

operator fun Double.plus(vector: vec4f): vec4d {
	return vec4d(this) + vector;
}

operator fun Double.minus(vector: vec4f): vec4d {
	return vec4d(this) - vector;
}

operator fun Double.times(vector: vec4f): vec4d {
	return vec4d(this) * vector;
}

operator fun Double.div(vector: vec4f): vec4d {
	return vec4d(this) / vector;
}

/**
 * Mixing with vec4d widens the result to vec4d, which the vec4f-only overloads below never do.
 */
fun min(v1: vec4f, v2: vec4d): vec4d {
	return v1.min(v2);
}

fun max(v1: vec4f, v2: vec4d): vec4d {
	return v1.max(v2);
}

operator fun Float.plus(vector: vec4f): vec4f {
	return vec4f(this) + vector;
}

operator fun Float.minus(vector: vec4f): vec4f {
	return vec4f(this) - vector;
}

operator fun Float.times(vector: vec4f): vec4f {
	return vec4f(this) * vector;
}

operator fun Float.div(vector: vec4f): vec4f {
	return vec4f(this) / vector;
}

fun min(v1: vec4f, v2: vec4f): vec4f {
	return v1.min(v2);
}

fun max(v1: vec4f, v2: vec4f): vec4f {
	return v1.max(v2);
}

operator fun Long.plus(vector: vec4f): vec4f {
	return vec4l(this) + vector;
}

operator fun Long.minus(vector: vec4f): vec4f {
	return vec4l(this) - vector;
}

operator fun Long.times(vector: vec4f): vec4f {
	return vec4l(this) * vector;
}

operator fun Long.div(vector: vec4f): vec4f {
	return vec4l(this) / vector;
}

fun min(v1: vec4f, v2: vec4l): vec4f {
	return v1.min(v2);
}

fun max(v1: vec4f, v2: vec4l): vec4f {
	return v1.max(v2);
}

/**
 * Int scalars are wrapped as vec4i and come back as vec4f, the same as the Long operators above.
 */
operator fun Int.plus(vector: vec4f): vec4f {
	return vec4i(this) + vector;
}

operator fun Int.minus(vector: vec4f): vec4f {
	return vec4i(this) - vector;
}

operator fun Int.times(vector: vec4f): vec4f {
	return vec4i(this) * vector;
}

operator fun Int.div(vector: vec4f): vec4f {
	return vec4i(this) / vector;
}

fun min(v1: vec4f, v2: vec4i): vec4f {
	return v1.min(v2);
}

fun max(v1: vec4f, v2: vec4i): vec4f {
	return v1.max(v2);
}
