/*
 * Implements vec2i, a two-component Int vector backed by a mutable IntArray of length 2. Top-level
 * helpers let a Double, Float, Long or Int scalar stand on the left of +, -, * and /, and provide
 * free min, max and length functions. Every arithmetic operator returns a new vector whose element
 * type is the wider operand's: Int with Double gives vec2d, with Float vec2f, with Long vec2l, and
 * with Int vec2i. Vector and scalar overloads funnel into the array overload, which holds the
 * per-component loop, and scalars are first broadcast to a full vector. Instances change only
 * through the constructors, set, seti, the index setter, the x/y setters or the public values
 * array; swizzle getters return fresh vectors.
 */
package de.brilaro.android_native.vut_jni

import java.util.Arrays
import kotlin.math.sqrt

/**
 * Free-function form of the member length; for vec2i(3,4) it returns 5.0.
 */
inline fun length(v:vec2i):Double { return v.length()}
inline fun lengthf(v:vec2i):Float { return v.lengthf()}


/**
 * The scalar on the left is first broadcast into vec2d(this), so it becomes the left operand of
 * the vec2d operator against this vector.
 */
operator inline fun Double.plus(vector:vec2i):vec2d { return (vec2d(this)).plus(vector) }
operator inline fun Double.minus(vector:vec2i):vec2d { return (vec2d(this)).minus(vector) }
operator inline fun Double.times(vector:vec2i):vec2d { return (vec2d(this)).times(vector) }
operator inline fun Double.div(vector:vec2i):vec2d { return (vec2d(this)).div(vector) }
inline fun min(v1:vec2i,v2:vec2d):vec2d { return v1.min(v2) }
inline fun max(v1:vec2i,v2:vec2d):vec2d { return v1.max(v2) }


operator inline fun Float.plus(vector:vec2i):vec2f { return (vec2f(this)).plus(vector) }
operator inline fun Float.minus(vector:vec2i):vec2f { return (vec2f(this)).minus(vector) }
operator inline fun Float.times(vector:vec2i):vec2f { return (vec2f(this)).times(vector) }
operator inline fun Float.div(vector:vec2i):vec2f { return (vec2f(this)).div(vector) }
inline fun min(v1:vec2i,v2:vec2f):vec2f { return v1.min(v2) }
inline fun max(v1:vec2i,v2:vec2f):vec2f { return v1.max(v2) }


operator inline fun Long.plus(vector:vec2i):vec2l { return (vec2l(this)).plus(vector) }
operator inline fun Long.minus(vector:vec2i):vec2l { return (vec2l(this)).minus(vector) }
operator inline fun Long.times(vector:vec2i):vec2l { return (vec2l(this)).times(vector) }
operator inline fun Long.div(vector:vec2i):vec2l { return (vec2l(this)).div(vector) }
inline fun min(v1:vec2i,v2:vec2l):vec2l { return v1.min(v2) }
inline fun max(v1:vec2i,v2:vec2l):vec2l { return v1.max(v2) }


/**
 * For an Int scalar on the left, 12 / vec2i(5,4) builds vec2i(12,12) and divides to (2,3),
 * truncating toward zero; a zero component throws ArithmeticException.
 */
operator inline fun Int.plus(vector:vec2i):vec2i { return (vec2i(this)).plus(vector) }
operator inline fun Int.minus(vector:vec2i):vec2i { return (vec2i(this)).minus(vector) }
operator inline fun Int.times(vector:vec2i):vec2i { return (vec2i(this)).times(vector) }
operator inline fun Int.div(vector:vec2i):vec2i { return (vec2i(this)).div(vector) }
inline fun min(v1:vec2i,v2:vec2i):vec2i { return v1.min(v2) }
inline fun max(v1:vec2i,v2:vec2i):vec2i { return v1.max(v2) }

class vec2i {

    /**
     * Backing storage, read only at indices 0 and 1. It is a public var, so it can be replaced or
     * shared with another instance through the non-copying constructor, and every method reads
     * through whatever array it currently holds.
     */
    var values: IntArray

