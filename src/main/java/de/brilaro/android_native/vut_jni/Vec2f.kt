/*
 * Implements vec2f, a mutable two-component float vector built like vec2d, along with top-level
 * helpers for left-hand scalars and free min, max and length. Components live in the public values
 * FloatArray, which x, y, set and setf update in place; arithmetic, rounding, min/max and swizzles
 * return new vectors. Member arithmetic and min/max with Double data return vec2d. With Float,
 * Long or Int data they stay vec2f, so long and int inputs round to float precision. length and
 * lengthf take the root in double of a float dot product.
 */
package de.brilaro.android_native.vut_jni

/**
 * Return the member results: length as Double, lengthf as Float.
 */
fun length(v: vec2f): Double {
    return v.length()
}

fun lengthf(v: vec2f): Float {
    return v.lengthf()
}

/**
 * A left-hand Double promotes the whole expression. The scalar becomes a vec2d, whose vec2f
 * overloads return vec2d, so 2.0 * vec2f(1f, 3f) gives vec2d(2.0, 6.0), and 6.0 - vec2f(1f, 2f)
 * gives (5.0, 4.0).
 */
operator fun Double.plus(vector: vec2f)= vec2d(this) + vector
operator fun Double.minus(vector: vec2f)= vec2d(this) - vector
operator fun Double.times(vector: vec2f)= vec2d(this) * vector
operator fun Double.div(vector: vec2f)= vec2d(this) / vector
/**
 * The member min and max widen this vector's components, so the result is a vec2d.
 */
fun min(v1: vec2f, v2: vec2d): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2f, v2: vec2d): vec2d {
    return v1.max(v2)
}


/**
 * Float scalars stay in float: 1f / vec2f(2f, 4f) gives (0.5f, 0.25f).
 */
operator fun Float.plus(vector: vec2f)= vec2f(this) + vector
operator fun Float.minus(vector: vec2f)= vec2f(this) - vector
operator fun Float.times(vector: vec2f)= vec2f(this) * vector
operator fun Float.div(vector: vec2f)= vec2f(this) / vector
fun min(v1: vec2f, v2: vec2f): vec2f {
    return v1.min(v2)
}
fun max(v1: vec2f, v2: vec2f): vec2f {
    return v1.max(v2)
}


/**
 * Long and Int scalars are broadcast into vec2l or vec2i, and the result type comes from those
 * types' operators taking a vec2f.
 */
operator fun Long.plus(vector: vec2f)= vec2l(this) + vector
operator fun Long.minus(vector: vec2f)= vec2l(this) - vector
operator fun Long.times(vector: vec2f)= vec2l(this) * vector
operator fun Long.div(vector: vec2f)= vec2l(this) / vector
fun min(v1: vec2f, v2: vec2l): vec2f {
    return v1.min(v2)
}
fun max(v1: vec2f, v2: vec2l): vec2f {
    return v1.max(v2)
}


operator fun Int.plus(vector: vec2f)= vec2i(this) + vector
operator fun Int.minus(vector: vec2f)= vec2i(this) - vector
operator fun Int.times(vector: vec2f)= vec2i(this) * vector
operator fun Int.div(vector: vec2f)= vec2i(this) / vector
fun min(v1: vec2f, v2: vec2i): vec2f {
    return v1.min(v2)
}
fun max(v1: vec2f, v2: vec2i): vec2f {
    return v1.max(v2)
}

/**
 * Storage is the public values array, allocated zeroed by the primary constructor. The conversion,
 * copy and broadcast constructors write into it, and only the FloatArray-with-copy constructor
 * replaces it.
 */
class vec2f() {

    var values: FloatArray = FloatArray(2)

    operator fun component1(): Float{
        return values[0]
    }

    operator fun component2(): Float{
        return values[1]
    }
    /**
     * Each Number is narrowed with toFloat, so vec2f(1, 1e40) stores (1.0f, Infinity). The swizzle
     * getters use this constructor.
     */
    constructor(x: Number, y: Number) : this() {
        this.x = x.toFloat()
        this.y = y.toFloat()
    }

    /**
     * Double data is narrowed through the private set overloads, keeping about seven significant
     * digits, and anything beyond the float range becomes Infinity.
     */
    constructor(values: DoubleArray) : this() {
        set(values)
    }

