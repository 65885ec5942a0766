@file:JvmName("AnimatedValueKt")

package de.brilaro.android_native.vut_jni.animation

/**
 * Takes an initial value and if its type needs to be further specified (e.g. a math.Vector, for which you want float for good performance),
 * define it by scalarType. Example: to get a vector of doubles use `animatedValue(someVector, Double::class.java)`.
 *
 * @param initialValue The initial, start value. Note: the type must have a distributive property like common mathematical addition, multiplication or subtraction.
 * @param scalarType A member type restriction, e.g. [Float] or [Double]
 * @param interpolator The interpolation type is defined by a parameter from [Interpolator]
 */
fun <ValueType, ScalarType> animatedValue(initialValue: ValueType, scalarType: Class<ScalarType>, interpolator: Interpolator = Interpolator.Cubic): AnimatedValue<ValueType, ScalarType> {
    // This is the same as AnimatedValue.make. The interpolator turns the scalar class into a
    // time-to-scalar function, so the scalar type decides which times overload is used.
    return AnimatedValue(interpolator.make(scalarType), initialValue)
}