    /**
     * Zero vector (0,0); the vector-copy constructors chain to it for storage before copying.
     */
    constructor() {
        values = IntArray(2) { 0 }
    }

    /**
     * Destructuring support: val (x, y) = v reads values[0] and values[1].
     */
    operator fun component1() : Int {
        return values[0]
    }

    operator fun component2() : Int {
        return values[1]
    }

    /**
     * With copy = true, the first two elements are copied into a fresh array, and an argument
     * shorter than 2 throws. With copy = false, the argument itself becomes the backing store, so
     * later writes through either reference show in both, and its length is not checked here.
     */
    constructor(values: IntArray, copy : Boolean)
    {
        if (copy) {
            this.values = IntArray(2)
            set(values)
        } else this.values = values
    }

    
    /**
     * Builds the negated components in a fresh array and adopts it without a second copy;
     * Int.MIN_VALUE negates to itself because Int negation wraps.
     */
    operator fun unaryMinus() : vec2i
    {
        val result = IntArray(2)
        for (i in 0 until 2) { result[i] = -values[i]  }
        return vec2i(result, false)
    }

    
    /**
     * Returns a copy rather than this, so mutating the result leaves the operand unchanged.
     */
    operator fun unaryPlus() : vec2i
    {
        val result = IntArray(2)
        for (i in 0 until 2) { result[i] = values[i]  }
        return vec2i(result, false)
    }


    
    /**
     * Only another vec2i with the same two components is equal; a vec2l or vec2d holding the same
     * numbers is not.
     */
    override fun equals(other: Any?): Boolean
    {
        return if (other is vec2i) values.contentEquals(other.values) else false
    }


    
    /**
     * The hash depends only on content, which matches equals. For (0,0), Arrays.hashCode gives
     * 31*(31*1+0)+0 = 961, and 961 times 236 is 226796.
     */
    override fun hashCode(): Int
    {
        return Arrays.hashCode(values)*236
    }

    /**
     * Squares and sums through dot(this) in Int, then takes the square root in Double: (3,4) gives
     * 25 and then 5.0. The Int sum wraps once x*x+y*y exceeds Int.MAX_VALUE, so components must
     * stay within that range.
     */
    fun length() : Double {
        return sqrt(dot(this).toDouble())
    }

    /**
     * Works like length, but converts the Int dot product to Float before the Float square root.
     */
    fun lengthf() : Float {
        return sqrt(dot(this).toFloat())
    }

    operator fun get(index : Int): Int {
        return values[index]
    }

    /**
     * Writes the arguments in order from index 0, each truncated by Number.toInt (2.9 becomes 2).
     * A single argument changes only x, and a third throws ArrayIndexOutOfBoundsException. Returns
     * this for chaining.
     */
    fun seti(vararg values: Number) : vec2i {
        for (i in values.indices) this.values[i] = values[i].toInt()
        return this
    }

    /**
     * Backs v[i] = value; the returned this only matters when set(i, value) is called directly.
     */
    operator fun set(index: Int, value: Int): vec2i {
        values[index] = value
        return this
    }

    
    /**
     * Produces text such as vec2i(3,-4), with the components separated by a comma and no space.
     */
    override fun toString(): String {
        val sb = StringBuilder("vec2i(")
        for (i in 0 until 2) {
            if (i > 0) sb.append(',')
            sb.append(""+values[i])
        }
        sb.append(")")
        return sb.toString()
    }

    /**
     * Computes the absolute value of each component into a new vector;
     * kotlin.math.abs(Int.MIN_VALUE) stays Int.MIN_VALUE.
     */
    @Suppress("unused")
    fun abs() : vec2i {
        val result = vec2i()
        for (i in 0 until 2) { result[i] = kotlin.math.abs(this[i])
        }
        return result
    }

    /**
     * x and y read and write values[0] and values[1] directly, so assigning them mutates this
     * instance.
     */
    @Suppress("unused")
    var x : Int
        get() {
            return values[0]
        }
        set(value) {
            values[0] = value
        }
            @Suppress("unused")
    var y : Int
        get() {
            return values[1]
        }
        set(value) {
            values[1] = value
        }