    constructor(toCopy: vec2d) : this() {
        set(toCopy)
    }

    /**
     * Broadcast constructors fill both components with one converted value, and the scalar
     * operators rely on them.
     */
    constructor(allValues: Double) : this() {
        for (i in 0..1) {
            values[i] = allValues.toFloat()
        }
    }

    constructor(values: FloatArray) : this() {
        set(values)
    }

    constructor(toCopy: vec2f) : this() {
        set(toCopy)
    }

    constructor(allValues: Float) : this() {
        for (i in 0..1) {
            values[i] = allValues
        }
    }

    /**
     * Long and Int data convert exactly only up to 2^24 in magnitude, so 16777217 becomes
     * 16777216.0f.
     */
    constructor(values: LongArray) : this() {
        set(values)
    }

    constructor(toCopy: vec2l) : this() {
        set(toCopy)
    }

    constructor(allValues: Long) : this() {
        for (i in 0..1) {
            values[i] = allValues.toFloat()
        }
    }

    constructor(values: IntArray) : this() {
        set(values)
    }

    constructor(toCopy: vec2i) : this() {
        set(toCopy)
    }

    constructor(allValues: Int) : this() {
        for (i in 0..1) {
            values[i] = allValues.toFloat()
        }
    }

    // without copy the given array is used directly as backing storage
    constructor(values : FloatArray, copy:Boolean) : this() {
        // The copy path reallocates and reads only indices 0 and 1, so a shorter argument throws
        // ArrayIndexOutOfBoundsException.
        if(copy) {
            this.values = FloatArray(2)
            set(values)
        }else{
            this.values = values
        }
    }



    /**
     * The underscore keeps the unqualified values in the loop bound to the field. The public
     * FloatArray overload qualifies it with this instead.
     */
    private fun set(values_: DoubleArray): vec2f {
        for (i in 0..1) {
            values[i] = values_[i].toFloat()
        }
        return this
    }

    private fun set(toCopy: vec2d): vec2f {
        return set(toCopy.values)
    }

    /**
     * Copies into the existing array without replacing it, which matters when that array is shared
     * through copy = false. Returns this.
     */
    fun set(values: FloatArray): vec2f {
        for (i in 0..1) {
            this.values[i] = values[i]
        }
        return this
    }

    fun set(toCopy: vec2f): vec2f {
        return set(toCopy.values)
    }

    private fun set(values_: LongArray): vec2f {
        for (i in 0..1) {
            values[i] = values_[i].toFloat()
        }
        return this
    }

    private fun set(toCopy: vec2l): vec2f {
        return set(toCopy.values)
    }

    private fun set(values_: IntArray): vec2f {
        for (i in 0..1) {
            values[i] = values_[i].toFloat()
        }
        return this
    }

    private fun set(toCopy: vec2i): vec2f {
        return set(toCopy.values)
    }

    public operator fun get(index: Int): Float {
        return values[index]
    }

    /**
     * Writes one component per argument using toFloat. Fewer than two leaves the rest unchanged,
     * and more than two throws.
     */
    fun setf(vararg values: Number): vec2f {
        for (i in values.indices) {
            this.values[i] = values[i].toFloat()
        }
        return this
    }

    /**
     * Used by v[i] = value and by every element-wise helper here to fill a result.
     */
    operator fun set(index: Int, value: Float): vec2f {
        values[index] = value
        return this
    }

