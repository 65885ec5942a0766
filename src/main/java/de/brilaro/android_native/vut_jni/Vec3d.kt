package de.brilaro.android_native.vut_jni

import java.util.Arrays
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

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

/**
 * Mutable three-component double vector. Arithmetic, rounding and swizzle members always return a
 * new instance, while set, setd and the component setters change this one in place and return it
 * for chaining.
 */
class vec3d() {
    /**
     * Fixed at three. Every loop bounded by size touches exactly indices 0 to 2, whatever the
     * length of the values array.
     */
    private val size = 3
    /**
     * Declared var only so the non-copying constructor can swap in a caller's array.
     */
    var values = DoubleArray(size)

    /**
     * The componentN operators allow destructuring, as in val (a, b, c) = v, giving values 0, 1
     * and 2 in order.
     */
    operator fun component1(): Double {
        return values[0]
    }

    operator fun component2(): Double {
        return values[1]
    }

    operator fun component3(): Double {
        return values[2]
    }

    /**
     * Special constructor for internal use.
     *
     * @param values The vector values. Length must match length of this vector type.
     * @param copy Decide whether the values should be copied or whether a reference to this
     *             array is used.
     */
    constructor(values: DoubleArray, copy: Boolean) : this() {
        // With copy the values are written into this vector's own array, so later changes to the
        // caller's array do not show up here.
        if (copy) {
            set(values)
        } else {
            // Without copy this vector keeps the caller's array itself, so writes through either
            // side are seen by both. The length is not checked here. A shorter array fails on
            // first access to a missing index. A longer one is kept whole, and members that loop
            // over values.indices (floor, ceil, round, sqrt, sin, cos, pow) then walk its full
            // length.
            this.values = values
        }
    }

    /**
     * Unary minus.
     * @return Negative of vector.
     */
    operator fun unaryMinus(): vec3d {
        val newValues = DoubleArray(size)

        var i = 0
        while (i < size) {
            newValues[i] = -values[i]
            ++i
        }
        // The array is freshly allocated and owned by nobody else, so handing it over without a
        // copy is enough.
        return vec3d(newValues, false)
    }

    /**
     * Unary plus.
     * @return Copy of vector.
     */
    operator fun unaryPlus(): vec3d {
        val newValues = DoubleArray(size)

        var i = 0
        while (i < size) {
            newValues[i] = values[i]
            ++i
        }
        return vec3d(newValues, false)
    }

    override fun equals(other: Any?): Boolean {
        (other as? vec3d)?.let {
            // Arrays.equals compares doubles by their bit patterns. NaN therefore equals NaN, and
            // 0.0 differs from -0.0, unlike the == operator on the plain components.
            return Arrays.equals(this.values, it.values)
        }
        return false
    }

    override fun hashCode(): Int {
        // Built on Arrays.hashCode, so vectors that are equal under equals above always hash
        // alike, including the NaN and signed-zero cases.
        return Arrays.hashCode(this.values) * 236
    }

    /**
     * Convenience method to calculate the length of the vector.
     * @return Length of the vector.
     */
    fun length(): Double {
        // Euclidean length as the root of the dot product with itself. For example (3, 4, 0) gives
        // sqrt(25) = 5.0, and (1, 1, 1) gives about 1.732.
        return sqrt(dot(this))
    }

    fun lengthf(): Float {
        // The dot product is summed in double and only narrowed to float before the root. Very
        // large sums can still overflow to Infinity in float.
        return sqrt(dot(this).toFloat())
    }

    operator fun get(index: Int): Double {
        return values[index]
    }