    /**
     * Copies the first two doubles, each truncated toward zero by toInt: (1.9,-1.9) becomes
     * (1,-1). NaN becomes 0, and values outside the Int range clamp to Int.MIN_VALUE or
     * Int.MAX_VALUE.
     */
    constructor(values: DoubleArray) {
        this.values = IntArray(2)
        set(values)
    }

    /**
     * Chains to the no-argument constructor for storage, then copies the vec2d components with the
     * same truncation.
     */
    constructor(toCopy: vec2d) : this() {
        set(toCopy.values)
    }

    /**
     * Broadcast constructor: 2.7 gives (2,2).
     */
    constructor(allValues: Double) {
        values = IntArray(2) { allValues.toInt() }
    }

    /**
     * The private conversion setters are reachable only from the constructors; the public set
     * overloads accept only Int data.
     */
    private fun set(values: DoubleArray) : vec2i {
        for (i in 0 until 2) { this.values[i] = values[i].toInt()  }
        return this
    }

    private fun set(toCopy: vec2d) : vec2i {
        return set(toCopy.values)
    }

    constructor(values: FloatArray) {
        this.values = IntArray(2)
        set(values)
    }

    constructor(toCopy: vec2f) : this() {
        set(toCopy.values)
    }

    constructor(allValues: Float) {
        values = IntArray(2) { allValues.toInt() }
    }

    private fun set(values: FloatArray) : vec2i {
        for (i in 0 until 2) { this.values[i] = values[i].toInt()  }
        return this
    }

    private fun set(toCopy: vec2f) : vec2i {
        return set(toCopy.values)
    }

    constructor(values: LongArray) {
        this.values = IntArray(2)
        set(values)
    }

    constructor(toCopy: vec2l) : this() {
        set(toCopy.values)
    }

    /**
     * Long.toInt keeps the low 32 bits, so 4294967297L becomes 1 in both components.
     */
    constructor(allValues: Long) {
        values = IntArray(2) { allValues.toInt() }
    }

    private fun set(values: LongArray) : vec2i {
        for (i in 0 until 2) { this.values[i] = values[i].toInt()  }
        return this
    }

    private fun set(toCopy: vec2l) : vec2i {
        return set(toCopy.values)
    }

    /**
     * Copies the array rather than adopting it, unlike the two-argument constructor with copy =
     * false.
     */
    constructor(values: IntArray) {
        this.values = IntArray(2)
        set(values)
    }

    constructor(toCopy: vec2i) : this() {
        set(toCopy.values)
    }

    constructor(allValues: Int) {
        values = IntArray(2) { allValues.toInt() }
    }

    /**
     * Public copy-in that reads indices 0 and 1 of the argument, so a shorter array throws and
     * extra elements are ignored; returns this.
     */
    fun set(values: IntArray) : vec2i {
        for (i in 0 until 2) { this.values[i] = values[i]  }
        return this
    }

    fun set(toCopy: vec2i) : vec2i {
        return set(toCopy.values)
    }

    operator fun plus(other: vec2d) : vec2d {
        return plus(other.values)
    }

    /**
     * Int components widen to Double before the addition, so the sum has no Int overflow; the
     * argument needs at least two elements.
     */
    operator fun plus(values: DoubleArray) : vec2d {
        val result = vec2d()
        for (i in 0 until 2) { result.values[i] = this.values[i] + values[i]  }
        return result
    }

    /**
     * Broadcasts the scalar into vec2d(scalar) and reuses the vector overload: (1,2) + 0.5 gives
     * (1.5,2.5).
     */
    operator fun plus(scalar: Double) : vec2d {
        return plus(vec2d(scalar))
    }

    operator fun minus(other: vec2d) : vec2d {
        return minus(other.values)
    }

    operator fun minus(values: DoubleArray) : vec2d {
        val result = vec2d()
        for (i in 0 until 2) { result.values[i] = this.values[i] - values[i]  }
        return result
    }