    /**
     * Builds a new vector, so the receiver is never negated in place. unaryPlus also returns a
     * copy.
     */
    public operator fun unaryMinus(): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, -get(i))
        return result
    }

    public operator fun unaryPlus(): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, get(i))
        return result
    }

    /**
     * Compares as java.util.Arrays.equals does: NaN equals NaN, and 0.0f differs from -0.0f. A
     * vec2d is never equal. hashCode uses the same content.
     */
    override fun equals(other: Any?): Boolean {
        val that = other as? vec2f
        return (that != null
                && values.contentEquals(that.values))
    }

    override fun hashCode(): Int {
        var result = values.contentHashCode()
        result = 236 * result
        return result
    }

    override fun toString(): String {
        val builder = StringBuilder("vec2f(")
        for (i in 0..2 - 1) {
            if (i > 0) {
                builder.append(',')
            }
            builder.append("" + values[i])
        }
        builder.append(")")

        return builder.toString()
    }

    /**
     * dot(this) picks the vec2f overload and sums in Float, and only the root is taken in double:
     * (3f, 4f) gives 25f, then 5.0.
     */
    fun length(): Double {
        return Math.sqrt(dot(this).toDouble())
    }

    fun lengthf(): Float {
        return Math.sqrt(dot(this).toDouble()).toFloat()
    }

    /**
     * This vector is widened to Double and the result is a vec2d, so nothing is lost from the
     * double operand.
     */
    public fun min(v: vec2d): vec2d {
        val result = vec2d()
        for (i in 0..1) result.set(i, Math.min(this.get(i).toDouble(), v.get(i)))
        return result
    }

    public fun max(v: vec2d): vec2d {
        val result = vec2d()
        for (i in 0..1) result.set(i, Math.max(this.get(i).toDouble(), v.get(i)))
        return result
    }

    /**
     * Float combined with Double is Double in Kotlin, so these return vec2d: vec2f(1f, 2f) + 0.5
     * gives vec2d(1.5, 2.5).
     */
    public operator fun plus(other: vec2d): vec2d {
        return plus(other.values)
    }

    public operator fun plus(values: DoubleArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    public operator fun plus(scalar: Double): vec2d {
        return plus(vec2d(scalar))
    }

    public operator fun minus(other: vec2d): vec2d {
        return minus(other.values)
    }

    public operator fun minus(values: DoubleArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    public operator fun minus(scalar: Double): vec2d {
        return minus(vec2d(scalar))
    }

    public operator fun times(other: vec2d): vec2d {
        return times(other.values)
    }

    public operator fun times(values: DoubleArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    public operator fun times(scalar: Double): vec2d {
        return times(vec2d(scalar))
    }

    public operator fun div(other: vec2d): vec2d {
        return div(other.values)
    }

    /**
     * No zero check, so a zero divisor component gives Infinity or NaN rather than an exception.
     */
    public operator fun div(values: DoubleArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    public operator fun div(scalar: Double): vec2d {
        return div(vec2d(scalar))
    }

    /**
     * floor, ceil and round go through Math in double and narrow back. round uses rint, so (2.5f,
     * 3.5f) becomes (2.0f, 4.0f).
     */
    public fun floor(): vec2f {
        val result = vec2f()
        for (i in values.indices) {
            result.set(i, Math.floor(this[i].toDouble()).toFloat())
        }
        return result
    }

    public fun ceil(): vec2f {
        val result = vec2f()
        for (i in values.indices) {
            result.set(i, Math.ceil(this[i].toDouble()).toFloat())
        }
        return result
    }

    public fun round(): vec2f {
        val result = vec2f()
        for (i in values.indices) {
            result.set(i, Math.rint(this[i].toDouble()).toFloat())
        }
        return result
    }

    /**
     * The product and the sum are both in double: (1f, 2f) · (0.5, 0.25) = 1.0.
     */
    public fun dot(other: vec2d): Double {
        val product = times(other.values)
        var sum = 0.0
        for (i in 0..2 - 1) {
            sum += product.get(i)
        }
        return sum
    }

    fun abs(): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, Math.abs(get(i)))
        return result
    }

    /**
     * sqrt, sin, cos and pow compute in double and narrow to Float. A negative input to sqrt gives
     * NaN, and angles are in radians.
     */
    fun sqrt(): vec2f {
        val result = vec2f()
        for (i in values.indices) {
            result.set(i, Math.sqrt(this[i].toDouble()).toFloat())
        }
        return result
    }

    fun sin(): vec2f {
        val result = vec2f()
        for (i in values.indices) {
            result.set(i, Math.sin(this[i].toDouble()).toFloat())
        }
        return result
    }

    fun cos(): vec2f {
        val result = vec2f()
        for (i in values.indices) {
            result.set(i, Math.cos(this[i].toDouble()).toFloat())
        }
        return result
    }

    /**
     * Per-component exponents: (2f, 9f) pow (3f, 0.5f) gives (8f, 3f).
     */
    fun pow(exp: vec2f): vec2f {
        val result = vec2f()
        for (i in values.indices) {
            result.set(i, Math.pow(this[i].toDouble(), exp[i].toDouble()).toFloat())
        }
        return result
    }

    /**
     * Float operands keep the result in vec2f. Each operator allocates a new vector and reads only
     * the first two array entries.
     */
    public operator fun plus(other: vec2f): vec2f {
        return plus(other.values)
    }

    public operator fun plus(values: FloatArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    public operator fun plus(scalar: Float): vec2f {
        return plus(vec2f(scalar))
    }

    public operator fun minus(other: vec2f): vec2f {
        return minus(other.values)
    }

    public operator fun minus(values: FloatArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    public operator fun minus(scalar: Float): vec2f {
        return minus(vec2f(scalar))
    }

    public operator fun times(other: vec2f): vec2f {
        return times(other.values)
    }

    /**
     * Component-wise product, not a dot product: (2f, 3f) * (4f, 5f) gives (8f, 15f).
     */
    public operator fun times(values: FloatArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    public operator fun times(scalar: Float): vec2f {
        return times(vec2f(scalar))
    }

    public operator fun div(other: vec2f): vec2f {
        return div(other.values)
    }

    public operator fun div(values: FloatArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    public operator fun div(scalar: Float): vec2f {
        return div(vec2f(scalar))
    }

    /**
     * The sum accumulates in Float. length and lengthf build on this.
     */
    public fun dot(other: vec2f): Float {
        val product = times(other.values)
        var sum = 0.0f
        for (i in 0..2 - 1) {
            sum += product.get(i)
        }
        return sum
    }

    /**
     * Math.min and Math.max on Float return NaN when either component is NaN.
     */
    public fun min(v: vec2f): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, Math.min(this.get(i), v.get(i)))
        return result
    }

    public fun max(v: vec2f): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, Math.max(this.get(i), v.get(i)))
        return result
    }

    public operator fun plus(other: vec2l): vec2f {
        return plus(other.values)
    }

    /**
     * Float plus Long is Float in Kotlin, so the result stays vec2f, and adding
     * longArrayOf(16777217, 0) to (0f, 0f) gives (16777216f, 0f).
     */
    public operator fun plus(values: LongArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    public operator fun plus(scalar: Long): vec2f {
        return plus(vec2f(scalar))
    }

    public operator fun minus(other: vec2l): vec2f {
        return minus(other.values)
    }

    public operator fun minus(values: LongArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    public operator fun minus(scalar: Long): vec2f {
        return minus(vec2f(scalar))
    }

    public operator fun times(other: vec2l): vec2f {
        return times(other.values)
    }

    public operator fun times(values: LongArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    public operator fun times(scalar: Long): vec2f {
        return times(vec2f(scalar))
    }

    public operator fun div(other: vec2l): vec2f {
        return div(other.values)
    }

    /**
     * Division stays floating-point: (5f, 1f) / longArrayOf(2, 2) gives (2.5f, 0.5f).
     */
    public operator fun div(values: LongArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    public operator fun div(scalar: Long): vec2f {
        return div(vec2f(scalar))
    }

    /**
     * Accumulates in a Float, unlike the vec2d overload, which sums in double.
     */
    public fun dot(other: vec2l): Float {
        val product = times(other.values)
        var sum = 0.0f
        for (i in 0..2 - 1) {
            sum += product.get(i)
        }
        return sum
    }

    /**
     * The other vector's components are converted with toFloat before comparing, so the result is
     * vec2f.
     */
    public fun min(v: vec2l): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, Math.min(this.get(i), v.get(i).toFloat()))
        return result
    }

    public fun max(v: vec2l): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, Math.max(this.get(i), v.get(i).toFloat()))
        return result
    }

    public operator fun plus(other: vec2i): vec2f {
        return plus(other.values)
    }

    /**
     * Float with Int is Float in Kotlin, so results stay vec2f, and Ints beyond 2^24 round on
     * conversion.
     */
    public operator fun plus(values: IntArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    public operator fun plus(scalar: Int): vec2f {
        return plus(vec2f(scalar))
    }

    public operator fun minus(other: vec2i): vec2f {
        return minus(other.values)
    }

    public operator fun minus(values: IntArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    public operator fun minus(scalar: Int): vec2f {
        return minus(vec2f(scalar))
    }

    public operator fun times(other: vec2i): vec2f {
        return times(other.values)
    }

    public operator fun times(values: IntArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    public operator fun times(scalar: Int): vec2f {
        return times(vec2f(scalar))
    }

    public operator fun div(other: vec2i): vec2f {
        return div(other.values)
    }

    /**
     * Floating-point, not integer, division: (1f, 3f) / intArrayOf(2, 2) gives (0.5f, 1.5f).
     */
    public operator fun div(values: IntArray): vec2f {
        val result = vec2f()
        for (i in 0..1) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    public operator fun div(scalar: Int): vec2f {
        return div(vec2f(scalar))
    }

    public fun dot(other: vec2i): Float {
        val product = times(other.values)
        var sum = 0.0f
        for (i in 0..2 - 1) {
            sum += product.get(i)
        }
        return sum
    }

    public fun min(v: vec2i): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, Math.min(this.get(i), v.get(i).toFloat()))
        return result
    }

    public fun max(v: vec2i): vec2f {
        val result = vec2f()
        for (i in 0..1) result.set(i, Math.max(this.get(i), v.get(i).toFloat()))
        return result
    }

    /**
     * Setters mutate values in place, including an array shared through copy = false.
     */
    var x: Float
        get() = values[0]
        set(value) {
            values[0] = value
        }

    var y: Float
        get() = values[1]
        set(value) {
            values[1] = value
        }

    /**
     * Swizzles copy components into a new vector in the order the name spells, so (1f, 2f).yx is
     * (2f, 1f), and writes to the result leave this vector alone.
     */
    public val xx: vec2f
        get() = vec2f(get(0), get(0))

    public val xy: vec2f
        get() = vec2f(get(0), get(1))

    public val yx: vec2f
        get() = vec2f(get(1), get(0))

    public val yy: vec2f
        get() = vec2f(get(1), get(1))

    /**
     * The three- and four-letter forms pass the named components, in order, to the vec3f and vec4f
     * constructors.
     */
    public val xxx: vec3f
        get() = vec3f(get(0), get(0), get(0))

    public val xxy: vec3f
        get() = vec3f(get(0), get(0), get(1))

    public val xyx: vec3f
        get() = vec3f(get(0), get(1), get(0))

    public val xyy: vec3f
        get() = vec3f(get(0), get(1), get(1))

    public val yxx: vec3f
        get() = vec3f(get(1), get(0), get(0))

    public val yxy: vec3f
        get() = vec3f(get(1), get(0), get(1))

    public val yyx: vec3f
        get() = vec3f(get(1), get(1), get(0))

    public val yyy: vec3f
        get() = vec3f(get(1), get(1), get(1))

    public val xxxx: vec4f
        get() = vec4f(get(0), get(0), get(0), get(0))

    public val xxxy: vec4f
        get() = vec4f(get(0), get(0), get(0), get(1))

    public val xxyx: vec4f
        get() = vec4f(get(0), get(0), get(1), get(0))

    public val xxyy: vec4f
        get() = vec4f(get(0), get(0), get(1), get(1))

    public val xyxx: vec4f
        get() = vec4f(get(0), get(1), get(0), get(0))

    public val xyxy: vec4f
        get() = vec4f(get(0), get(1), get(0), get(1))

    public val xyyx: vec4f
        get() = vec4f(get(0), get(1), get(1), get(0))

    public val xyyy: vec4f
        get() = vec4f(get(0), get(1), get(1), get(1))

    public val yxxx: vec4f
        get() = vec4f(get(1), get(0), get(0), get(0))

    public val yxxy: vec4f
        get() = vec4f(get(1), get(0), get(0), get(1))

    public val yxyx: vec4f
        get() = vec4f(get(1), get(0), get(1), get(0))

    public val yxyy: vec4f
        get() = vec4f(get(1), get(0), get(1), get(1))

    public val yyxx: vec4f
        get() = vec4f(get(1), get(1), get(0), get(0))

    public val yyxy: vec4f
        get() = vec4f(get(1), get(1), get(0), get(1))

    public val yyyx: vec4f
        get() = vec4f(get(1), get(1), get(1), get(0))

    public val yyyy: vec4f
        get() = vec4f(get(1), get(1), get(1), get(1))
}
