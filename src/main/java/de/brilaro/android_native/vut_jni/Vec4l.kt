/*
 * Provides vec4l, a mutable four-component Long vector over one LongArray of length 4, with
 * top-level helpers, scalar-first operators and rectangle methods that match the Int version.
 * Operators never modify their operands and always return a new vector. Combining with vec4d or
 * vec4f yields those types, while Long and Int operands yield vec4l because every Int is widened
 * to Long first. The named properties and swizzles all map onto the same four slots, and the rect*
 * methods use the xy and zw swizzles as the top-left and bottom-right corners. Conversions from
 * floating-point sources truncate with toLong().
 */
package de.brilaro.android_native.vut_jni

import java.util.Arrays

/**
 * Top-level length(v) and lengthf(v) forward to the members, which take the square root of the
 * Long dot product with itself.
 */
fun length(v: vec4l): Double {
    return v.length()
}

fun lengthf(v: vec4l): Float {
    return v.lengthf()
}

/**
 * Corner form of a position and size: rect(5L, 5L, 10L, 20L) is (5, 5, 15, 25).
 */
fun rect(x:Long, y:Long, width:Long, height:Long): vec4l {
    return vec4l(x,y,x+width,y+height)
}

/**
 * Number overload that truncates each argument with toLong() before summing, so rectl(1.5, 0, 2.5,
 * 1) gives (1, 0, 3, 1).
 */
fun rectl(x:Number, y:Number, width:Number, height:Number): vec4l {
    return vec4l(x.toLong(),y.toLong(),x.toLong()+width.toLong(),y.toLong()+height.toLong())
}


/**
 * Scalar-first Double operators broadcast the scalar into a vec4d, which stays the left operand
 * for minus and div.
 */
operator fun Double.plus(vector: vec4l): vec4d {
    return vec4d(this).plus(vector)
}

operator fun Double.minus(vector: vec4l): vec4d {
    return vec4d(this).minus(vector)
}

operator fun Double.times(vector: vec4l): vec4d {
    return vec4d(this).times(vector)
}

operator fun Double.div(vector: vec4l): vec4d {
    return vec4d(this).div(vector)
}

/**
 * Mixed min/max return vec4d and widen each Long to Double before comparing; Long values above
 * 2^53 in magnitude may round in the process.
 */
fun min(v1: vec4l, v2: vec4d): vec4d {
    return v1.min(v2)
}

fun max(v1: vec4l, v2: vec4d): vec4d {
    return v1.max(v2)
}

/**
 * Float scalar-first operators; the result is vec4f.
 */
operator fun Float.plus(vector:vec4l): vec4f {
    return vec4f(this).plus(vector)
}

operator fun Float.minus(vector:vec4l): vec4f {
    return vec4f(this).minus(vector)
}

operator fun Float.times(vector:vec4l): vec4f {
    return vec4f(this).times(vector)
}

operator fun Float.div(vector:vec4l): vec4f {
    return vec4f(this).div(vector)
}

/**
 * Float min/max widen each Long to Float before comparing and return a new vec4f.
 */
fun min(v1: vec4l, v2: vec4f): vec4f {
    return v1.min(v2)
}

fun max(v1: vec4l, v2: vec4f): vec4f {
    return v1.max(v2)
}

/**
 * Long scalar-first operators: 100L / v for v = (3,7,10,-4) gives (33,14,10,-25) by truncating
 * division, and a zero component throws ArithmeticException.
 */
operator fun Long.plus(vector:vec4l): vec4l {
    return vec4l(this).plus(vector)
}

operator fun Long.minus(vector:vec4l): vec4l {
    return vec4l(this).minus(vector)
}

operator fun Long.times(vector:vec4l): vec4l {
    return vec4l(this).times(vector)
}

operator fun Long.div(vector:vec4l): vec4l {
    return vec4l(this).div(vector)
}

fun min(v1: vec4l, v2: vec4l): vec4l {
    return v1.min(v2)
}

fun max(v1: vec4l, v2: vec4l): vec4l {
    return v1.max(v2)
}

/**
 * An Int scalar is broadcast into a vec4i, whose Long overloads widen it, so the result is still
 * vec4l: 3 - vec4l(1L) is (2,2,2,2).
 */
operator fun Int.plus(vector:vec4l): vec4l {
    return vec4i(this).plus(vector)
}

operator fun Int.minus(vector:vec4l): vec4l {
    return vec4i(this).minus(vector)
}

operator fun Int.times(vector:vec4l): vec4l {
    return vec4i(this).times(vector)
}

operator fun Int.div(vector:vec4l): vec4l {
    return vec4i(this).div(vector)
}

/**
 * min/max against a vec4i widen the Int components and return vec4l.
 */
fun min(v1: vec4l, v2: vec4i): vec4l {
    return v1.min(v2)
}

fun max(v1: vec4l, v2: vec4i): vec4l {
    return v1.max(v2)
}

/**
 * Mutable Long 4-vector; all of its state is in values.
 */
class vec4l {

    /**
     * Backing array. Every method indexes 0 to 3, so an array adopted with copy=false needs at
     * least four elements.
     */
    var values = LongArray(4)

    /**
     * Copy constructor: it fills the default array from toCopy, so the two vectors do not share
     * storage.
     */
    constructor(toCopy: vec4l) {
        set(toCopy)
    }

    /**
     * Broadcast constructor: vec4l(9L) is (9,9,9,9); the Long scalar operators rely on it.
     */
    constructor(allValues: Long) {
        for (i in 0..3) {
            values[i] = allValues
        }
    }

    /**
     * Copies the first four elements of values in place and returns this. Extra elements are
     * ignored, and fewer than four throws ArrayIndexOutOfBoundsException.
     */
    fun set(values: LongArray): vec4l {
        for (i in 0..3) {
            this.values[i] = values[i]
        }
        return this
    }

    fun set(toCopy: vec4l): vec4l {
        return set(toCopy.values)
    }

    /**
     * Allocates a fresh array before copying, so the caller's array is never shared.
     */
    constructor(values: LongArray) {
        this.values = LongArray(4)
        set(values)
    }

    /**
     * The componentN operators enable val (x, y, z, w) = v.
     */
    operator fun component1(): Long {
        return values[0]
    }

    operator fun component2(): Long {
        return values[1]
    }

    operator fun component3(): Long {
        return values[2]
    }

    operator fun component4(): Long {
        return values[3]
    }

    /**
     * Zero vector from the LongArray(4) initializer.
     */
    constructor()