    operator fun minus(scalar: Double) : vec2d {
        return minus(vec2d(scalar))
    }

    operator fun times(other: vec2d) : vec2d {
        return times(other.values)
    }

    operator fun times(values: DoubleArray) : vec2d {
        val result = vec2d()
        for (i in 0 until 2) { result.values[i] = this.values[i] * values[i]  }
        return result
    }

    operator fun times(scalar: Double) : vec2d {
        return times(vec2d(scalar))
    }

    operator fun div(other: vec2d) : vec2d {
        return div(other.values)
    }

    /**
     * This is Double division, so an Int component divided by 0.0 gives Infinity or NaN instead of
     * throwing.
     */
    operator fun div(values: DoubleArray) : vec2d {
        val result = vec2d()
        for (i in 0 until 2) { result.values[i] = this.values[i] / values[i]  }
        return result
    }

    operator fun div(scalar: Double) : vec2d {
        return div(vec2d(scalar))
    }

    /**
     * Multiplies component-wise into a vec2d and sums the two products in Double.
     */
    infix fun dot(other: vec2d) : Double {
        val temp = times(other.values)
        var result = 0.0
        for (i in 0 until 2) { result += temp[i]  }
        return result
    }

    /**
     * Widens each Int to Double before comparing; a NaN component in v yields NaN in that slot.
     */
    fun min(v : vec2d) : vec2d
    {
        val r = vec2d()
        for (i in 0 until 2)
        {
            r[i] = kotlin.math.min(this[i].toDouble(), v[i])
        }
        return r
    }

    fun max(v : vec2d) : vec2d
    {
        val r = vec2d()
        for (i in 0 until 2)
        {
            r[i] = kotlin.math.max(this[i].toDouble(), v[i])
        }
        return r
    }

    operator fun plus(other: vec2f) : vec2f {
        return plus(other.values)
    }

    operator fun plus(values: FloatArray) : vec2f {
        val result = vec2f()
        for (i in 0 until 2) { result.values[i] = this.values[i] + values[i]  }
        return result
    }

    operator fun plus(scalar: Float) : vec2f {
        return plus(vec2f(scalar))
    }

    operator fun minus(other: vec2f) : vec2f {
        return minus(other.values)
    }

    operator fun minus(values: FloatArray) : vec2f {
        val result = vec2f()
        for (i in 0 until 2) { result.values[i] = this.values[i] - values[i]  }
        return result
    }

    operator fun minus(scalar: Float) : vec2f {
        return minus(vec2f(scalar))
    }

    operator fun times(other: vec2f) : vec2f {
        return times(other.values)
    }

    operator fun times(values: FloatArray) : vec2f {
        val result = vec2f()
        for (i in 0 until 2) { result.values[i] = this.values[i] * values[i]  }
        return result
    }

    operator fun times(scalar: Float) : vec2f {
        return times(vec2f(scalar))
    }

    operator fun div(other: vec2f) : vec2f {
        return div(other.values)
    }

    operator fun div(values: FloatArray) : vec2f {
        val result = vec2f()
        for (i in 0 until 2) { result.values[i] = this.values[i] / values[i]  }
        return result
    }

    operator fun div(scalar: Float) : vec2f {
        return div(vec2f(scalar))
    }

    infix fun dot(other: vec2f) : Float {
        val temp = times(other.values)
        var result = 0f
        for (i in 0 until 2) { result += temp[i]  }
        return result
    }

    fun min(v : vec2f) : vec2f
    {
        val r = vec2f()
        for (i in 0 until 2)
        {
            r[i] = kotlin.math.min(this[i].toFloat(), v[i])
        }
        return r
    }

    fun max(v : vec2f) : vec2f
    {
        val r = vec2f()
        for (i in 0 until 2)
        {
            r[i] = kotlin.math.max(this[i].toFloat(), v[i])
        }
        return r
    }

    operator fun plus(other: vec2l) : vec2l {
        return plus(other.values)
    }

