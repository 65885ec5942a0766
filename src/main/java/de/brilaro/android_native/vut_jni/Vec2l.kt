/*
 * Implements vec2l, a two-component Long vector backed by a mutable LongArray of length 2.
 * Top-level helpers let scalars stand on the left of the arithmetic operators and provide free
 * min, max and length functions. Every operator allocates a new result whose type follows the
 * wider operand: Double gives vec2d, Float gives vec2f, and Long or Int gives vec2l. Vector and
 * scalar overloads delegate through the operators to the array overload, which holds the
 * per-component loop, and scalars are first broadcast to a full vector. Swizzles are plain
 * getXx-style methods that copy components into new vec2l, vec3l or vec4l instances.
 */
package de.brilaro.android_native.vut_jni

import kotlin.math.sqrt

/**
 * Free-function length; for vec2l(6,8) it returns 10.0.
 */
inline fun length(v:vec2l):Double { return v.length()}
inline fun lengthf(v:vec2l):Float { return v.lengthf()}


/**
 * The scalar is broadcast into vec2d(this) and becomes the left operand of the vec2d operator
 * against this vector.
 */
operator inline fun Double.plus(vector:vec2l):vec2d { return (vec2d(this)).plus(vector) }
operator inline fun Double.minus(vector:vec2l):vec2d { return (vec2d(this)).minus(vector) }
operator inline fun Double.times(vector:vec2l):vec2d { return (vec2d(this)).times(vector) }
operator inline fun Double.div(vector:vec2l):vec2d { return (vec2d(this)).div(vector) }
inline fun min(v1:vec2l,v2:vec2d):vec2d { return v1.min(v2) }
inline fun max(v1:vec2l,v2:vec2d):vec2d { return v1.max(v2) }


operator inline fun Float.plus(vector:vec2l):vec2f { return (vec2f(this)).plus(vector) }
operator inline fun Float.minus(vector:vec2l):vec2f { return (vec2f(this)).minus(vector) }
operator inline fun Float.times(vector:vec2l):vec2f { return (vec2f(this)).times(vector) }
operator inline fun Float.div(vector:vec2l):vec2f { return (vec2f(this)).div(vector) }
inline fun min(v1:vec2l,v2:vec2f):vec2f { return v1.min(v2) }
inline fun max(v1:vec2l,v2:vec2f):vec2f { return v1.max(v2) }


/**
 * For a Long scalar on the left, 10L / vec2l(3,4) broadcasts to (10,10) and divides to (3,2).
 */
operator inline fun Long.plus(vector:vec2l):vec2l { return (vec2l(this)).plus(vector) }
operator inline fun Long.minus(vector:vec2l):vec2l { return (vec2l(this)).minus(vector) }
operator inline fun Long.times(vector:vec2l):vec2l { return (vec2l(this)).times(vector) }
operator inline fun Long.div(vector:vec2l):vec2l { return (vec2l(this)).div(vector) }
inline fun min(v1:vec2l,v2:vec2l):vec2l { return v1.min(v2) }
inline fun max(v1:vec2l,v2:vec2l):vec2l { return v1.max(v2) }


/**
 * An Int scalar becomes vec2i(this), and vec2i's operators against vec2l widen to Long and return
 * vec2l.
 */
operator inline fun Int.plus(vector:vec2l):vec2l { return (vec2i(this)).plus(vector) }
operator inline fun Int.minus(vector:vec2l):vec2l { return (vec2i(this)).minus(vector) }
operator inline fun Int.times(vector:vec2l):vec2l { return (vec2i(this)).times(vector) }
operator inline fun Int.div(vector:vec2l):vec2l { return (vec2i(this)).div(vector) }
/**
 * Free min and max with an Int vector widen the Int components, so the result is a vec2l.
 */
inline fun min(v1:vec2l,v2:vec2i):vec2l { return v1.min(v2) }
inline fun max(v1:vec2l,v2:vec2i):vec2l { return v1.max(v2) }