    /**
     * copy = true copies the first four elements into a new array. copy = false adopts the
     * argument, so later writes to either side show up in both.
     */
    constructor(values: LongArray, copy: Boolean) {
        if (copy) {
            this.values = LongArray(4)
            set(values)
        } else {
            this.values = values
        }
    }

    /**
     * Negates into a freshly allocated array; under two's-complement, Long.MIN_VALUE negates to
     * itself.
     */
    operator fun unaryMinus(): vec4l {
        val result = LongArray(4)
        for (i in result.indices) {
            result[i] = -values[i]
        }
        return vec4l(result, false) // we do not make a copy here, because we already created a new array
    }

    /**
     * Returns a copy rather than this, so mutating the result leaves the operand intact.
     */
    operator fun unaryPlus(): vec4l {
        val result = LongArray(4)
        for (i in result.indices) {
            result[i] = values[i]
        }
        return vec4l(result, false) // we do not make a copy here, because we already created a new array
    }

    /**
     * Equal only to another vec4l with identical values in the same order; null, vec4i and other
     * types give false.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? vec4l)?.let { Arrays.equals(values, other.values) } ?: false
    }

    /**
     * Depends only on the array contents, matching equals; 59 * 4 is the same factor 236 that
     * vec4i uses.
     */
    override fun hashCode(): Int {
        return 59 * 4 * Arrays.hashCode(values)
    }

    /** Computes the Euclidean length of this instance. */
    fun length(): Double {
        // dot(this) sums the squared components in Long; (2,3,6,0) gives 49 and therefore 7.0.
        return Math.sqrt(this.dot(this).toDouble())
    }

    /** Computes the Euclidean length of this instance. */
    fun lengthf(): Float {
        // The Long sum is converted to Float before the square root, so sums above 2^24 are
        // rounded first.
        return Math.sqrt(this.dot(this).toFloat().toDouble()).toFloat()
    }

    /**
     * Index access for 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    operator fun get(index: Int): Long {
        return this.values[index]
    }

    /**
     * Writes the arguments from index 0 in order after toLong(). setl(1, 2.9) sets x=1 and y=2 and
     * leaves z and w alone, while more than four arguments throws. Returns this.
     */
    fun setl(vararg values: Number): vec4l {
        for (i in values.indices) {
            this.values[i] = values[i].toLong()
        }
        return this
    }

    /**
     * Backs v[i] = n and returns this for chaining.
     */
    operator fun set(index: Int, value: Long): vec4l {
        this.values[index] = value
        return this
    }

    /**
     * Formats as vec4l(1,2,3,4) without spaces.
     */
    override fun toString(): String {
        val builder = StringBuilder("vec4l(")
        for (i in 0..3) {
            if (i > 0) {
                builder.append(',')
            }
            builder.append(values[i].toString())
        }
        return builder.append(")").toString()
    }