    /**
     * Int components widen to Long before adding, so vec2i(Int.MAX_VALUE,0) + vec2l(1,0) gives
     * 2147483648 without wrapping.
     */
    operator fun plus(values: LongArray) : vec2l {
        val result = vec2l()
        for (i in 0 until 2) { result.values[i] = this.values[i] + values[i]  }
        return result
    }

    operator fun plus(scalar: Long) : vec2l {
        return plus(vec2l(scalar))
    }

    operator fun minus(other: vec2l) : vec2l {
        return minus(other.values)
    }

    operator fun minus(values: LongArray) : vec2l {
        val result = vec2l()
        for (i in 0 until 2) { result.values[i] = this.values[i] - values[i]  }
        return result
    }

    operator fun minus(scalar: Long) : vec2l {
        return minus(vec2l(scalar))
    }

    operator fun times(other: vec2l) : vec2l {
        return times(other.values)
    }

    operator fun times(values: LongArray) : vec2l {
        val result = vec2l()
        for (i in 0 until 2) { result.values[i] = this.values[i] * values[i]  }
        return result
    }

    operator fun times(scalar: Long) : vec2l {
        return times(vec2l(scalar))
    }

    operator fun div(other: vec2l) : vec2l {
        return div(other.values)
    }

    /**
     * Long integer division truncates toward zero and throws ArithmeticException on a zero
     * divisor.
     */
    operator fun div(values: LongArray) : vec2l {
        val result = vec2l()
        for (i in 0 until 2) { result.values[i] = this.values[i] / values[i]  }
        return result
    }

    operator fun div(scalar: Long) : vec2l {
        return div(vec2l(scalar))
    }

    infix fun dot(other: vec2l) : Long {
        val temp = times(other.values)
        var result = 0L
        for (i in 0 until 2) { result += temp[i]  }
        return result
    }

    fun min(v : vec2l) : vec2l
    {
        val r = vec2l()
        for (i in 0 until 2)
        {
            r[i] = kotlin.math.min(this[i].toLong(), v[i])
        }
        return r
    }

    fun max(v : vec2l) : vec2l
    {
        val r = vec2l()
        for (i in 0 until 2)
        {
            r[i] = kotlin.math.max(this[i].toLong(), v[i])
        }
        return r
    }

    operator fun plus(other: vec2i) : vec2i {
        return plus(other.values)
    }

    /**
     * Addition of two vec2i stays in Int and wraps on overflow: Int.MAX_VALUE + 1 gives
     * Int.MIN_VALUE.
     */
    operator fun plus(values: IntArray) : vec2i {
        val result = vec2i()
        for (i in 0 until 2) { result.values[i] = this.values[i] + values[i]  }
        return result
    }

    operator fun plus(scalar: Int) : vec2i {
        return plus(vec2i(scalar))
    }

    operator fun minus(other: vec2i) : vec2i {
        return minus(other.values)
    }

    operator fun minus(values: IntArray) : vec2i {
        val result = vec2i()
        for (i in 0 until 2) { result.values[i] = this.values[i] - values[i]  }
        return result
    }

    operator fun minus(scalar: Int) : vec2i {
        return minus(vec2i(scalar))
    }

    operator fun times(other: vec2i) : vec2i {
        return times(other.values)
    }

    operator fun times(values: IntArray) : vec2i {
        val result = vec2i()
        for (i in 0 until 2) { result.values[i] = this.values[i] * values[i]  }
        return result
    }

    operator fun times(scalar: Int) : vec2i {
        return times(vec2i(scalar))
    }

    operator fun div(other: vec2i) : vec2i {
        return div(other.values)
    }

    /**
     * Integer division: (7,-7) / (2,2) gives (3,-3), and a zero component throws
     * ArithmeticException.
     */
    operator fun div(values: IntArray) : vec2i {
        val result = vec2i()
        for (i in 0 until 2) { result.values[i] = this.values[i] / values[i]  }
        return result
    }

    operator fun div(scalar: Int) : vec2i {
        return div(vec2i(scalar))
    }