/**
 * The values initializer in the primary constructor allocates a zeroed array. Every secondary
 * constructor calls this() first, so values is allocated before it is overwritten or copied into.
 */
class vec2l() {
    /**
     * Backing store, read only at indices 0 and 1. It is public and reassignable; after the
     * non-copying constructor it is the caller's own array.
     */
    var values: LongArray = LongArray(2)
    /**
     * Fills a new vector with each component negated; Long.MIN_VALUE negates to itself because
     * Long negation wraps.
     */
    operator fun unaryMinus(): vec2l {
        var r = vec2l()
        for (i in 0 until 2) {
            r[i] = -this[i]
        }
        return r
    }

    /**
     * Returns a fresh copy rather than this.
     */
    operator fun unaryPlus(): vec2l {
        var r = vec2l()
        for (i in 0 until 2) {
            r[i] = +this[i]
        }
        return r
    }
    /**
     * Uses a safe cast and then compares contents; only another vec2l with equal components
     * matches, not a vec2i holding the same numbers.
     */
    override fun equals(other: Any?): Boolean {
        val o = other as? vec2l
        if (o != null) {
            return values.contentEquals(o.values)
        }
        return false
    }

    /**
     * The hash depends only on the two components, consistent with equals. For (0,0),
     * contentHashCode gives 961, and 961 times 236 is 226796.
     */
    override fun hashCode(): Int {
        return values.contentHashCode() * 236
    }
    /**
     * copy = true copies the first two elements into a fresh array. copy = false adopts the
     * caller's array, so each reference sees the other's writes, and its length is not checked.
     */
    constructor(values: LongArray, copy: Boolean) : this() {
        if (copy) {
            this.values = LongArray(2)
            set(values)
        }
        else {
            this.values = values
        }
    }
    /**
     * Enables val (x, y) = v.
     */
    operator fun component1(): Long {
        return this[ 0]
    }
    operator fun component2(): Long {
        return this[ 1]
    }
    /**
     * Assigns a fresh array before the x and y setters write into it; each argument is converted
     * with Number.toLong, so 2.9 becomes 2.
     */
    constructor(x: Number,y: Number): this() {
        values = LongArray(2)
        this.x = x.toLong()
        this.y = y.toLong()
    }
    /**
     * Squares and sums via dot(this) in Long, then takes a Double root: (6,8) gives 100 and then
     * 10.0. The Long sum wraps once x*x+y*y exceeds Long.MAX_VALUE.
     */
    fun length(): Double {
        return sqrt(this.dot(this).toDouble())
    }
    /**
     * Converts the Long dot product to Float before the Float square root, so sums above 2^24 lose
     * low digits before the root.
     */
    fun lengthf(): Float {
        return sqrt(this.dot(this).toFloat())
    }
    operator fun get(index: Int): Long {
        return values[index]
    }
    /**
     * Writes as many arguments as given from index 0, each through Number.toLong. A single
     * argument updates only x, and a third throws ArrayIndexOutOfBoundsException. Returns this.
     */
    fun setl(vararg values: Number): vec2l {
        for (index in  0 until values.size) {
            this.values[index] = values[index].toLong()
        }
        return this
    }
    /**
     * Backs v[i] = value and the x/y setters; returns this for chaining when called directly.
     */
    operator fun set(index: Int, value: Long): vec2l {
        values[index] = value
        return this
    }
    /**
     * Computes the absolute value of each component into a new vector;
     * kotlin.math.abs(Long.MIN_VALUE) stays Long.MIN_VALUE.
     */
    fun abs(): vec2l {
        var r = vec2l()
        for (i in 0 until 2) {
            r[i] = kotlin.math.abs(this[i])
        }
        return r
    }
    /**
     * Formats as vec2l(6,8), with a comma and no space between components.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("vec2l(")
        for (i in 0 until 2) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append("" + values[i])
        }
        sb.append(")")
        return sb.toString()
    }
    /**
     * x and y alias indices 0 and 1 through get and set, so assigning them mutates this vector.
     */
    var x: Long
        get() {                          return this[ 0] }
        set(v) {                                           this[ 0] = v }
    var y: Long
        get() {                          return this[ 1] }
        set(v) {                                           this[ 1] = v }
    /**
     * Each double is truncated toward zero: (2.9,-2.9) gives (2,-2). NaN gives 0, and values
     * beyond the Long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
     */
    constructor(values: DoubleArray) : this() {
        this.values = LongArray(2)
        set(values)
    }
    /**
     * Copies into the array that the primary constructor allocated.
     */
    constructor(toCopy: vec2d) : this() {
        set(toCopy.values)
    }
    constructor(allValues: Double) : this() {
        values = LongArray(2)
        for (i in 0 until 2) {
            values[i] = allValues.toLong()
        }
    }
    /**
     * The private converters are reachable only from constructors; the public set overloads accept
     * only Long data.
     */
    private fun set(values: DoubleArray): vec2l {
        for (i in 0 until 2) {
            this.values[i] = values[i].toLong()
        }
        return this;
    }
    private fun set(toCopy: vec2d): vec2l {
        return set(toCopy.values)
    }
    /**
     * Float inputs convert with Float.toLong, which truncates the same way as for doubles.
     */
    constructor(values: FloatArray) : this() {
        this.values = LongArray(2)
        set(values)
    }
    constructor(toCopy: vec2f) : this() {
        set(toCopy.values)
    }
    constructor(allValues: Float) : this() {
        values = LongArray(2)
        for (i in 0 until 2) {
            values[i] = allValues.toLong()
        }
    }
    private fun set(values: FloatArray): vec2l {
        for (i in 0 until 2) {
            this.values[i] = values[i].toLong()
        }
        return this;
    }
    private fun set(toCopy: vec2f): vec2l {
        return set(toCopy.values)
    }
    constructor(values: LongArray) : this() {
        this.values = LongArray(2)
        set(values)
    }
    constructor(toCopy: vec2l) : this() {
        set(toCopy.values)
    }
    /**
     * Broadcast constructor: vec2l(5L) gives (5,5).
     */
    constructor(allValues: Long) : this() {
        values = LongArray(2)
        for (i in 0 until 2) {
            values[i] = allValues
        }
    }
    /**
     * Public copy-in from the first two elements; a shorter array throws and extra elements are
     * ignored. Returns this.
     */
    fun set(values: LongArray): vec2l {
        for (i in 0 until 2) {
            this.values[i] = values[i].toLong()
        }
        return this;
    }
    /**
     * Copies the other vector's values, so later changes to either vector do not affect the other.
     */
    fun set(toCopy: vec2l): vec2l {
        return set(toCopy.values)
    }
    /**
     * Int components widen to Long without loss.
     */
    constructor(values: IntArray) : this() {
        this.values = LongArray(2)
        set(values)
    }
    constructor(toCopy: vec2i) : this() {
        set(toCopy.values)
    }
    constructor(allValues: Int) : this() {
        values = LongArray(2)
        for (i in 0 until 2) {
            values[i] = allValues.toLong()
        }
    }
    private fun set(values: IntArray): vec2l {
        for (i in 0 until 2) {
            this.values[i] = values[i].toLong()
        }
        return this;
    }
    private fun set(toCopy: vec2i): vec2l {
        return set(toCopy.values)
    }
    //construction end
    operator fun plus(other: vec2d): vec2d {
        return this + other.values
    }
    /**
     * Long components widen to Double before adding, so magnitudes above 2^53 may round to the
     * nearest representable double.
     */
    operator fun plus(values: DoubleArray): vec2d {
        val copy = vec2d()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] + values[i]
        }
        return copy
    }
    /**
     * Broadcasts the scalar: (1,2) + 0.5 gives (1.5,2.5).
     */
    operator fun plus(scalar: Double): vec2d {
        return this + vec2d(scalar)
    }
    operator fun minus(other: vec2d): vec2d {
        return this - other.values
    }
    operator fun minus(values: DoubleArray): vec2d {
        val copy = vec2d()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] - values[i]
        }
        return copy
    }
    operator fun minus(scalar: Double): vec2d {
        return this - vec2d(scalar)
    }
    operator fun times(other: vec2d): vec2d {
        return this * other.values
    }
    operator fun times(values: DoubleArray): vec2d {
        val copy = vec2d()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] * values[i]
        }
        return copy
    }
    operator fun times(scalar: Double): vec2d {
        return this * vec2d(scalar)
    }
    operator fun div(other: vec2d): vec2d {
        return this / other.values
    }
    /**
     * This is Double division, so a zero component gives Infinity or NaN instead of throwing.
     */
    operator fun div(values: DoubleArray): vec2d {
        val copy = vec2d()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] / values[i]
        }
        return copy
    }
    operator fun div(scalar: Double): vec2d {
        return this / vec2d(scalar)
    }
    /**
     * Multiplies into a vec2d and sums the two products in Double.
     */
    infix fun dot(other: vec2d): Double {
        val r0 = times(other.values)
        var cum: Double = 0.0
        for (i in 0 until 2) {
            cum = cum + r0[i]
        }
        return cum;
    }
    /**
     * Widens this side to Double before comparing; a NaN in v yields NaN in that slot.
     */
    fun min(v: vec2d): vec2d {
        var r = vec2d()
        for (i in 0 until 2) {
            r[i] = kotlin.math.min(this[i].toDouble(), v[i])
        }
        return r
    }
    fun max(v: vec2d): vec2d {
        var r = vec2d()
        for (i in 0 until 2) {
            r[i] = kotlin.math.max(this[i].toDouble(), v[i])
        }
        return r
    }
    operator fun plus(other: vec2f): vec2f {
        return this + other.values
    }
    /**
     * Long plus Float is computed in Float, so large Long values round to the nearest float.
     */
    operator fun plus(values: FloatArray): vec2f {
        val copy = vec2f()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] + values[i]
        }
        return copy
    }
    operator fun plus(scalar: Float): vec2f {
        return this + vec2f(scalar)
    }
    operator fun minus(other: vec2f): vec2f {
        return this - other.values
    }
    operator fun minus(values: FloatArray): vec2f {
        val copy = vec2f()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] - values[i]
        }
        return copy
    }
    operator fun minus(scalar: Float): vec2f {
        return this - vec2f(scalar)
    }
    operator fun times(other: vec2f): vec2f {
        return this * other.values
    }
    operator fun times(values: FloatArray): vec2f {
        val copy = vec2f()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] * values[i]
        }
        return copy
    }
    operator fun times(scalar: Float): vec2f {
        return this * vec2f(scalar)
    }
    operator fun div(other: vec2f): vec2f {
        return this / other.values
    }
    operator fun div(values: FloatArray): vec2f {
        val copy = vec2f()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] / values[i]
        }
        return copy
    }
    /**
     * Float division by zero yields Infinity or NaN rather than an exception.
     */
    operator fun div(scalar: Float): vec2f {
        return this / vec2f(scalar)
    }
    /**
     * Float dot product: both the products and the sum are computed in Float.
     */
    infix fun dot(other: vec2f): Float {
        val r0 = times(other.values)
        var cum: Float = 0f
        for (i in 0 until 2) {
            cum = cum + r0[i]
        }
        return cum;
    }
    fun min(v: vec2f): vec2f {
        var r = vec2f()
        for (i in 0 until 2) {
            r[i] = kotlin.math.min(this[i].toFloat(), v[i])
        }
        return r
    }
    fun max(v: vec2f): vec2f {
        var r = vec2f()
        for (i in 0 until 2) {
            r[i] = kotlin.math.max(this[i].toFloat(), v[i])
        }
        return r
    }
    operator fun plus(other: vec2l): vec2l {
        return this + other.values
    }
    /**
     * Addition of two vec2l wraps on overflow: Long.MAX_VALUE + 1 gives Long.MIN_VALUE.
     */
    operator fun plus(values: LongArray): vec2l {
        val copy = vec2l()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] + values[i]
        }
        return copy
    }
    operator fun plus(scalar: Long): vec2l {
        return this + vec2l(scalar)
    }
    operator fun minus(other: vec2l): vec2l {
        return this - other.values
    }
    operator fun minus(values: LongArray): vec2l {
        val copy = vec2l()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] - values[i]
        }
        return copy
    }
    operator fun minus(scalar: Long): vec2l {
        return this - vec2l(scalar)
    }
    operator fun times(other: vec2l): vec2l {
        return this * other.values
    }
    operator fun times(values: LongArray): vec2l {
        val copy = vec2l()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] * values[i]
        }
        return copy
    }
    operator fun times(scalar: Long): vec2l {
        return this * vec2l(scalar)
    }
    operator fun div(other: vec2l): vec2l {
        return this / other.values
    }
    /**
     * Long integer division truncates toward zero, so (7,-7) / (2,2) gives (3,-3); a zero
     * component throws ArithmeticException.
     */
    operator fun div(values: LongArray): vec2l {
        val copy = vec2l()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] / values[i]
        }
        return copy
    }
    operator fun div(scalar: Long): vec2l {
        return this / vec2l(scalar)
    }
    /**
     * Integer dot product in Long; the products and the sum wrap on overflow.
     */
    infix fun dot(other: vec2l): Long {
        val r0 = times(other.values)
        var cum: Long = 0L
        for (i in 0 until 2) {
            cum = cum + r0[i]
        }
        return cum;
    }
    /**
     * Component-wise minimum: (1,5) with (3,2) gives (1,2).
     */
    fun min(v: vec2l): vec2l {
        var r = vec2l()
        for (i in 0 until 2) {
            r[i] = kotlin.math.min(this[i],v[i])
        }
        return r
    }
    fun max(v: vec2l): vec2l {
        var r = vec2l()
        for (i in 0 until 2) {
            r[i] = kotlin.math.max(this[i],v[i])
        }
        return r
    }
    operator fun plus(other: vec2i): vec2l {
        return this + other.values
    }
    /**
     * Int components widen to Long before adding, so the result is a vec2l and never overflows in
     * Int.
     */
    operator fun plus(values: IntArray): vec2l {
        val copy = vec2l()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] + values[i]
        }
        return copy
    }
    operator fun plus(scalar: Int): vec2l {
        return this + vec2l(scalar)
    }
    operator fun minus(other: vec2i): vec2l {
        return this - other.values
    }
    operator fun minus(values: IntArray): vec2l {
        val copy = vec2l()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] - values[i]
        }
        return copy
    }
    operator fun minus(scalar: Int): vec2l {
        return this - vec2l(scalar)
    }
    operator fun times(other: vec2i): vec2l {
        return this * other.values
    }
    operator fun times(values: IntArray): vec2l {
        val copy = vec2l()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] * values[i]
        }
        return copy
    }
    operator fun times(scalar: Int): vec2l {
        return this * vec2l(scalar)
    }
    operator fun div(other: vec2i): vec2l {
        return this / other.values
    }
    /**
     * Divides by the widened Int components; a zero component still throws ArithmeticException.
     */
    operator fun div(values: IntArray): vec2l {
        val copy = vec2l()
        for (i in 0 until 2) {
            copy.values[i] = this.values[i] / values[i]
        }
        return copy
    }
    operator fun div(scalar: Int): vec2l {
        return this / vec2l(scalar)
    }
    /**
     * Returns Long even though the argument is Int-based, because every product is formed in Long.
     */
    infix fun dot(other: vec2i): Long {
        val r0 = times(other.values)
        var cum: Long = 0L
        for (i in 0 until 2) {
            cum = cum + r0[i]
        }
        return cum;
    }
    /**
     * Widens the components of v to Long before comparing.
     */
    fun min(v: vec2i): vec2l {
        var r = vec2l()
        for (i in 0 until 2) {
            r[i] = kotlin.math.min(this[i],v[i].toLong())
        }
        return r
    }
    fun max(v: vec2i): vec2l {
        var r = vec2l()
        for (i in 0 until 2) {
            r[i] = kotlin.math.max(this[i],v[i].toLong())
        }
        return r
    }
    //operation end
    fun getXx(): vec2l {
        // The swizzle methods are ordinary functions, called as v.getYx() from Kotlin. Each builds
        // a new vector and copies components by index, so mutating the result never changes this
        // vector.
        val tmp = vec2l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[0]
        return tmp
    }
    fun getXy(): vec2l {
        val tmp = vec2l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[1]
        return tmp
    }
    fun getYx(): vec2l {
        val tmp = vec2l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[0]
        return tmp
    }
    fun getYy(): vec2l {
        val tmp = vec2l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[1]
        return tmp
    }
    /**
     * The three-component swizzles write indices 0..2 of a fresh vec3l's values array in the named
     * order: getXyx on (1,2) gives (1,2,1).
     */
    fun getXxx(): vec3l {
        val tmp = vec3l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[0]
        return tmp
    }
    fun getXxy(): vec3l {
        val tmp = vec3l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[1]
        return tmp
    }
    fun getXyx(): vec3l {
        val tmp = vec3l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[0]
        return tmp
    }
    fun getXyy(): vec3l {
        val tmp = vec3l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[1]
        return tmp
    }
    fun getYxx(): vec3l {
        val tmp = vec3l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[0]
        return tmp
    }
    fun getYxy(): vec3l {
        val tmp = vec3l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[1]
        return tmp
    }
    fun getYyx(): vec3l {
        val tmp = vec3l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[0]
        return tmp
    }
    fun getYyy(): vec3l {
        val tmp = vec3l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[1]
        return tmp
    }
    /**
     * The four-component variants fill indices 0..3 of a vec4l the same way.
     */
    fun getXxxx(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[0]
        tmp.values[3] =        values[0]
        return tmp
    }
    fun getXxxy(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[0]
        tmp.values[3] =        values[1]
        return tmp
    }
    fun getXxyx(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[1]
        tmp.values[3] =        values[0]
        return tmp
    }
    fun getXxyy(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[1]
        tmp.values[3] =        values[1]
        return tmp
    }
    fun getXyxx(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[0]
        tmp.values[3] =        values[0]
        return tmp
    }
    fun getXyxy(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[0]
        tmp.values[3] =        values[1]
        return tmp
    }
    fun getXyyx(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[1]
        tmp.values[3] =        values[0]
        return tmp
    }
    fun getXyyy(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[0]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[1]
        tmp.values[3] =        values[1]
        return tmp
    }
    fun getYxxx(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[0]
        tmp.values[3] =        values[0]
        return tmp
    }
    fun getYxxy(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[0]
        tmp.values[3] =        values[1]
        return tmp
    }
    fun getYxyx(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[1]
        tmp.values[3] =        values[0]
        return tmp
    }
    fun getYxyy(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[0]
        tmp.values[2] =        values[1]
        tmp.values[3] =        values[1]
        return tmp
    }
    fun getYyxx(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[0]
        tmp.values[3] =        values[0]
        return tmp
    }
    fun getYyxy(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[0]
        tmp.values[3] =        values[1]
        return tmp
    }
    fun getYyyx(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[1]
        tmp.values[3] =        values[0]
        return tmp
    }
    fun getYyyy(): vec4l {
        val tmp = vec4l()
        tmp.values[0] =        values[1]
        tmp.values[1] =        values[1]
        tmp.values[2] =        values[1]
        tmp.values[3] =        values[1]
        return tmp
    }

}