    /** performs a componentwise absolute call  */
    fun abs(): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            // Each component goes through kotlin.math.abs into the new vector; abs(Long.MIN_VALUE)
            // stays Long.MIN_VALUE.
            result[i] = kotlin.math.abs(get(i))
        }
        return result
    }

    // ---------------- SWIZZLE COMPONENTS -----------------
    var x: Long
        get() = this.values[0]
        set(value) {
            // x, y, z and w map to slots 0 to 3. r/g/b/a and left/top/right/bottom below alias the
            // same slots, so writing r also changes x and left.
            this.values[0] = value
        }

    var y: Long
        get() = this.values[1]
        set(value) {
            this.values[1] = value
        }

    var z: Long
        get() = this.values[2]
        set(value) {
            this.values[2] = value
        }

    var w: Long
        get() = this.values[3]
        set(value) {
            this.values[3] = value
        }

    var r: Long
        get() = this.values[0]
        set(value) {
            this.values[0] = value
        }

    var g: Long
        get() = this.values[1]
        set(value) {
            this.values[1] = value
        }

    var b: Long
        get() = this.values[2]
        set(value) {
            this.values[2] = value
        }

    var a: Long
        get() = this.values[3]
        set(value) {
            this.values[3] = value
        }

    /**
     * Rectangle names: left and top form the first corner and right and bottom the second. The
     * rect* methods use these with right and bottom exclusive.
     */
    var left: Long
        get() = this.values[0]
        set(value) {
            this.values[0] = value
        }

    var top: Long
        get() = this.values[1]
        set(value) {
            this.values[1] = value
        }

    var right: Long
        get() = this.values[2]
        set(value) {
            this.values[2] = value
        }

    var bottom: Long
        get() = this.values[3]
        set(value) {
            this.values[3] = value
        }


    /**
     * Floating-point sources are converted with toLong(), which truncates toward zero, maps NaN to
     * 0 and clamps to the Long range: 2.7 becomes 2 and -2.7 becomes -2.
     */
    constructor(values: DoubleArray) {
        this.values = LongArray(4)
        set(values)
    }

    /**
     * Copy from vec4d; the values pass through the same truncating conversion.
     */
    constructor(toCopy: vec4d) {
        set(toCopy.values)
    }

    /**
     * Broadcast of a Double truncated once to Long: vec4l(3.9) is (3,3,3,3).
     */
    constructor(allValues: Double) {
        for (i in 0..3) {
            values[i] = allValues.toLong()
        }
    }

    private fun set(values: DoubleArray): vec4l {
        for (i in 0..3) {
            this.values[i] = values[i].toLong()
        }
        return this
    }

    @Suppress("unused")
    private fun set(toCopy: vec4d): vec4l {
        return set(toCopy.values)
    }


    /**
     * Float sources use the same truncation rules as the Double ones.
     */
    constructor(values: FloatArray) {
        this.values = LongArray(4)
        set(values)
    }

    constructor(toCopy: vec4f) {
        set(toCopy.values)
    }

    constructor(allValues: Float) {
        for (i in 0..3) {
            values[i] = allValues.toLong()
        }
    }

    private fun set(values: FloatArray): vec4l {
        for (i in 0..3) {
            this.values[i] = values[i].toLong()
        }
        return this
    }

    @Suppress("unused")
    private fun set(toCopy: vec4f): vec4l {
        return set(toCopy.values)
    }


    /**
     * Int sources widen exactly, so no value changes: vec4l(intArrayOf(-1, 0, 1, 2)) is
     * (-1,0,1,2).
     */
    constructor(values: IntArray) {
        this.values = LongArray(4)
        set(values)
    }

    constructor(toCopy: vec4i) {
        set(toCopy.values)
    }

    /**
     * Int broadcast used by plus(scalar: Int) and the other Int scalar operators below.
     */
    constructor(allValues: Int) {
        for (i in 0..3) {
            values[i] = allValues.toLong()
        }
    }

    private fun set(values: IntArray): vec4l {
        for (i in 0..3) {
            this.values[i] = values[i].toLong()
        }
        return this
    }

    @Suppress("unused")
    private fun set(toCopy: vec4i): vec4l {
        return set(toCopy.values)
    }


    // ---------------- LIB OPERATOR ADD -----------------
    operator fun plus(other: vec4d): vec4d {
        return plus(
            other.values
        )
    }

    /**
     * Unlike the Int version, this overload is an operator, so v + doubleArrayOf(...) works
     * directly. Each Long is widened to Double, and the result is a new vec4d.
     */
    operator fun plus(values: DoubleArray): vec4d {
        val result = vec4d()
        for (i in 0..3) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    /**
     * Broadcasts the scalar into a vec4d and reuses the vector path, so v + 0.5 adds 0.5 to every
     * component.
     */
    operator fun plus(scalar: Double): vec4d {
        return plus(vec4d(scalar))
    }

    // ---------------- LIB OPERATOR MINUS  -----------------
    operator fun minus(other: vec4d): vec4d {
        return minus(
            other.values
        )
    }

    operator fun minus(values: DoubleArray): vec4d {
        val result = vec4d()
        for (i in 0..3) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    operator fun minus(scalar: Double): vec4d {
        return minus(vec4d(scalar))
    }

    // ---------------- LIB OPERATOR MULTIPLY   -----------------
    operator fun times(other: vec4d): vec4d {
        return times(
            other.values
        )
    }

    operator fun times(values: DoubleArray): vec4d {
        val result = vec4d()
        for (i in 0..3) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    operator fun times(scalar: Double): vec4d {
        return times(vec4d(scalar))
    }

    // ---------------- LIB OPERATOR DIVIDE   -----------------
    operator fun div(other: vec4d): vec4d {
        return div(
            other.values
        )
    }

    /**
     * Floating-point division: a zero divisor yields Infinity or NaN rather than an exception.
     */
    operator fun div(values: DoubleArray): vec4d {
        val result = vec4d()
        for (i in 0..3) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    operator fun div(scalar: Double): vec4d {
        return div(vec4d(scalar))
    }

    /**
     * Sums the four Double products; (1,2,3,4) dot (1.0,1.0,1.0,1.0) is 10.0.
     */
    infix fun dot(other: vec4d): Double {
        val result = times(other.values)
        var sum = 0.0
        for (i in 0..3) {
            sum += result[i]
        }
        return sum
    }

    /**
     * Widens each component to Double before Math.min, so the result is vec4d.
     */
    fun min(v: vec4d): vec4d {
        val result = vec4d()
        for (i in 0..3) {
            result[i] = Math.min(get(i).toDouble(), v[i])
        }
        return result
    }

    fun max(v: vec4d): vec4d {
        val result = vec4d()
        for (i in 0..3) {
            result[i] = Math.max(get(i).toDouble(), v[i])
        }
        return result
    }


    // ---------------- LIB OPERATOR ADD -----------------
    operator fun plus(other: vec4f): vec4f {
        return plus(
            other.values
        )
    }

    /**
     * The Float overloads mirror the Double ones; Long values are converted to Float, which rounds
     * magnitudes above 2^24.
     */
    operator fun plus(values: FloatArray): vec4f {
        val result = vec4f()
        for (i in 0..3) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    operator fun plus(scalar: Float): vec4f {
        return plus(vec4f(scalar))
    }

    // ---------------- LIB OPERATOR MINUS  -----------------
    operator fun minus(other: vec4f): vec4f {
        return minus(
            other.values
        )
    }

    operator fun minus(values: FloatArray): vec4f {
        val result = vec4f()
        for (i in 0..3) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    operator fun minus(scalar: Float): vec4f {
        return minus(vec4f(scalar))
    }

    // ---------------- LIB OPERATOR MULTIPLY   -----------------
    operator fun times(other: vec4f): vec4f {
        return times(
            other.values
        )
    }

    operator fun times(values: FloatArray): vec4f {
        val result = vec4f()
        for (i in 0..3) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    operator fun times(scalar: Float): vec4f {
        return times(vec4f(scalar))
    }

    // ---------------- LIB OPERATOR DIVIDE   -----------------
    operator fun div(other: vec4f): vec4f {
        return div(
            other.values
        )
    }

    operator fun div(values: FloatArray): vec4f {
        val result = vec4f()
        for (i in 0..3) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    operator fun div(scalar: Float): vec4f {
        return div(vec4f(scalar))
    }

    /**
     * Float dot product, accumulated in Float.
     */
    infix fun dot(other: vec4f): Float {
        val result = times(other.values)
        var sum = 0f
        for (i in 0..3) {
            sum += result[i]
        }
        return sum
    }

    fun min(v: vec4f): vec4f {
        val result = vec4f()
        for (i in 0..3) {
            result[i] = Math.min(get(i).toFloat(), v[i])
        }
        return result
    }

    fun max(v: vec4f): vec4f {
        val result = vec4f()
        for (i in 0..3) {
            result[i] = Math.max(get(i).toFloat(), v[i])
        }
        return result
    }


    // ---------------- LIB OPERATOR ADD -----------------
    operator fun plus(other: vec4l): vec4l {
        return plus(
            other.values
        )
    }

    /**
     * Same-type operators stay in 64-bit Long arithmetic and return a new vec4l.
     */
    operator fun plus(values: LongArray): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    operator fun plus(scalar: Long): vec4l {
        return plus(vec4l(scalar))
    }

    // ---------------- LIB OPERATOR MINUS  -----------------
    operator fun minus(other: vec4l): vec4l {
        return minus(
            other.values
        )
    }

    operator fun minus(values: LongArray): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    operator fun minus(scalar: Long): vec4l {
        return minus(vec4l(scalar))
    }

    // ---------------- LIB OPERATOR MULTIPLY   -----------------
    operator fun times(other: vec4l): vec4l {
        return times(
            other.values
        )
    }

    /**
     * Componentwise product rather than a dot product: (1,2,3,4) * (2,2,2,2) is (2,4,6,8).
     */
    operator fun times(values: LongArray): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    operator fun times(scalar: Long): vec4l {
        return times(vec4l(scalar))
    }

    // ---------------- LIB OPERATOR DIVIDE   -----------------
    operator fun div(other: vec4l): vec4l {
        return div(
            other.values
        )
    }

    operator fun div(values: LongArray): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            // Integer division truncates toward zero, so (7,-7,1,0) / (2,2,2,2) is (3,-3,0,0); a
            // zero divisor throws ArithmeticException.
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    operator fun div(scalar: Long): vec4l {
        return div(vec4l(scalar))
    }

    /**
     * Used by length() and lengthf(); it sums the componentwise products in Long.
     */
    infix fun dot(other: vec4l): Long {
        val result = times(other.values)
        var sum = 0L
        for (i in 0..3) {
            sum += result[i]
        }
        return sum
    }

    /**
     * Componentwise minimum into a new vector; max below uses Math.max the same way.
     */
    fun min(v: vec4l): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result[i] = Math.min(get(i), v[i])
        }
        return result
    }

    fun max(v: vec4l): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result[i] = Math.max(get(i), v[i])
        }
        return result
    }


    // ---------------- LIB OPERATOR ADD -----------------
    operator fun plus(other: vec4i): vec4l {
        return plus(
            other.values
        )
    }

    /**
     * Int operands are widened per element because Long + Int is Long, so the arithmetic happens
     * in 64 bits and the result is vec4l.
     */
    operator fun plus(values: IntArray): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    /**
     * vec4l(scalar) widens the Int before the vector operator runs.
     */
    operator fun plus(scalar: Int): vec4l {
        return plus(vec4l(scalar))
    }

    // ---------------- LIB OPERATOR MINUS  -----------------
    operator fun minus(other: vec4i): vec4l {
        return minus(
            other.values
        )
    }

    operator fun minus(values: IntArray): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    operator fun minus(scalar: Int): vec4l {
        return minus(vec4l(scalar))
    }

    // ---------------- LIB OPERATOR MULTIPLY   -----------------
    operator fun times(other: vec4i): vec4l {
        return times(
            other.values
        )
    }

    operator fun times(values: IntArray): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    operator fun times(scalar: Int): vec4l {
        return times(vec4l(scalar))
    }

    // ---------------- LIB OPERATOR DIVIDE   -----------------
    operator fun div(other: vec4i): vec4l {
        return div(
            other.values
        )
    }

    operator fun div(values: IntArray): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            // Truncating Long division by each Int; a zero element throws ArithmeticException.
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    operator fun div(scalar: Int): vec4l {
        return div(vec4l(scalar))
    }

    /**
     * Long dot product with Int data: vec4l(100000, 0, 0, 0) dot vec4i(100000, 0, 0, 0) is
     * 10000000000 without wrapping.
     */
    infix fun dot(other: vec4i): Long {
        val result = times(other.values)
        var sum = 0L
        for (i in 0..3) {
            sum += result[i]
        }
        return sum
    }

    /**
     * Each Int is widened with toLong() before comparing, so the result keeps the vec4l type.
     */
    fun min(v: vec4i): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result[i] = Math.min(get(i), v[i].toLong())
        }
        return result
    }

    fun max(v: vec4i): vec4l {
        val result = vec4l()
        for (i in 0..3) {
            result[i] = Math.max(get(i), v[i].toLong())
        }
        return result
    }


    // component constructors
    constructor(x: Number, y: Number, z: Number, w: Number) : this() {
        // Accepts any Number and converts it with toLong(), truncating fractions, so vec4l(1, 2.5,
        // 3f, 4L) is (1,2,3,4). It starts from the zero vector via this() and then writes each
        // slot.
        this.x = x.toLong()
        this.y = y.toLong()
        this.z = z.toLong()
        this.w = w.toLong()
    }

    /**
     * Concatenating constructors place the parts in order, e.g. (xy.x, xy.y, zw.x, zw.y); all of
     * them delegate to the Number constructor.
     */
    constructor(x: Long, yzw: vec3l) : this(x, yzw.x, yzw.y, yzw.z)
    constructor(xyz: vec3l, w: Long) : this(xyz.x, xyz.y, xyz.z, w)
    constructor(xy: vec2l, zw: vec2l) : this(xy.x, xy.y, zw.x, zw.y)
    constructor(xy: vec2l, z: Long, w: Long) : this(xy.x, xy.y, z, w)
    constructor(x: Long, yz: vec2l, w: Long) : this(x, yz.x, yz.y, w)
    constructor(x: Long, y: Long, zw: vec2l) : this(x, y, zw.x, zw.y)

    // swizzles
    val xx: vec2l
        get() = vec2l(x, x)
    /**
     * Swizzle getters build a new vector on every access. xy is the top-left corner (left, top)
     * and zw the bottom-right corner (right, bottom) for the rect* methods, and writing to the
     * result does not change this.
     */
    val xy: vec2l
        get() = vec2l(x, y)
    val xz: vec2l
        get() = vec2l(x, z)
    val xw: vec2l
        get() = vec2l(x, w)
    val yx: vec2l
        get() = vec2l(y, x)
    val yy: vec2l
        get() = vec2l(y, y)
    val yz: vec2l
        get() = vec2l(y, z)
    val yw: vec2l
        get() = vec2l(y, w)
    val zx: vec2l
        get() = vec2l(z, x)
    val zy: vec2l
        get() = vec2l(z, y)
    val zz: vec2l
        get() = vec2l(z, z)
    val zw: vec2l
        get() = vec2l(z, w)
    val wx: vec2l
        get() = vec2l(w, x)
    val wy: vec2l
        get() = vec2l(w, y)
    val wz: vec2l
        get() = vec2l(w, z)
    val ww: vec2l
        get() = vec2l(w, w)
    /**
     * The three-component swizzles follow the same pattern with vec3l.
     */
    val xxx: vec3l
        get() = vec3l(x, x, x)
    val xxy: vec3l
        get() = vec3l(x, x, y)
    val xxz: vec3l
        get() = vec3l(x, x, z)
    val xxw: vec3l
        get() = vec3l(x, x, w)
    val xyx: vec3l
        get() = vec3l(x, y, x)
    val xyy: vec3l
        get() = vec3l(x, y, y)
    val xyz: vec3l
        get() = vec3l(x, y, z)
    val xyw: vec3l
        get() = vec3l(x, y, w)
    val xzx: vec3l
        get() = vec3l(x, z, x)
    val xzy: vec3l
        get() = vec3l(x, z, y)
    val xzz: vec3l
        get() = vec3l(x, z, z)
    val xzw: vec3l
        get() = vec3l(x, z, w)
    val xwx: vec3l
        get() = vec3l(x, w, x)
    val xwy: vec3l
        get() = vec3l(x, w, y)
    val xwz: vec3l
        get() = vec3l(x, w, z)
    val xww: vec3l
        get() = vec3l(x, w, w)
    val yxx: vec3l
        get() = vec3l(y, x, x)
    val yxy: vec3l
        get() = vec3l(y, x, y)
    val yxz: vec3l
        get() = vec3l(y, x, z)
    val yxw: vec3l
        get() = vec3l(y, x, w)
    val yyx: vec3l
        get() = vec3l(y, y, x)
    val yyy: vec3l
        get() = vec3l(y, y, y)
    val yyz: vec3l
        get() = vec3l(y, y, z)
    val yyw: vec3l
        get() = vec3l(y, y, w)
    val yzx: vec3l
        get() = vec3l(y, z, x)
    val yzy: vec3l
        get() = vec3l(y, z, y)
    val yzz: vec3l
        get() = vec3l(y, z, z)
    val yzw: vec3l
        get() = vec3l(y, z, w)
    val ywx: vec3l
        get() = vec3l(y, w, x)
    val ywy: vec3l
        get() = vec3l(y, w, y)
    val ywz: vec3l
        get() = vec3l(y, w, z)
    val yww: vec3l
        get() = vec3l(y, w, w)
    val zxx: vec3l
        get() = vec3l(z, x, x)
    val zxy: vec3l
        get() = vec3l(z, x, y)
    val zxz: vec3l
        get() = vec3l(z, x, z)
    val zxw: vec3l
        get() = vec3l(z, x, w)
    val zyx: vec3l
        get() = vec3l(z, y, x)
    val zyy: vec3l
        get() = vec3l(z, y, y)
    val zyz: vec3l
        get() = vec3l(z, y, z)
    val zyw: vec3l
        get() = vec3l(z, y, w)
    val zzx: vec3l
        get() = vec3l(z, z, x)
    val zzy: vec3l
        get() = vec3l(z, z, y)
    val zzz: vec3l
        get() = vec3l(z, z, z)
    val zzw: vec3l
        get() = vec3l(z, z, w)
    val zwx: vec3l
        get() = vec3l(z, w, x)
    val zwy: vec3l
        get() = vec3l(z, w, y)
    val zwz: vec3l
        get() = vec3l(z, w, z)
    val zww: vec3l
        get() = vec3l(z, w, w)
    val wxx: vec3l
        get() = vec3l(w, x, x)
    val wxy: vec3l
        get() = vec3l(w, x, y)
    val wxz: vec3l
        get() = vec3l(w, x, z)
    val wxw: vec3l
        get() = vec3l(w, x, w)
    val wyx: vec3l
        get() = vec3l(w, y, x)
    val wyy: vec3l
        get() = vec3l(w, y, y)
    val wyz: vec3l
        get() = vec3l(w, y, z)
    val wyw: vec3l
        get() = vec3l(w, y, w)
    val wzx: vec3l
        get() = vec3l(w, z, x)
    val wzy: vec3l
        get() = vec3l(w, z, y)
    val wzz: vec3l
        get() = vec3l(w, z, z)
    val wzw: vec3l
        get() = vec3l(w, z, w)
    val wwx: vec3l
        get() = vec3l(w, w, x)
    val wwy: vec3l
        get() = vec3l(w, w, y)
    val wwz: vec3l
        get() = vec3l(w, w, z)
    val www: vec3l
        get() = vec3l(w, w, w)
    /**
     * The four-component swizzles return new vec4l objects, so xyzw is a copy and wzyx reverses
     * the order.
     */
    val xxxx: vec4l
        get() = vec4l(x, x, x, x)
    val xxxy: vec4l
        get() = vec4l(x, x, x, y)
    val xxxz: vec4l
        get() = vec4l(x, x, x, z)
    val xxxw: vec4l
        get() = vec4l(x, x, x, w)
    val xxyx: vec4l
        get() = vec4l(x, x, y, x)
    val xxyy: vec4l
        get() = vec4l(x, x, y, y)
    val xxyz: vec4l
        get() = vec4l(x, x, y, z)
    val xxyw: vec4l
        get() = vec4l(x, x, y, w)
    val xxzx: vec4l
        get() = vec4l(x, x, z, x)
    val xxzy: vec4l
        get() = vec4l(x, x, z, y)
    val xxzz: vec4l
        get() = vec4l(x, x, z, z)
    val xxzw: vec4l
        get() = vec4l(x, x, z, w)
    val xxwx: vec4l
        get() = vec4l(x, x, w, x)
    val xxwy: vec4l
        get() = vec4l(x, x, w, y)
    val xxwz: vec4l
        get() = vec4l(x, x, w, z)
    val xxww: vec4l
        get() = vec4l(x, x, w, w)
    val xyxx: vec4l
        get() = vec4l(x, y, x, x)
    val xyxy: vec4l
        get() = vec4l(x, y, x, y)
    val xyxz: vec4l
        get() = vec4l(x, y, x, z)
    val xyxw: vec4l
        get() = vec4l(x, y, x, w)
    val xyyx: vec4l
        get() = vec4l(x, y, y, x)
    val xyyy: vec4l
        get() = vec4l(x, y, y, y)
    val xyyz: vec4l
        get() = vec4l(x, y, y, z)
    val xyyw: vec4l
        get() = vec4l(x, y, y, w)
    val xyzx: vec4l
        get() = vec4l(x, y, z, x)
    val xyzy: vec4l
        get() = vec4l(x, y, z, y)
    val xyzz: vec4l
        get() = vec4l(x, y, z, z)
    val xyzw: vec4l
        get() = vec4l(x, y, z, w)
    val xywx: vec4l
        get() = vec4l(x, y, w, x)
    val xywy: vec4l
        get() = vec4l(x, y, w, y)
    val xywz: vec4l
        get() = vec4l(x, y, w, z)
    val xyww: vec4l
        get() = vec4l(x, y, w, w)
    val xzxx: vec4l
        get() = vec4l(x, z, x, x)
    val xzxy: vec4l
        get() = vec4l(x, z, x, y)
    val xzxz: vec4l
        get() = vec4l(x, z, x, z)
    val xzxw: vec4l
        get() = vec4l(x, z, x, w)
    val xzyx: vec4l
        get() = vec4l(x, z, y, x)
    val xzyy: vec4l
        get() = vec4l(x, z, y, y)
    val xzyz: vec4l
        get() = vec4l(x, z, y, z)
    val xzyw: vec4l
        get() = vec4l(x, z, y, w)
    val xzzx: vec4l
        get() = vec4l(x, z, z, x)
    val xzzy: vec4l
        get() = vec4l(x, z, z, y)
    val xzzz: vec4l
        get() = vec4l(x, z, z, z)
    val xzzw: vec4l
        get() = vec4l(x, z, z, w)
    val xzwx: vec4l
        get() = vec4l(x, z, w, x)
    val xzwy: vec4l
        get() = vec4l(x, z, w, y)
    val xzwz: vec4l
        get() = vec4l(x, z, w, z)
    val xzww: vec4l
        get() = vec4l(x, z, w, w)
    val xwxx: vec4l
        get() = vec4l(x, w, x, x)
    val xwxy: vec4l
        get() = vec4l(x, w, x, y)
    val xwxz: vec4l
        get() = vec4l(x, w, x, z)
    val xwxw: vec4l
        get() = vec4l(x, w, x, w)
    val xwyx: vec4l
        get() = vec4l(x, w, y, x)
    val xwyy: vec4l
        get() = vec4l(x, w, y, y)
    val xwyz: vec4l
        get() = vec4l(x, w, y, z)
    val xwyw: vec4l
        get() = vec4l(x, w, y, w)
    val xwzx: vec4l
        get() = vec4l(x, w, z, x)
    val xwzy: vec4l
        get() = vec4l(x, w, z, y)
    val xwzz: vec4l
        get() = vec4l(x, w, z, z)
    val xwzw: vec4l
        get() = vec4l(x, w, z, w)
    val xwwx: vec4l
        get() = vec4l(x, w, w, x)
    val xwwy: vec4l
        get() = vec4l(x, w, w, y)
    val xwwz: vec4l
        get() = vec4l(x, w, w, z)
    val xwww: vec4l
        get() = vec4l(x, w, w, w)
    val yxxx: vec4l
        get() = vec4l(y, x, x, x)
    val yxxy: vec4l
        get() = vec4l(y, x, x, y)
    val yxxz: vec4l
        get() = vec4l(y, x, x, z)
    val yxxw: vec4l
        get() = vec4l(y, x, x, w)
    val yxyx: vec4l
        get() = vec4l(y, x, y, x)
    val yxyy: vec4l
        get() = vec4l(y, x, y, y)
    val yxyz: vec4l
        get() = vec4l(y, x, y, z)
    val yxyw: vec4l
        get() = vec4l(y, x, y, w)
    val yxzx: vec4l
        get() = vec4l(y, x, z, x)
    val yxzy: vec4l
        get() = vec4l(y, x, z, y)
    val yxzz: vec4l
        get() = vec4l(y, x, z, z)
    val yxzw: vec4l
        get() = vec4l(y, x, z, w)
    val yxwx: vec4l
        get() = vec4l(y, x, w, x)
    val yxwy: vec4l
        get() = vec4l(y, x, w, y)
    val yxwz: vec4l
        get() = vec4l(y, x, w, z)
    val yxww: vec4l
        get() = vec4l(y, x, w, w)
    val yyxx: vec4l
        get() = vec4l(y, y, x, x)
    val yyxy: vec4l
        get() = vec4l(y, y, x, y)
    val yyxz: vec4l
        get() = vec4l(y, y, x, z)
    val yyxw: vec4l
        get() = vec4l(y, y, x, w)
    val yyyx: vec4l
        get() = vec4l(y, y, y, x)
    val yyyy: vec4l
        get() = vec4l(y, y, y, y)
    val yyyz: vec4l
        get() = vec4l(y, y, y, z)
    val yyyw: vec4l
        get() = vec4l(y, y, y, w)
    val yyzx: vec4l
        get() = vec4l(y, y, z, x)
    val yyzy: vec4l
        get() = vec4l(y, y, z, y)
    val yyzz: vec4l
        get() = vec4l(y, y, z, z)
    val yyzw: vec4l
        get() = vec4l(y, y, z, w)
    val yywx: vec4l
        get() = vec4l(y, y, w, x)
    val yywy: vec4l
        get() = vec4l(y, y, w, y)
    val yywz: vec4l
        get() = vec4l(y, y, w, z)
    val yyww: vec4l
        get() = vec4l(y, y, w, w)
    val yzxx: vec4l
        get() = vec4l(y, z, x, x)
    val yzxy: vec4l
        get() = vec4l(y, z, x, y)
    val yzxz: vec4l
        get() = vec4l(y, z, x, z)
    val yzxw: vec4l
        get() = vec4l(y, z, x, w)
    val yzyx: vec4l
        get() = vec4l(y, z, y, x)
    val yzyy: vec4l
        get() = vec4l(y, z, y, y)
    val yzyz: vec4l
        get() = vec4l(y, z, y, z)
    val yzyw: vec4l
        get() = vec4l(y, z, y, w)
    val yzzx: vec4l
        get() = vec4l(y, z, z, x)
    val yzzy: vec4l
        get() = vec4l(y, z, z, y)
    val yzzz: vec4l
        get() = vec4l(y, z, z, z)
    val yzzw: vec4l
        get() = vec4l(y, z, z, w)
    val yzwx: vec4l
        get() = vec4l(y, z, w, x)
    val yzwy: vec4l
        get() = vec4l(y, z, w, y)
    val yzwz: vec4l
        get() = vec4l(y, z, w, z)
    val yzww: vec4l
        get() = vec4l(y, z, w, w)
    val ywxx: vec4l
        get() = vec4l(y, w, x, x)
    val ywxy: vec4l
        get() = vec4l(y, w, x, y)
    val ywxz: vec4l
        get() = vec4l(y, w, x, z)
    val ywxw: vec4l
        get() = vec4l(y, w, x, w)
    val ywyx: vec4l
        get() = vec4l(y, w, y, x)
    val ywyy: vec4l
        get() = vec4l(y, w, y, y)
    val ywyz: vec4l
        get() = vec4l(y, w, y, z)
    val ywyw: vec4l
        get() = vec4l(y, w, y, w)
    val ywzx: vec4l
        get() = vec4l(y, w, z, x)
    val ywzy: vec4l
        get() = vec4l(y, w, z, y)
    val ywzz: vec4l
        get() = vec4l(y, w, z, z)
    val ywzw: vec4l
        get() = vec4l(y, w, z, w)
    val ywwx: vec4l
        get() = vec4l(y, w, w, x)
    val ywwy: vec4l
        get() = vec4l(y, w, w, y)
    val ywwz: vec4l
        get() = vec4l(y, w, w, z)
    val ywww: vec4l
        get() = vec4l(y, w, w, w)
    val zxxx: vec4l
        get() = vec4l(z, x, x, x)
    val zxxy: vec4l
        get() = vec4l(z, x, x, y)
    val zxxz: vec4l
        get() = vec4l(z, x, x, z)
    val zxxw: vec4l
        get() = vec4l(z, x, x, w)
    val zxyx: vec4l
        get() = vec4l(z, x, y, x)
    val zxyy: vec4l
        get() = vec4l(z, x, y, y)
    val zxyz: vec4l
        get() = vec4l(z, x, y, z)
    val zxyw: vec4l
        get() = vec4l(z, x, y, w)
    val zxzx: vec4l
        get() = vec4l(z, x, z, x)
    val zxzy: vec4l
        get() = vec4l(z, x, z, y)
    val zxzz: vec4l
        get() = vec4l(z, x, z, z)
    val zxzw: vec4l
        get() = vec4l(z, x, z, w)
    val zxwx: vec4l
        get() = vec4l(z, x, w, x)
    val zxwy: vec4l
        get() = vec4l(z, x, w, y)
    val zxwz: vec4l
        get() = vec4l(z, x, w, z)
    val zxww: vec4l
        get() = vec4l(z, x, w, w)
    val zyxx: vec4l
        get() = vec4l(z, y, x, x)
    val zyxy: vec4l
        get() = vec4l(z, y, x, y)
    val zyxz: vec4l
        get() = vec4l(z, y, x, z)
    val zyxw: vec4l
        get() = vec4l(z, y, x, w)
    val zyyx: vec4l
        get() = vec4l(z, y, y, x)
    val zyyy: vec4l
        get() = vec4l(z, y, y, y)
    val zyyz: vec4l
        get() = vec4l(z, y, y, z)
    val zyyw: vec4l
        get() = vec4l(z, y, y, w)
    val zyzx: vec4l
        get() = vec4l(z, y, z, x)
    val zyzy: vec4l
        get() = vec4l(z, y, z, y)
    val zyzz: vec4l
        get() = vec4l(z, y, z, z)
    val zyzw: vec4l
        get() = vec4l(z, y, z, w)
    val zywx: vec4l
        get() = vec4l(z, y, w, x)
    val zywy: vec4l
        get() = vec4l(z, y, w, y)
    val zywz: vec4l
        get() = vec4l(z, y, w, z)
    val zyww: vec4l
        get() = vec4l(z, y, w, w)
    val zzxx: vec4l
        get() = vec4l(z, z, x, x)
    val zzxy: vec4l
        get() = vec4l(z, z, x, y)
    val zzxz: vec4l
        get() = vec4l(z, z, x, z)
    val zzxw: vec4l
        get() = vec4l(z, z, x, w)
    val zzyx: vec4l
        get() = vec4l(z, z, y, x)
    val zzyy: vec4l
        get() = vec4l(z, z, y, y)
    val zzyz: vec4l
        get() = vec4l(z, z, y, z)
    val zzyw: vec4l
        get() = vec4l(z, z, y, w)
    val zzzx: vec4l
        get() = vec4l(z, z, z, x)
    val zzzy: vec4l
        get() = vec4l(z, z, z, y)
    val zzzz: vec4l
        get() = vec4l(z, z, z, z)
    val zzzw: vec4l
        get() = vec4l(z, z, z, w)
    val zzwx: vec4l
        get() = vec4l(z, z, w, x)
    val zzwy: vec4l
        get() = vec4l(z, z, w, y)
    val zzwz: vec4l
        get() = vec4l(z, z, w, z)
    val zzww: vec4l
        get() = vec4l(z, z, w, w)
    val zwxx: vec4l
        get() = vec4l(z, w, x, x)
    val zwxy: vec4l
        get() = vec4l(z, w, x, y)
    val zwxz: vec4l
        get() = vec4l(z, w, x, z)
    val zwxw: vec4l
        get() = vec4l(z, w, x, w)
    val zwyx: vec4l
        get() = vec4l(z, w, y, x)
    val zwyy: vec4l
        get() = vec4l(z, w, y, y)
    val zwyz: vec4l
        get() = vec4l(z, w, y, z)
    val zwyw: vec4l
        get() = vec4l(z, w, y, w)
    val zwzx: vec4l
        get() = vec4l(z, w, z, x)
    val zwzy: vec4l
        get() = vec4l(z, w, z, y)
    val zwzz: vec4l
        get() = vec4l(z, w, z, z)
    val zwzw: vec4l
        get() = vec4l(z, w, z, w)
    val zwwx: vec4l
        get() = vec4l(z, w, w, x)
    val zwwy: vec4l
        get() = vec4l(z, w, w, y)
    val zwwz: vec4l
        get() = vec4l(z, w, w, z)
    val zwww: vec4l
        get() = vec4l(z, w, w, w)
    val wxxx: vec4l
        get() = vec4l(w, x, x, x)
    val wxxy: vec4l
        get() = vec4l(w, x, x, y)
    val wxxz: vec4l
        get() = vec4l(w, x, x, z)
    val wxxw: vec4l
        get() = vec4l(w, x, x, w)
    val wxyx: vec4l
        get() = vec4l(w, x, y, x)
    val wxyy: vec4l
        get() = vec4l(w, x, y, y)
    val wxyz: vec4l
        get() = vec4l(w, x, y, z)
    val wxyw: vec4l
        get() = vec4l(w, x, y, w)
    val wxzx: vec4l
        get() = vec4l(w, x, z, x)
    val wxzy: vec4l
        get() = vec4l(w, x, z, y)
    val wxzz: vec4l
        get() = vec4l(w, x, z, z)
    val wxzw: vec4l
        get() = vec4l(w, x, z, w)
    val wxwx: vec4l
        get() = vec4l(w, x, w, x)
    val wxwy: vec4l
        get() = vec4l(w, x, w, y)
    val wxwz: vec4l
        get() = vec4l(w, x, w, z)
    val wxww: vec4l
        get() = vec4l(w, x, w, w)
    val wyxx: vec4l
        get() = vec4l(w, y, x, x)
    val wyxy: vec4l
        get() = vec4l(w, y, x, y)
    val wyxz: vec4l
        get() = vec4l(w, y, x, z)
    val wyxw: vec4l
        get() = vec4l(w, y, x, w)
    val wyyx: vec4l
        get() = vec4l(w, y, y, x)
    val wyyy: vec4l
        get() = vec4l(w, y, y, y)
    val wyyz: vec4l
        get() = vec4l(w, y, y, z)
    val wyyw: vec4l
        get() = vec4l(w, y, y, w)
    val wyzx: vec4l
        get() = vec4l(w, y, z, x)
    val wyzy: vec4l
        get() = vec4l(w, y, z, y)
    val wyzz: vec4l
        get() = vec4l(w, y, z, z)
    val wyzw: vec4l
        get() = vec4l(w, y, z, w)
    val wywx: vec4l
        get() = vec4l(w, y, w, x)
    val wywy: vec4l
        get() = vec4l(w, y, w, y)
    val wywz: vec4l
        get() = vec4l(w, y, w, z)
    val wyww: vec4l
        get() = vec4l(w, y, w, w)
    val wzxx: vec4l
        get() = vec4l(w, z, x, x)
    val wzxy: vec4l
        get() = vec4l(w, z, x, y)
    val wzxz: vec4l
        get() = vec4l(w, z, x, z)
    val wzxw: vec4l
        get() = vec4l(w, z, x, w)
    val wzyx: vec4l
        get() = vec4l(w, z, y, x)
    val wzyy: vec4l
        get() = vec4l(w, z, y, y)
    val wzyz: vec4l
        get() = vec4l(w, z, y, z)
    val wzyw: vec4l
        get() = vec4l(w, z, y, w)
    val wzzx: vec4l
        get() = vec4l(w, z, z, x)
    val wzzy: vec4l
        get() = vec4l(w, z, z, y)
    val wzzz: vec4l
        get() = vec4l(w, z, z, z)
    val wzzw: vec4l
        get() = vec4l(w, z, z, w)
    val wzwx: vec4l
        get() = vec4l(w, z, w, x)
    val wzwy: vec4l
        get() = vec4l(w, z, w, y)
    val wzwz: vec4l
        get() = vec4l(w, z, w, z)
    val wzww: vec4l
        get() = vec4l(w, z, w, w)
    val wwxx: vec4l
        get() = vec4l(w, w, x, x)
    val wwxy: vec4l
        get() = vec4l(w, w, x, y)
    val wwxz: vec4l
        get() = vec4l(w, w, x, z)
    val wwxw: vec4l
        get() = vec4l(w, w, x, w)
    val wwyx: vec4l
        get() = vec4l(w, w, y, x)
    val wwyy: vec4l
        get() = vec4l(w, w, y, y)
    val wwyz: vec4l
        get() = vec4l(w, w, y, z)
    val wwyw: vec4l
        get() = vec4l(w, w, y, w)
    val wwzx: vec4l
        get() = vec4l(w, w, z, x)
    val wwzy: vec4l
        get() = vec4l(w, w, z, y)
    val wwzz: vec4l
        get() = vec4l(w, w, z, z)
    val wwzw: vec4l
        get() = vec4l(w, w, z, w)
    val wwwx: vec4l
        get() = vec4l(w, w, w, x)
    val wwwy: vec4l
        get() = vec4l(w, w, w, y)
    val wwwz: vec4l
        get() = vec4l(w, w, w, z)
    val wwww: vec4l
        get() = vec4l(w, w, w, w)


    /* rectangle extensions */

    fun rectWidth(): Long {
        // Width as right - left; a zero or negative width makes rectEmpty() true.
        return right - left
    }

    fun rectHeight(): Long {
        // Height as bottom - top, with the same sign rule.
        return bottom - top
    }

    fun rectSize(): vec2l {
        // Both extents at once as a vec2l, taking the zw corner minus the xy corner.
        return zw - xy
    }

    fun rectUnion(other: vec4l): vec4l {
        // An empty rectangle adds nothing, so the union is a copy of the other one: empty
        // (0,0,0,0) united with (1,1,4,4) gives (1,1,4,4).
        if (rectEmpty()) {
            return vec4l(other)
        }
        if (other.rectEmpty()) {
            return vec4l(this)
        }
        // When both are non-empty, minmax takes the outer corners, so (0,0,10,10) and (5,5,20,20)
        // give (0,0,20,20).
        return this.minmax(other)
    }

    fun rectEnlarge(amount: vec4l): vec4l {
        // Moves left/top out by amount.x/amount.y and right/bottom out by amount.z/amount.w;
        // (10,10,20,20) enlarged by (1,1,1,1) gives (9,9,21,21).
        return vec4l(xy - amount.xy, zw + amount.zw)
    }

    fun rectShrink(amount: vec4l): vec4l {
        // Opposite of rectEnlarge; shrinking by more than half the size leaves a rectangle that
        // rectEmpty reports as empty.
        return vec4l(xy + amount.xy, zw - amount.zw)
    }

    fun rectIntersect(other: vec4l): vec4l {
        // Empty inputs return the zero vector, which rectEmpty also treats as empty.
        if (rectEmpty() || other.rectEmpty()) {
            return vec4l()
        }
        // maxmin keeps the inner corners: (0,0,10,10) and (5,5,20,20) give (5,5,10,10). Rectangles
        // that only touch give zero width or height, and disjoint ones give right < left or bottom
        // < top.
        return maxmin(other)
    }

    fun rectEmpty(): Boolean {
        // Any non-positive width or height counts as empty.
        return right <= left || bottom <= top
    }

    fun rectCenter(): vec2l {
        // Halves the sum of the two corners; (0,0,10,6) gives (5,3).
        return (xy + zw) / 2L
    }

    fun rectContains(point: vec2l): Boolean {
        // Half-open test: left and top are inside and right and bottom are not, so (10,5) lies
        // outside (0,0,10,10) while (0,0) lies inside. An empty rectangle contains no point.
        return point.x >= left && point.x < right && point.y >= top && point.y < bottom
    }

    fun rectMove(delta: vec2l): vec4l {
        // Translates both corners by delta, keeping the size; plus(delta) below is the operator
        // form of the same operation.
        return vec4l(xy + delta, zw + delta)
    }

    operator fun plus(delta: vec2l): vec4l {
        // Operator form of rectMove, so rect + delta shifts both corners by delta.
        return vec4l(xy + delta, zw + delta)
    }

    fun minmax(other: vec4l): vec4l {
        // Outer corners: the componentwise min of the top-left corners and max of the bottom-right
        // corners, which is the smallest rectangle covering both.
        return vec4l(
            min(xy, other.xy), max(zw, other.zw)
        )
    }

    fun maxmin(other: vec4l): vec4l {
        // Inner corners: the max of the top-left corners and min of the bottom-right corners,
        // which is the overlap when the rectangles intersect.
        return vec4l(
            max(xy, other.xy), min(zw, other.zw)
        )
    }
}
