/*
 * Averages captureQuality over a face list; an empty list returns NaN.
 */
@file:JvmName("FaceKt")

package de.obberix.calvin.data

fun List<Face>.getFaceCaptureQuality(): Float {
	if (this.isEmpty()) {
		return Float.NaN
	}
	return this
		.map { it.captureQuality }
		.average()
		.toFloat()
}
