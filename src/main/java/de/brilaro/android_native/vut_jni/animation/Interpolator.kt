package de.brilaro.android_native.vut_jni.animation

import kotlin.math.PI
import kotlin.math.cos

/**
 * Easing curves over the time fraction 0..1; each maps 0 to 0 and 1 to 1. Quadratic and Cubic ease
 * in and out, Sinusoidal follows half a cosine wave.
 */
enum class Interpolator {
    Linear {
        override fun curve(t: Double) = t
    },
    Quadratic {
        override fun curve(t: Double) = if (t < 0.5) 2 * t * t else 1 - 2 * (1 - t) * (1 - t)
    },
    Cubic {
        override fun curve(t: Double) = if (t < 0.5) 4 * t * t * t else 1 - 4 * (1 - t) * (1 - t) * (1 - t)
    },
    Sinusoidal {
        override fun curve(t: Double) = (1 - cos(PI * t)) / 2
    };

    abstract fun curve(t: Double): Double

    /**
     * The curve as a function from the time fraction to the scalar type: Float for a float type,
     * else Double.
     */
    @Suppress("UNCHECKED_CAST")
    fun <ScalarType> make(scalarType: Class<*>): (time01: Double) -> ScalarType {
        return if (scalarType == Float::class.java || scalarType == Float::class.javaObjectType) {
            { t: Double -> curve(t).toFloat() as ScalarType }
        } else {
            { t: Double -> curve(t) as ScalarType }
        }
    }
}