    /**
     * Integer dot product; both the products and their sum wrap on Int overflow.
     */
    infix fun dot(other: vec2i) : Int {
        val temp = times(other.values)
        var result = 0
        for (i in 0 until 2) { result += temp[i]  }
        return result
    }

    /**
     * Component-wise minimum: (1,5) and (3,2) give (1,2).
     */
    fun min(v : vec2i) : vec2i
    {
        val r = vec2i()
        for (i in 0 until 2)
        {
            r[i] = kotlin.math.min(this[i].toInt(), v[i])
        }
        return r
    }

    fun max(v : vec2i) : vec2i
    {
        val r = vec2i()
        for (i in 0 until 2)
        {
            r[i] = kotlin.math.max(this[i].toInt(), v[i])
        }
        return r
    }

    /**
     * Allocates storage before the x and y setters write into it; both arguments are truncated by
     * Number.toInt.
     */
    @Suppress("unused")
    constructor(x: Number, y: Number) {
        this.values = IntArray(2)
        this.x = x.toInt()
        this.y = y.toInt()
    }

    /**
     * Each swizzle getter copies the named components, in the named order, into a new vector, so
     * writing to v.yx.x leaves v unchanged.
     */
    @Suppress("unused")
    val xx: vec2i
        get() = vec2i(x, x)
    @Suppress("unused")
    val xy: vec2i
        get() = vec2i(x, y)
    @Suppress("unused")
    val yx: vec2i
        get() = vec2i(y, x)
    @Suppress("unused")
    val yy: vec2i
        get() = vec2i(y, y)
    /**
     * The three- and four-component swizzles follow the same rule and return vec3i or vec4i.
     */
    @Suppress("unused")
    val xxx: vec3i
        get() = vec3i(x, x, x)
    @Suppress("unused")
    val xxy: vec3i
        get() = vec3i(x, x, y)
    @Suppress("unused")
    val xyx: vec3i
        get() = vec3i(x, y, x)
    @Suppress("unused")
    val xyy: vec3i
        get() = vec3i(x, y, y)
    @Suppress("unused")
    val yxx: vec3i
        get() = vec3i(y, x, x)
    @Suppress("unused")
    val yxy: vec3i
        get() = vec3i(y, x, y)
    @Suppress("unused")
    val yyx: vec3i
        get() = vec3i(y, y, x)
    @Suppress("unused")
    val yyy: vec3i
        get() = vec3i(y, y, y)
    @Suppress("unused")
    val xxxx: vec4i
        get() = vec4i(x, x, x, x)
    @Suppress("unused")
    val xxxy: vec4i
        get() = vec4i(x, x, x, y)
    @Suppress("unused")
    val xxyx: vec4i
        get() = vec4i(x, x, y, x)
    @Suppress("unused")
    val xxyy: vec4i
        get() = vec4i(x, x, y, y)
    @Suppress("unused")
    val xyxx: vec4i
        get() = vec4i(x, y, x, x)
    @Suppress("unused")
    val xyxy: vec4i
        get() = vec4i(x, y, x, y)
    @Suppress("unused")
    val xyyx: vec4i
        get() = vec4i(x, y, y, x)
    @Suppress("unused")
    val xyyy: vec4i
        get() = vec4i(x, y, y, y)
    @Suppress("unused")
    val yxxx: vec4i
        get() = vec4i(y, x, x, x)
    @Suppress("unused")
    val yxxy: vec4i
        get() = vec4i(y, x, x, y)
    @Suppress("unused")
    val yxyx: vec4i
        get() = vec4i(y, x, y, x)
    @Suppress("unused")
    val yxyy: vec4i
        get() = vec4i(y, x, y, y)
    @Suppress("unused")
    val yyxx: vec4i
        get() = vec4i(y, y, x, x)
    @Suppress("unused")
    val yyxy: vec4i
        get() = vec4i(y, y, x, y)
    @Suppress("unused")
    val yyyx: vec4i
        get() = vec4i(y, y, y, x)
    @Suppress("unused")
    val yyyy: vec4i
        get() = vec4i(y, y, y, y)
}