    fun setd(vararg values: Number): vec3d {
        for (i in values.indices) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    /**
     * Mutates this vector and returns it. The index is not range-checked beyond the array's own
     * bounds.
     */
    operator fun set(index: Int, value: Double): vec3d {
        values[index] = value
        return this
    }


    /**
     * Convert this vec to a string.
     *
     * @return A string representation of this vector.
     */
    override fun toString(): String {
        // The output looks like vec3d(1.0,2.0,3.0), with no spaces between components.
        val s = StringBuilder("vec3d(")
        for (i in 0 until size) {
            if (i > 0) {
                s.append(',')
            }
            s.append("" + values[i])
        }
        s.append(")")

        return s.toString()
    }

    /**
     * Math.abs also turns -0.0 into 0.0 and leaves NaN as NaN.
     */
    fun abs(): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            result[i] = Math.abs(this[i])
        }
        return result
    }

    /**
     * First component of this vector.
     */
    var x: Double
        get() = get(0)
        set(value) {
            set(0, value)
        }


    /**
     * Second component of this vector.
     * This property is only available on vectors with more than 1 components.
     */
    var y: Double
        get() = get(1)
        set(value) {
            set(1, value)
        }


    /**
     * Third component of this vector.
     * This property is only available on vectors with more than 2 components.
     */
    var z: Double
        get() = get(2)
        set(value) {
            set(2, value)
        }



    /**
     * First component of this vector as red in RGBA color space.
     */
    var r: Double
        get() = get(0)
        set(value) {
            set(0, value)
        }


    /**
     * 2nd component of this vector as green in RGBA color space.
     * This property is only available on vectors with more than 1 components.
     */
    var g: Double
        get() = get(1)
        set(value) {
            set(1, value)
        }


    /**
     * 3rd component of this vector as blue in RGBA color space.
     * This property is only available on vectors with more than 2 components.
     */
    var b: Double
        get() = get(2)
        set(value) {
            set(2, value)
        }


    /**
     * Constructor for vectors with the given array as their values.
     * The values will be copied into the vector.
     *
     * @param values The vector values. Length must match length of this vector type.
     */
    constructor(values: DoubleArray) : this() {
        set(values)
    }

    /**
     * Copy constructor for vectors.
     *
     * @param toCopy The vector to copy.
     */
    constructor(toCopy: vec3d) : this() {
        set(toCopy.values)
    }

    /**
     * Constructs a vector by putting the given value as all components.
     *
     * @param allValues The value for all components
     */
    constructor(allValues: Double) : this() {
        // Broadcasts one value to all three components. The scalar plus, minus, times and div
        // overloads rely on this.
        for (i in 0 until size) {
            values[i] = allValues
        }
    }

    /**
     * Set the values of the vector to those given as an array. The array length has to be equal to the vector size.
     *
     * @param values The array with the values
     * @return The vector with changed values.
     */
    fun set(values: DoubleArray): vec3d {
        // Only the first three entries are read, so longer arrays are accepted and the rest
        // ignored. A shorter array throws after the components before the missing index have
        // already been overwritten, leaving this vector partly updated.
        for (i in 0 until size) {
            this.values[i] = values[i]
        }
        return this
    }

    /**
     * Set the values of the vector to those of the given vector. The size of the vectors has to be equal.
     *
     * @param toCopy The vector to copy.
     * @return The vector with changed values.
     */
    fun set(toCopy: vec3d): vec3d {
        // Copies values, never shares the other vector's array.
        return set(toCopy.values)
    }

    /**
     * Constructor for vectors with the given array as their values.
     * The values will be copied into the vector.
     *
     * @param values The vector values. Length must match length of this vector type.
     */
    constructor(values: FloatArray) : this() {
        set(values)
    }

    /**
     * Copy constructor for vectors.
     *
     * @param toCopy The vector to copy.
     */
    constructor(toCopy: vec3f) : this() {
        set(toCopy.values)
    }

    /**
     * Constructs a vector by putting the given value as all components.
     *
     * @param allValues The value for all components
     */
    constructor(allValues: Float) : this() {
        for (i in 0 until size) {
            values[i] = allValues.toDouble()
        }
    }

    /**
     * Set the values of the vector to those given as an array. The array length has to be equal to the vector size.
     *
     * @param values The array with the values
     * @return The vector with changed values.
     */
    private fun set(values: FloatArray): vec3d {
        // Float to double widening is exact, so no precision is lost here.
        for (i in 0 until size) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    /**
     * Set the values of the vector to those of the given vector. The size of the vectors has to be equal.
     *
     * @param toCopy The vector to copy.
     * @return The vector with changed values.
     */
    private fun set(toCopy: vec3f): vec3d {
        return set(toCopy.values)
    }

    /**
     * Constructor for vectors with the given array as their values.
     * The values will be copied into the vector.
     *
     * @param values The vector values. Length must match length of this vector type.
     */
    constructor(values: LongArray) : this() {
        set(values)
    }

    /**
     * Copy constructor for vectors.
     *
     * @param toCopy The vector to copy.
     */
    constructor(toCopy: vec3l) : this() {
        set(toCopy.values)
    }

    /**
     * Constructs a vector by putting the given value as all components.
     *
     * @param allValues The value for all components
     */
    constructor(allValues: Long) : this() {
        for (i in 0 until size) {
            values[i] = allValues.toDouble()
        }
    }

    /**
     * Set the values of the vector to those given as an array. The array length has to be equal to the vector size.
     *
     * @param values The array with the values
     * @return The vector with changed values.
     */
    private fun set(values: LongArray): vec3d {
        // Long values beyond 2^53 in magnitude cannot all be held exactly in a double and are
        // rounded to the nearest representable one.
        for (i in 0 until size) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    /**
     * Set the values of the vector to those of the given vector. The size of the vectors has to be equal.
     *
     * @param toCopy The vector to copy.
     * @return The vector with changed values.
     */
    private fun set(toCopy: vec3l): vec3d {
        return set(toCopy.values)
    }

    /**
     * Constructor for vectors with the given array as their values.
     * The values will be copied into the vector.
     *
     * @param values The vector values. Length must match length of this vector type.
     */
    constructor(values: IntArray) : this() {
        set(values)
    }

    /**
     * Copy constructor for vectors.
     *
     * @param toCopy The vector to copy.
     */
    constructor(toCopy: vec3i) : this() {
        set(toCopy.values)
    }

    /**
     * Constructs a vector by putting the given value as all components.
     *
     * @param allValues The value for all components
     */
    constructor(allValues: Int) : this() {
        for (i in 0 until size) {
            values[i] = allValues.toDouble()
        }
    }

    /**
     * Set the values of the vector to those given as an array. The array length has to be equal to the vector size.
     *
     * @param values The array with the values
     * @return The vector with changed values.
     */
    private fun set(values: IntArray): vec3d {
        // Every Int fits exactly in a double.
        for (i in 0 until size) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    /**
     * Set the values of the vector to those of the given vector. The size of the vectors has to be equal.
     *
     * @param toCopy The vector to copy.
     * @return The vector with changed values.
     */
    private fun set(toCopy: vec3i): vec3d {
        return set(toCopy.values)
    }

    /**
     * Add a vector to this vector.
     *
     * @param other Vector that should be added to this vector.
     * @return A new vector, being the sum of the two vectors.
     */
    operator fun plus(other: vec3d): vec3d {
        return plus(other.values)
    }

    /**
     * Add a vector to this vector.
     *
     * @param values Values of vector that should be added to this vector.
     * @return A new vector, being the sum of the two vectors.
     */
    operator fun plus(values: DoubleArray): vec3d {
        // Neither this vector nor the argument is modified. Only the first three entries of the
        // array are used.
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] + values[i]
        }

        return newVec
    }

    /**
     * Add a scalar to this vector.
     *
     * @param scalar Scalar that should be added to all components of this vector.
     * @return A new vector, being the sum of this vector and the scalar.
     */
    operator fun plus(scalar: Double): vec3d {
        // The scalar is first expanded into a temporary vector with all three components equal to
        // it.
        val other = vec3d(scalar)

        return plus(other)
    }

    /**
     * Subtract a vector to this vector.
     *
     * @param other Vector that should be subtracted from this vector.
     * @return A new vector, being the difference of the two vectors.
     */
    operator fun minus(other: vec3d): vec3d {
        return minus(other.values)
    }

    /**
     * Subtract a vector to this vector.
     *
     * @param values Values of vector that should be subtracted to this vector.
     * @return A new vector, being the difference of the two vectors.
     */
    operator fun minus(values: DoubleArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] - values[i]
        }

        return newVec
    }

    /**
     * Subtract a scalar from the vector.
     *
     * @param scalar Scalar that should be subtracted from all components of this vector.
     * @return A new vector, being the difference of this vector and the scalar.
     */
    operator fun minus(scalar: Double): vec3d {
        // Subtracts the same scalar from each component, for example (5, 6, 7) - 1.0 gives (4, 5,
        // 6).
        val other = vec3d(scalar)

        return minus(other)
    }

    /**
     * Multiply vector with component wise.
     *
     * @param other Vector that should be multiplied with this vector.
     * @return A new vector, being the product of the two vectors.
     */
    operator fun times(other: vec3d): vec3d {
        return times(other.values)
    }

    /**
     * Multiply vector with component wise.
     *
     * @param values Values of vector that should be multiplied with this vector.
     * @return A new vector, being the product of the two vectors.
     */
    operator fun times(values: DoubleArray): vec3d {
        // Component-wise product, not a dot or cross product: (1, 2, 3) * (4, 5, 6) gives (4, 10,
        // 18).
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] * values[i]
        }

        return newVec
    }

    /**
     * Multiply vector by a scalar.
     *
     * @param scalar Scalar that should be multiplied with the components of this vector.
     * @return A new vector, being the product of this vector with the scalar.
     */
    operator fun times(scalar: Double): vec3d {
        val other = vec3d(scalar)

        return times(other)
    }

    /**
     * Divide vector with component wise.
     *
     * @param other Vector that should be used to divide the values of is vector.
     * @return A new vector, being the quotient of the two vectors.
     */
    operator fun div(other: vec3d): vec3d {
        return div(other.values)
    }

    /**
     * Divide vector with component wise.
     *
     * @param values Values of vector that should be used to divide the values of is vector.
     * @return A new vector, being the quotient of the two vectors.
     */
    operator fun div(values: DoubleArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            // Double division never throws. A zero divisor gives Infinity, -Infinity or NaN for
            // 0/0.
            newVec.values[i] = this.values[i] / values[i]
        }

        return newVec
    }

    /**
     * Divide vector by a scalar.
     *
     * @param scalar Scalar that should be used to divide all comopnents of this vector.
     * @return A new vector, being the quotient of this vector and the scalar.
     */
    operator fun div(scalar: Double): vec3d {
        val other = vec3d(scalar)

        return div(other)
    }

    /**
     * Multiplies this vector and the given vector component wise and returns the sum of all added up values.
     *
     * @param other The other vector.
     * @return The dot product.
     */
    fun dot(other: vec3d): Double {
        // Reuses the component-wise product and sums it, so each call allocates one temporary
        // vector. Example: (1, 2, 3) dot (4, 5, 6) = 4 + 10 + 18 = 32.
        val prod = times(other.values)

        var res: Double = 0.0
        for (i in 0 until size) {
            res += prod[i]
        }

        return res
    }

    fun min(v: vec3d): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            // Math.min returns NaN if either side is NaN, and treats -0.0 as smaller than 0.0.
            result[i] = Math.min(this[i], v[i])
        }
        return result
    }

    fun max(v: vec3d): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            // Same NaN and signed-zero rules as min, with -0.0 losing to 0.0.
            result[i] = Math.max(this[i], v[i])
        }
        return result
    }

    /**
     * Add a vector to this vector.
     *
     * @param other Vector that should be added to this vector.
     * @return A new vector, being the sum of the two vectors.
     */
    operator fun plus(other: vec3f): vec3d {
        return plus(other.values)
    }

    /**
     * Add a vector to this vector.
     *
     * @param values Values of vector that should be added to this vector.
     * @return A new vector, being the sum of the two vectors.
     */
    operator fun plus(values: FloatArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            // Each float is widened to double before adding, so the result keeps double precision.
            newVec.values[i] = this.values[i] + values[i]
        }

        return newVec
    }

    /**
     * Add a scalar to this vector.
     *
     * @param scalar Scalar that should be added to all components of this vector.
     * @return A new vector, being the sum of this vector and the scalar.
     */
    operator fun plus(scalar: Float): vec3d {
        val other = vec3d(scalar)

        return plus(other)
    }

    /**
     * Subtract a vector to this vector.
     *
     * @param other Vector that should be subtracted from this vector.
     * @return A new vector, being the difference of the two vectors.
     */
    operator fun minus(other: vec3f): vec3d {
        return minus(other.values)
    }

    /**
     * Subtract a vector to this vector.
     *
     * @param values Values of vector that should be subtracted to this vector.
     * @return A new vector, being the difference of the two vectors.
     */
    operator fun minus(values: FloatArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] - values[i]
        }

        return newVec
    }

    /**
     * Subtract a scalar from the vector.
     *
     * @param scalar Scalar that should be subtracted from all components of this vector.
     * @return A new vector, being the difference of this vector and the scalar.
     */
    operator fun minus(scalar: Float): vec3d {
        val other = vec3d(scalar)

        return minus(other)
    }

    /**
     * Multiply vector with component wise.
     *
     * @param other Vector that should be multiplied with this vector.
     * @return A new vector, being the product of the two vectors.
     */
    operator fun times(other: vec3f): vec3d {
        return times(other.values)
    }

    /**
     * Multiply vector with component wise.
     *
     * @param values Values of vector that should be multiplied with this vector.
     * @return A new vector, being the product of the two vectors.
     */
    operator fun times(values: FloatArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] * values[i]
        }

        return newVec
    }

    /**
     * Multiply vector by a scalar.
     *
     * @param scalar Scalar that should be multiplied with the components of this vector.
     * @return A new vector, being the product of this vector with the scalar.
     */
    operator fun times(scalar: Float): vec3d {
        val other = vec3d(scalar)

        return times(other)
    }

    /**
     * Divide vector with component wise.
     *
     * @param other Vector that should be used to divide the values of is vector.
     * @return A new vector, being the quotient of the two vectors.
     */
    operator fun div(other: vec3f): vec3d {
        return div(other.values)
    }

    /**
     * Divide vector with component wise.
     *
     * @param values Values of vector that should be used to divide the values of is vector.
     * @return A new vector, being the quotient of the two vectors.
     */
    operator fun div(values: FloatArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] / values[i]
        }

        return newVec
    }

    /**
     * Divide vector by a scalar.
     *
     * @param scalar Scalar that should be used to divide all comopnents of this vector.
     * @return A new vector, being the quotient of this vector and the scalar.
     */
    operator fun div(scalar: Float): vec3d {
        val other = vec3d(scalar)

        return div(other)
    }

    /**
     * Multiplies this vector and the given vector component wise and returns the sum of all added up values.
     *
     * @param other The other vector.
     * @return The dot product.
     */
    fun dot(other: vec3f): Double {
        val prod = times(other.values)

        var res: Double = 0.0
        for (i in 0 until size) {
            res += prod[i]
        }

        return res
    }

    fun min(v: vec3f): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            // The float component is widened before comparing, so the result is always double.
            result[i] = Math.min(this[i], v[i].toDouble())
        }
        return result
    }

    fun max(v: vec3f): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            result[i] = Math.max(this[i], v[i].toDouble())
        }
        return result
    }

    /**
     * Add a vector to this vector.
     *
     * @param other Vector that should be added to this vector.
     * @return A new vector, being the sum of the two vectors.
     */
    operator fun plus(other: vec3l): vec3d {
        return plus(other.values)
    }

    /**
     * Add a vector to this vector.
     *
     * @param values Values of vector that should be added to this vector.
     * @return A new vector, being the sum of the two vectors.
     */
    operator fun plus(values: LongArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            // Each long is converted to double before the add, with the rounding above 2^53 noted
            // for the long setters.
            newVec.values[i] = this.values[i] + values[i]
        }

        return newVec
    }

    /**
     * Add a scalar to this vector.
     *
     * @param scalar Scalar that should be added to all components of this vector.
     * @return A new vector, being the sum of this vector and the scalar.
     */
    operator fun plus(scalar: Long): vec3d {
        val other = vec3d(scalar)

        return plus(other)
    }

    /**
     * Subtract a vector to this vector.
     *
     * @param other Vector that should be subtracted from this vector.
     * @return A new vector, being the difference of the two vectors.
     */
    operator fun minus(other: vec3l): vec3d {
        return minus(other.values)
    }

    /**
     * Subtract a vector to this vector.
     *
     * @param values Values of vector that should be subtracted to this vector.
     * @return A new vector, being the difference of the two vectors.
     */
    operator fun minus(values: LongArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] - values[i]
        }

        return newVec
    }

    /**
     * Subtract a scalar from the vector.
     *
     * @param scalar Scalar that should be subtracted from all components of this vector.
     * @return A new vector, being the difference of this vector and the scalar.
     */
    operator fun minus(scalar: Long): vec3d {
        val other = vec3d(scalar)

        return minus(other)
    }

    /**
     * Multiply vector with component wise.
     *
     * @param other Vector that should be multiplied with this vector.
     * @return A new vector, being the product of the two vectors.
     */
    operator fun times(other: vec3l): vec3d {
        return times(other.values)
    }

    /**
     * Multiply vector with component wise.
     *
     * @param values Values of vector that should be multiplied with this vector.
     * @return A new vector, being the product of the two vectors.
     */
    operator fun times(values: LongArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] * values[i]
        }

        return newVec
    }

    /**
     * Multiply vector by a scalar.
     *
     * @param scalar Scalar that should be multiplied with the components of this vector.
     * @return A new vector, being the product of this vector with the scalar.
     */
    operator fun times(scalar: Long): vec3d {
        val other = vec3d(scalar)

        return times(other)
    }

    /**
     * Divide vector with component wise.
     *
     * @param other Vector that should be used to divide the values of is vector.
     * @return A new vector, being the quotient of the two vectors.
     */
    operator fun div(other: vec3l): vec3d {
        return div(other.values)
    }

    /**
     * Divide vector with component wise.
     *
     * @param values Values of vector that should be used to divide the values of is vector.
     * @return A new vector, being the quotient of the two vectors.
     */
    operator fun div(values: LongArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            // The long divisor is converted to double first, so there is no integer truncation:
            // 7.0 / 2L gives 3.5, and a zero divisor gives Infinity or NaN rather than an
            // ArithmeticException.
            newVec.values[i] = this.values[i] / values[i]
        }

        return newVec
    }

    /**
     * Divide vector by a scalar.
     *
     * @param scalar Scalar that should be used to divide all comopnents of this vector.
     * @return A new vector, being the quotient of this vector and the scalar.
     */
    operator fun div(scalar: Long): vec3d {
        val other = vec3d(scalar)

        return div(other)
    }

    /**
     * Multiplies this vector and the given vector component wise and returns the sum of all added up values.
     *
     * @param other The other vector.
     * @return The dot product.
     */
    fun dot(other: vec3l): Double {
        val prod = times(other.values)

        var res: Double = 0.0
        for (i in 0 until size) {
            res += prod[i]
        }

        return res
    }

    fun min(v: vec3l): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            result[i] = Math.min(this[i], v[i].toDouble())
        }
        return result
    }

    fun max(v: vec3l): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            result[i] = Math.max(this[i], v[i].toDouble())
        }
        return result
    }

    /**
     * Add a vector to this vector.
     *
     * @param other Vector that should be added to this vector.
     * @return A new vector, being the sum of the two vectors.
     */
    operator fun plus(other: vec3i): vec3d {
        return plus(other.values)
    }

    /**
     * Add a vector to this vector.
     *
     * @param values Values of vector that should be added to this vector.
     * @return A new vector, being the sum of the two vectors.
     */
    operator fun plus(values: IntArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] + values[i]
        }

        return newVec
    }

    /**
     * Add a scalar to this vector.
     *
     * @param scalar Scalar that should be added to all components of this vector.
     * @return A new vector, being the sum of this vector and the scalar.
     */
    operator fun plus(scalar: Int): vec3d {
        val other = vec3d(scalar)

        return plus(other)
    }

    /**
     * Subtract a vector to this vector.
     *
     * @param other Vector that should be subtracted from this vector.
     * @return A new vector, being the difference of the two vectors.
     */
    operator fun minus(other: vec3i): vec3d {
        return minus(other.values)
    }

    /**
     * Subtract a vector to this vector.
     *
     * @param values Values of vector that should be subtracted to this vector.
     * @return A new vector, being the difference of the two vectors.
     */
    operator fun minus(values: IntArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] - values[i]
        }

        return newVec
    }

    /**
     * Subtract a scalar from the vector.
     *
     * @param scalar Scalar that should be subtracted from all components of this vector.
     * @return A new vector, being the difference of this vector and the scalar.
     */
    operator fun minus(scalar: Int): vec3d {
        val other = vec3d(scalar)

        return minus(other)
    }

    /**
     * Multiply vector with component wise.
     *
     * @param other Vector that should be multiplied with this vector.
     * @return A new vector, being the product of the two vectors.
     */
    operator fun times(other: vec3i): vec3d {
        return times(other.values)
    }

    /**
     * Multiply vector with component wise.
     *
     * @param values Values of vector that should be multiplied with this vector.
     * @return A new vector, being the product of the two vectors.
     */
    operator fun times(values: IntArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            newVec.values[i] = this.values[i] * values[i]
        }

        return newVec
    }

    /**
     * Multiply vector by a scalar.
     *
     * @param scalar Scalar that should be multiplied with the components of this vector.
     * @return A new vector, being the product of this vector with the scalar.
     */
    operator fun times(scalar: Int): vec3d {
        val other = vec3d(scalar)

        return times(other)
    }

    /**
     * Divide vector with component wise.
     *
     * @param other Vector that should be used to divide the values of is vector.
     * @return A new vector, being the quotient of the two vectors.
     */
    operator fun div(other: vec3i): vec3d {
        return div(other.values)
    }

    /**
     * Divide vector with component wise.
     *
     * @param values Values of vector that should be used to divide the values of is vector.
     * @return A new vector, being the quotient of the two vectors.
     */
    operator fun div(values: IntArray): vec3d {
        val newVec = vec3d()
        for (i in 0 until size) {
            // As with long, the int divisor is converted to double, so 7.0 / 2 gives 3.5 and
            // division by 0 never throws.
            newVec.values[i] = this.values[i] / values[i]
        }

        return newVec
    }

    /**
     * Divide vector by a scalar.
     *
     * @param scalar Scalar that should be used to divide all comopnents of this vector.
     * @return A new vector, being the quotient of this vector and the scalar.
     */
    operator fun div(scalar: Int): vec3d {
        val other = vec3d(scalar)

        return div(other)
    }

    /**
     * Multiplies this vector and the given vector component wise and returns the sum of all added up values.
     *
     * @param other The other vector.
     * @return The dot product.
     */
    fun dot(other: vec3i): Double {
        // Int components are widened exactly, and the sum is carried out in double.
        val prod = times(other.values)

        var res: Double = 0.0
        for (i in 0 until size) {
            res += prod[i]
        }

        return res
    }

    fun min(v: vec3i): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            result[i] = Math.min(this[i], v[i].toDouble())
        }
        return result
    }

    fun max(v: vec3i): vec3d {
        val result = vec3d()
        for (i in 0 until size) {
            result[i] = Math.max(this[i], v[i].toDouble())
        }
        return result
    }

    fun floor(): vec3d {
        val result = vec3d()
        // Inside this member the one-argument floor call resolves to kotlin.math.floor, because
        // the member itself takes no arguments. The loop follows the real array length, not size.
        for (i in values.indices) {
            result.set(i, floor(get(i)))
        }
        return result
    }

    fun ceil(): vec3d {
        val result = vec3d()
        for (i in values.indices) {
            // Rounds toward positive infinity, so -1.5 gives -1.0 and 1.2 gives 2.0.
            result.set(i, ceil(get(i)))
        }
        return result
    }

    fun round(): vec3d {
        val result = vec3d()
        for (i in values.indices) {
            // Math.rint rounds halves to the even neighbour: 2.5 gives 2.0 and 3.5 gives 4.0.
            // Unlike Math.round it returns a double and never clamps to the long range.
            result.set(i, Math.rint(get(i)))
        }
        return result
    }

    fun sqrt(): vec3d {
        val result = vec3d()
        for (i in values.indices) {
            // A negative component yields NaN, and -0.0 stays -0.0.
            result.set(i, sqrt(get(i)))
        }
        return result
    }

    fun sin(): vec3d {
        val result = vec3d()
        for (i in values.indices) {
            // Arguments are in radians.
            result.set(i, sin(get(i)))
        }
        return result
    }

    fun cos(): vec3d {
        val result = vec3d()
        for (i in values.indices) {
            // Arguments are in radians, as for sin.
            result.set(i, Math.cos(get(i)))
        }
        return result
    }

    fun pow(exp: vec3d): vec3d {
        val result = vec3d()
        for (i in values.indices) {
            // Each component is raised to the matching exponent component, for example (2, 3, 4)
            // pow (3, 2, 0.5) gives (8, 9, 2). A negative base with a non-integer exponent gives
            // NaN.
            result.set(i, get(i).pow(exp[i]))
        }
        return result
    }

    /**
     * Constructs a vector with the given components in the given order.
     *
     * @param x First value of the vector.
     * @param y Second value of the vector.
     * @param z Third value of the vector.
     */
    constructor(x: Number, y: Number, z: Number) : this() {
        this.x = x.toDouble()
        this.y = y.toDouble()
        this.z = z.toDouble()
    }

    /**
     * Constructs a vector with the given value as the first component and
     * the given vector 2 as the last components.
     *
     * @param x Single component
     * @param yz Two components
     */
    constructor(x: Double, yz: vec2d) : this(x, yz.x, yz.y) {
    }

    /**
     * Constructs a vector with the given vector 2 as the first components and
     * the given value as the third component.
     *
     * @param xy Two components
     * @param z Single component
     */
    constructor(xy: vec2d, z: Double) : this(xy.x, xy.y, z) {
    }

    /**
     * Each swizzle getter builds a new vector from the current components. It is a copy, not a
     * view, so writing to the result never changes this vector.
     */
    val xx: vec2d
        get() = vec2d(x, x)

    val xy: vec2d
        get() = vec2d(x, y)

    val xz: vec2d
        get() = vec2d(x, z)

    val yx: vec2d
        get() = vec2d(y, x)

    val yy: vec2d
        get() = vec2d(y, y)

    val yz: vec2d
        get() = vec2d(y, z)

    val zx: vec2d
        get() = vec2d(z, x)

    val zy: vec2d
        get() = vec2d(z, y)

    val zz: vec2d
        get() = vec2d(z, z)

    /**
     * Three-component swizzles may repeat or reorder components. For (1, 2, 3), zyx gives (3, 2,
     * 1) and xxz gives (1, 1, 3).
     */
    val xxx: vec3d
        get() = vec3d(x, x, x)

    val xxy: vec3d
        get() = vec3d(x, x, y)

    val xxz: vec3d
        get() = vec3d(x, x, z)

    val xyx: vec3d
        get() = vec3d(x, y, x)

    val xyy: vec3d
        get() = vec3d(x, y, y)

    /**
     * xyz is a plain copy of this vector, equal to it but with a separate array.
     */
    val xyz: vec3d
        get() = vec3d(x, y, z)

    val xzx: vec3d
        get() = vec3d(x, z, x)

    val xzy: vec3d
        get() = vec3d(x, z, y)

    val xzz: vec3d
        get() = vec3d(x, z, z)

    val yxx: vec3d
        get() = vec3d(y, x, x)

    val yxy: vec3d
        get() = vec3d(y, x, y)

    val yxz: vec3d
        get() = vec3d(y, x, z)

    val yyx: vec3d
        get() = vec3d(y, y, x)

    val yyy: vec3d
        get() = vec3d(y, y, y)

    val yyz: vec3d
        get() = vec3d(y, y, z)

    val yzx: vec3d
        get() = vec3d(y, z, x)

    val yzy: vec3d
        get() = vec3d(y, z, y)

    val yzz: vec3d
        get() = vec3d(y, z, z)

    val zxx: vec3d
        get() = vec3d(z, x, x)

    val zxy: vec3d
        get() = vec3d(z, x, y)

    val zxz: vec3d
        get() = vec3d(z, x, z)

    val zyx: vec3d
        get() = vec3d(z, y, x)

    val zyy: vec3d
        get() = vec3d(z, y, y)

    val zyz: vec3d
        get() = vec3d(z, y, z)

    val zzx: vec3d
        get() = vec3d(z, z, x)

    val zzy: vec3d
        get() = vec3d(z, z, y)

    val zzz: vec3d
        get() = vec3d(z, z, z)

    /**
     * Four-component swizzles repeat components to fill the fourth slot. For (1, 2, 3), xyzx gives
     * (1, 2, 3, 1).
     */
    val xxxx: vec4d
        get() = vec4d(x, x, x, x)

    val xxxy: vec4d
        get() = vec4d(x, x, x, y)

    val xxxz: vec4d
        get() = vec4d(x, x, x, z)

    val xxyx: vec4d
        get() = vec4d(x, x, y, x)

    val xxyy: vec4d
        get() = vec4d(x, x, y, y)

    val xxyz: vec4d
        get() = vec4d(x, x, y, z)

    val xxzx: vec4d
        get() = vec4d(x, x, z, x)

    val xxzy: vec4d
        get() = vec4d(x, x, z, y)

    val xxzz: vec4d
        get() = vec4d(x, x, z, z)

    val xyxx: vec4d
        get() = vec4d(x, y, x, x)

    val xyxy: vec4d
        get() = vec4d(x, y, x, y)

    val xyxz: vec4d
        get() = vec4d(x, y, x, z)

    val xyyx: vec4d
        get() = vec4d(x, y, y, x)

    val xyyy: vec4d
        get() = vec4d(x, y, y, y)

    val xyyz: vec4d
        get() = vec4d(x, y, y, z)

    val xyzx: vec4d
        get() = vec4d(x, y, z, x)

    val xyzy: vec4d
        get() = vec4d(x, y, z, y)

    val xyzz: vec4d
        get() = vec4d(x, y, z, z)

    val xzxx: vec4d
        get() = vec4d(x, z, x, x)

    val xzxy: vec4d
        get() = vec4d(x, z, x, y)

    val xzxz: vec4d
        get() = vec4d(x, z, x, z)

    val xzyx: vec4d
        get() = vec4d(x, z, y, x)

    val xzyy: vec4d
        get() = vec4d(x, z, y, y)

    val xzyz: vec4d
        get() = vec4d(x, z, y, z)

    val xzzx: vec4d
        get() = vec4d(x, z, z, x)

    val xzzy: vec4d
        get() = vec4d(x, z, z, y)

    val xzzz: vec4d
        get() = vec4d(x, z, z, z)

    val yxxx: vec4d
        get() = vec4d(y, x, x, x)

    val yxxy: vec4d
        get() = vec4d(y, x, x, y)

    val yxxz: vec4d
        get() = vec4d(y, x, x, z)

    val yxyx: vec4d
        get() = vec4d(y, x, y, x)

    val yxyy: vec4d
        get() = vec4d(y, x, y, y)

    val yxyz: vec4d
        get() = vec4d(y, x, y, z)

    val yxzx: vec4d
        get() = vec4d(y, x, z, x)

    val yxzy: vec4d
        get() = vec4d(y, x, z, y)

    val yxzz: vec4d
        get() = vec4d(y, x, z, z)

    val yyxx: vec4d
        get() = vec4d(y, y, x, x)

    val yyxy: vec4d
        get() = vec4d(y, y, x, y)

    val yyxz: vec4d
        get() = vec4d(y, y, x, z)

    val yyyx: vec4d
        get() = vec4d(y, y, y, x)

    val yyyy: vec4d
        get() = vec4d(y, y, y, y)

    val yyyz: vec4d
        get() = vec4d(y, y, y, z)

    val yyzx: vec4d
        get() = vec4d(y, y, z, x)

    val yyzy: vec4d
        get() = vec4d(y, y, z, y)

    val yyzz: vec4d
        get() = vec4d(y, y, z, z)

    val yzxx: vec4d
        get() = vec4d(y, z, x, x)

    val yzxy: vec4d
        get() = vec4d(y, z, x, y)

    val yzxz: vec4d
        get() = vec4d(y, z, x, z)

    val yzyx: vec4d
        get() = vec4d(y, z, y, x)

    val yzyy: vec4d
        get() = vec4d(y, z, y, y)

    val yzyz: vec4d
        get() = vec4d(y, z, y, z)

    val yzzx: vec4d
        get() = vec4d(y, z, z, x)

    val yzzy: vec4d
        get() = vec4d(y, z, z, y)

    val yzzz: vec4d
        get() = vec4d(y, z, z, z)

    val zxxx: vec4d
        get() = vec4d(z, x, x, x)

    val zxxy: vec4d
        get() = vec4d(z, x, x, y)

    val zxxz: vec4d
        get() = vec4d(z, x, x, z)

    val zxyx: vec4d
        get() = vec4d(z, x, y, x)

    val zxyy: vec4d
        get() = vec4d(z, x, y, y)

    val zxyz: vec4d
        get() = vec4d(z, x, y, z)

    val zxzx: vec4d
        get() = vec4d(z, x, z, x)

    val zxzy: vec4d
        get() = vec4d(z, x, z, y)

    val zxzz: vec4d
        get() = vec4d(z, x, z, z)

    val zyxx: vec4d
        get() = vec4d(z, y, x, x)

    val zyxy: vec4d
        get() = vec4d(z, y, x, y)

    val zyxz: vec4d
        get() = vec4d(z, y, x, z)

    val zyyx: vec4d
        get() = vec4d(z, y, y, x)

    val zyyy: vec4d
        get() = vec4d(z, y, y, y)

    val zyyz: vec4d
        get() = vec4d(z, y, y, z)

    val zyzx: vec4d
        get() = vec4d(z, y, z, x)

    val zyzy: vec4d
        get() = vec4d(z, y, z, y)

    val zyzz: vec4d
        get() = vec4d(z, y, z, z)

    val zzxx: vec4d
        get() = vec4d(z, z, x, x)

    val zzxy: vec4d
        get() = vec4d(z, z, x, y)

    val zzxz: vec4d
        get() = vec4d(z, z, x, z)

    val zzyx: vec4d
        get() = vec4d(z, z, y, x)

    val zzyy: vec4d
        get() = vec4d(z, z, y, y)

    val zzyz: vec4d
        get() = vec4d(z, z, y, z)

    val zzzx: vec4d
        get() = vec4d(z, z, z, x)

    val zzzy: vec4d
        get() = vec4d(z, z, z, y)

    val zzzz: vec4d
        get() = vec4d(z, z, z, z)

}
