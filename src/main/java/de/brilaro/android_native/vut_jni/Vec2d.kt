/*
 * Implements vec2d, a mutable two-component double vector, along with top-level helpers that allow
 * a scalar on the left of an operator and free min, max and length functions. Components live in
 * the public values array. x, y, get, set and setd change that array in place, while arithmetic,
 * rounding, min/max and swizzle members build new vectors. Member overloads accept vec2f, vec2l,
 * vec2i or raw arrays, widen their elements to Double and always return vec2d. Two instances share
 * storage only when one was built with copy = false.
 */
package de.brilaro.android_native.vut_jni

fun length(v: vec2d): Double {
    return v.length()
}

fun lengthf(v: vec2d): Float {
    return v.lengthf()
}

/**
 * The scalar is broadcast into both components with vec2d(Double) and then the element-wise member
 * runs, so operand order matters: 5.0 - vec2d(1.0, 2.0) gives (4.0, 3.0), and 6.0 / vec2d(2.0,
 * 3.0) gives (3.0, 2.0).
 */
operator fun Double.plus(vector: vec2d)= vec2d(this) + vector
operator fun Double.minus(vector: vec2d)= vec2d(this) - vector
operator fun Double.times(vector: vec2d)= vec2d(this) * vector
operator fun Double.div(vector: vec2d)= vec2d(this) / vector
/**
 * Delegates to the first argument's member, which returns a new vec2d and changes neither
 * argument.
 */
fun min(v1: vec2d, v2: vec2d): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2d, v2: vec2d): vec2d {
    return v1.max(v2)
}


/**
 * A Float scalar is broadcast into a vec2f, and vec2f's operator taking a vec2d then produces a
 * vec2d.
 */
operator fun Float.plus(vector: vec2d)= vec2f(this) + vector
operator fun Float.minus(vector: vec2d)= vec2f(this) - vector
operator fun Float.times(vector: vec2d)= vec2f(this) * vector
operator fun Float.div(vector: vec2d)= vec2f(this) / vector
/**
 * The vec2f components are widened before comparing, so min(vec2d(1.5, 9.0), vec2f(2f, 3f)) gives
 * (1.5, 3.0).
 */
fun min(v1: vec2d, v2: vec2f): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2d, v2: vec2f): vec2d {
    return v1.max(v2)
}


/**
 * Long and Int scalars are broadcast into vec2l or vec2i, and the result type comes from that
 * type's operator taking a vec2d.
 */
operator fun Long.plus(vector: vec2d)= vec2l(this) + vector
operator fun Long.minus(vector: vec2d)= vec2l(this) - vector
operator fun Long.times(vector: vec2d)= vec2l(this) * vector
operator fun Long.div(vector: vec2d)= vec2l(this) / vector
fun min(v1: vec2d, v2: vec2l): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2d, v2: vec2l): vec2d {
    return v1.max(v2)
}


operator fun Int.plus(vector: vec2d)= vec2i(this) + vector
operator fun Int.minus(vector: vec2d)= vec2i(this) - vector
operator fun Int.times(vector: vec2d)= vec2i(this) * vector
operator fun Int.div(vector: vec2d)= vec2i(this) / vector
fun min(v1: vec2d, v2: vec2i): vec2d {
    return v1.min(v2)
}
fun max(v1: vec2d, v2: vec2i): vec2d {
    return v1.max(v2)
}

/**
 * The public, reassignable values array is the single source of truth. It starts as a fresh zeroed
 * DoubleArray(2) under every constructor, and every accessor indexes it directly, so anyone
 * holding the array sees later writes.
 */
class vec2d() {
    var values: DoubleArray = DoubleArray(2);

    /**
     * Enables val (x, y) = v, reading both components at the moment of destructuring.
     */
    operator fun component1(): Double {
        return values[0]
    }

    operator fun component2(): Double {
        return values[1]
    }

    // Without copy the given array is used directly as backing storage
    constructor(values: DoubleArray, copy: Boolean) : this() {
        // The copy path reads only indices 0 and 1, so extra entries are ignored and a shorter
        // array throws ArrayIndexOutOfBoundsException.
        if (copy) {
            this.values = DoubleArray(2)
            this.set(values)
        } else {
            this.values = values
        }
    }

    /**
     * The freshly allocated result array is handed over without copying, so the negated vector
     * shares no storage with this one. unaryPlus likewise returns a copy, not this.
     */
    operator fun unaryMinus(): vec2d {
        val result = DoubleArray(2)
        for (i in 0..1) {
            result[i] = -values[i]
        }
        return vec2d(result, false)
    }

    operator fun unaryPlus(): vec2d {
        val result = DoubleArray(2)
        for (i in 0..1) {
            result[i] = values[i]
        }
        return vec2d(result, false)
    }

    /**
     * Compares as java.util.Arrays.equals does, on bit patterns: NaN equals NaN, but 0.0 and -0.0
     * differ. A vec2f is never equal, even with the same numbers.
     */
    override fun equals(other: Any?): Boolean {
        val vec = other as? vec2d
        if (vec != null) {
            return values.contentEquals(vec.values)
        }
        return false;
    }

    override fun hashCode(): Int {
        return values.contentHashCode() * 236
    }

    /**
     * Square root of the dot product with itself, so (3, 4) gives sqrt(25) = 5.0.
     */
    fun length(): Double {
        return Math.sqrt(this.dot(this))
    }

    /**
     * The squared length is narrowed to Float before the root, so precision is float-level, and a
     * squared length above Float.MAX_VALUE becomes Infinity.
     */
    fun lengthf(): Float {
        return Math.sqrt(this.dot(this).toFloat().toDouble()).toFloat()
    }

    operator fun get(index: Int): Double {
        return values[index]
    }

    fun setd(vararg values: Number): vec2d {
        for (i in 0..values.size - 1) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    operator fun set(index: Int, value: Double): vec2d {
        this.values[index] = value
        return this
    }

    override fun toString(): String {
        val builder = StringBuilder("vec2d(")
        for (i in 0..1) {
            if (i > 0) {
                builder.append(',')
            }
            builder.append("" + values[i])
        }
        return builder.append(")").toString()
    }

    fun abs(): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.abs(this.get(i)))
        }
        return result
    }


    
    /**
     * Named views of values[0] and values[1]. Setting them mutates the array, including one shared
     * through copy = false.
     */
    var x: Double
        get() {return this.values[0]}
        set(value){this.values[0] = value}
    var y: Double
        get() {return this.values[1]}
        set(value){this.values[1] = value}
    /**
     * Copies the first two entries into fresh storage, so later changes to the argument do not
     * reach this vector.
     */
    constructor(values: DoubleArray) : this() {
        this.values = DoubleArray(2)
        this.set(values)
    }

    /**
     * The primary constructor has already allocated a new array, and set copies the two source
     * components into it, so no storage is shared.
     */
    constructor(toCopy: vec2d) : this() {
        this.set(toCopy.values)
    }

    /**
     * Broadcast constructor, used by every scalar operator overload: vec2d(2.0) is (2.0, 2.0).
     */
    constructor(allValues: Double) : this() {
        this.values = DoubleArray(2)
        for (i in 0..1) {
            this.values[i] = allValues
        }
    }

    /**
     * Copies into the existing array, keeping its identity, which matters when that array is
     * shared through copy = false.
     */
    fun set(values: DoubleArray): vec2d {
        for (i in 0..1) {
            this.values[i] = values[i]
        }
        return this
    }

    fun set(toCopy: vec2d): vec2d {
        return this.set(toCopy.values)
    }

    
    /**
     * Widening Float to Double is exact but keeps the float rounding, so 0.1f becomes
     * 0.10000000149011612, not 0.1.
     */
    constructor(values: FloatArray) : this() {
        this.values = DoubleArray(2)
        this.set(values)
    }

    constructor(toCopy: vec2f) : this() {
        this.set(toCopy.values)
    }

    constructor(allValues: Float) : this() {
        this.values = DoubleArray(2)
        for (i in 0..1) {
            this.values[i] = allValues.toDouble()
        }
    }

    /**
     * These private widening setters serve only the mixed-type constructors. After construction, a
     * vec2d can only be changed through the double-typed setters, setd or x/y.
     */
    private fun set(values: FloatArray): vec2d {
        for (i in 0..1) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    private fun set(toCopy: vec2f): vec2d {
        return this.set(toCopy.values)
    }

    
    constructor(values: LongArray) : this() {
        this.values = DoubleArray(2)
        this.set(values)
    }

    constructor(toCopy: vec2l) : this() {
        this.set(toCopy.values)
    }

    constructor(allValues: Long) : this() {
        this.values = DoubleArray(2)
        for (i in 0..1) {
            this.values[i] = allValues.toDouble()
        }
    }

    private fun set(values: LongArray): vec2d {
        for (i in 0..1) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    private fun set(toCopy: vec2l): vec2d {
        return this.set(toCopy.values)
    }

    
    constructor(values: IntArray) : this() {
        this.values = DoubleArray(2)
        this.set(values)
    }

    constructor(toCopy: vec2i) : this() {
        this.set(toCopy.values)
    }

    constructor(allValues: Int) : this() {
        this.values = DoubleArray(2)
        for (i in 0..1) {
            this.values[i] = allValues.toDouble()
        }
    }

    private fun set(values: IntArray): vec2d {
        for (i in 0..1) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    private fun set(toCopy: vec2i): vec2d {
        return this.set(toCopy.values)
    }


    /**
     * The element-wise operators never modify this. Each allocates a new vec2d, the vector
     * overloads forward to the array overloads, and only the first two array entries are read.
     */
    operator fun plus(other: vec2d): vec2d {
        return this.plus(other.values)
    }

    operator fun plus(values: DoubleArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    /**
     * The scalar is broadcast with the single-value constructor, so v + 1.0 adds 1.0 to both
     * components.
     */
    operator fun plus(scalar: Double): vec2d {
        return this.plus(vec2d(scalar))
    }

    operator fun minus(other: vec2d): vec2d {
        return this.minus(other.values)
    }

    operator fun minus(values: DoubleArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    operator fun minus(scalar: Double): vec2d {
        return this.minus(vec2d(scalar))
    }

    /**
     * Component-wise product, not a dot product: (2, 3) * (4, 5) gives (8, 15).
     */
    operator fun times(other: vec2d): vec2d {
        return this.times(other.values)
    }

    operator fun times(values: DoubleArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    operator fun times(scalar: Double): vec2d {
        return this.times(vec2d(scalar))
    }

    operator fun div(other: vec2d): vec2d {
        return this.div(other.values)
    }

    /**
     * IEEE division with no zero check, so (1.0, 0.0) / (0.0, 0.0) gives (Infinity, NaN).
     */
    operator fun div(values: DoubleArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    operator fun div(scalar: Double): vec2d {
        return this.div(vec2d(scalar))
    }

    /**
     * Multiplies via times and sums the two products: (1, 2) · (3, 4) = 3 + 8 = 11.0.
     */
    fun dot(other: vec2d): Double {
        val scaled = this.times(other.values)
        var sum = 0.0
        for (i in 0..1) {
            sum += scaled[i]
        }
        return sum
    }

    
    operator fun plus(other: vec2f): vec2d {
        return this.plus(other.values)
    }

    operator fun plus(values: FloatArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    operator fun plus(scalar: Float): vec2d {
        return this.plus(vec2d(scalar))
    }

    operator fun minus(other: vec2f): vec2d {
        return this.minus(other.values)
    }

    operator fun minus(values: FloatArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    operator fun minus(scalar: Float): vec2d {
        return this.minus(vec2d(scalar))
    }

    operator fun times(other: vec2f): vec2d {
        return this.times(other.values)
    }

    operator fun times(values: FloatArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    operator fun times(scalar: Float): vec2d {
        return this.times(vec2d(scalar))
    }

    operator fun div(other: vec2f): vec2d {
        return this.div(other.values)
    }

    operator fun div(values: FloatArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    operator fun div(scalar: Float): vec2d {
        return this.div(vec2d(scalar))
    }

    /**
     * The vec2f components are widened first, so the sum is exact in double: (0.5, 2.0) · (4f, 1f)
     * = 4.0.
     */
    fun dot(other: vec2f): Double {
        val scaled = this.times(other.values)
        var sum = 0.0
        for (i in 0..1) {
            sum += scaled[i]
        }
        return sum
    }

    
    operator fun plus(other: vec2l): vec2d {
        return this.plus(other.values)
    }

    operator fun plus(values: LongArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    operator fun plus(scalar: Long): vec2d {
        return this.plus(vec2d(scalar))
    }

    operator fun minus(other: vec2l): vec2d {
        return this.minus(other.values)
    }

    operator fun minus(values: LongArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    operator fun minus(scalar: Long): vec2d {
        return this.minus(vec2d(scalar))
    }

    operator fun times(other: vec2l): vec2d {
        return this.times(other.values)
    }

    operator fun times(values: LongArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    operator fun times(scalar: Long): vec2d {
        return this.times(vec2d(scalar))
    }

    operator fun div(other: vec2l): vec2d {
        return this.div(other.values)
    }

    /**
     * Kotlin's Double-by-Long division is floating-point, so dividing (5.0, 1.0) by longArrayOf(2,
     * 2) gives (2.5, 0.5), and a zero divisor yields Infinity or NaN rather than an exception.
     */
    operator fun div(values: LongArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    operator fun div(scalar: Long): vec2d {
        return this.div(vec2d(scalar))
    }

    fun dot(other: vec2l): Double {
        val scaled = this.times(other.values)
        var sum = 0.0
        for (i in 0..1) {
            sum += scaled[i]
        }
        return sum
    }

    
    /**
     * Int operands widen exactly, and division stays floating-point, never integer division.
     */
    operator fun plus(other: vec2i): vec2d {
        return this.plus(other.values)
    }

    operator fun plus(values: IntArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    operator fun plus(scalar: Int): vec2d {
        return this.plus(vec2d(scalar))
    }

    operator fun minus(other: vec2i): vec2d {
        return this.minus(other.values)
    }

    operator fun minus(values: IntArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    operator fun minus(scalar: Int): vec2d {
        return this.minus(vec2d(scalar))
    }

    operator fun times(other: vec2i): vec2d {
        return this.times(other.values)
    }

    operator fun times(values: IntArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    operator fun times(scalar: Int): vec2d {
        return this.times(vec2d(scalar))
    }

    operator fun div(other: vec2i): vec2d {
        return this.div(other.values)
    }

    operator fun div(values: IntArray): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    operator fun div(scalar: Int): vec2d {
        return this.div(vec2d(scalar))
    }

    fun dot(other: vec2i): Double {
        val scaled = this.times(other.values)
        var sum = 0.0
        for (i in 0..1) {
            sum += scaled[i]
        }
        return sum
    }


    

    /**
     * Math.min and Math.max return NaN if either component is NaN, and treat -0.0 as smaller than
     * 0.0.
     */
    fun min(v: vec2d): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.min(this.get(i), v.get(i)))
        }
        return result
    }

    fun max(v: vec2d): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.max(this.get(i), v.get(i)))
        }
        return result
    }

    fun min(v: vec2f): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.min(this.get(i), v.get(i).toDouble()))
        }
        return result
    }

    fun max(v: vec2f): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.max(this.get(i), v.get(i).toDouble()))
        }
        return result
    }

    
    fun min(v: vec2i): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.min(this.get(i), v.get(i).toDouble()))
        }
        return result
    }

    fun max(v: vec2i): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.max(this.get(i), v.get(i).toDouble()))
        }
        return result
    }

    
    fun min(v: vec2l): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.min(this.get(i), v.get(i).toDouble()))
        }
        return result
    }

    fun max(v: vec2l): vec2d {
        val result = vec2d()
        for (i in 0..1) {
            result.set(i, Math.max(this.get(i), v.get(i).toDouble()))
        }
        return result
    }

    

    
    /**
     * Rounds toward negative infinity: (1.7, -1.2) gives (1.0, -2.0). ceil rounds the other way:
     * (1.2, -1.7) gives (2.0, -1.0).
     */
    fun floor(): vec2d {
        val result = vec2d()
        for (i in 0..values.size - 1) {
            result.set(i, Math.floor(this.get(i)))
        }
        return result
    }

    fun ceil(): vec2d {
        val result = vec2d()
        for (i in 0..values.size - 1) {
            result.set(i, Math.ceil(this.get(i)))
        }
        return result
    }

    /**
     * Math.rint sends halfway cases to the even neighbour: (2.5, 3.5) gives (2.0, 4.0), and -2.5
     * gives -2.0.
     */
    fun round(): vec2d {
        val result = vec2d()
        for (i in 0..values.size - 1) {
            result.set(i, Math.rint(this.get(i)))
        }
        return result
    }

    /**
     * A negative component yields NaN rather than throwing. sin and cos below take radians.
     */
    fun sqrt(): vec2d {
        val result = vec2d()
        for (i in 0..values.size - 1) {
            result.set(i, Math.sqrt(this.get(i)))
        }
        return result
    }

    fun sin(): vec2d {
        val result = vec2d()
        for (i in 0..values.size - 1) {
            result.set(i, Math.sin(this.get(i)))
        }
        return result
    }

    fun cos(): vec2d {
        val result = vec2d()
        for (i in 0..values.size - 1) {
            result.set(i, Math.cos(this.get(i)))
        }
        return result
    }

    /**
     * Each component is raised to the matching exponent: (2, 9) pow (3, 0.5) gives (8.0, 3.0).
     */
    fun pow(exp: vec2d): vec2d {
        val result = vec2d()
        for (i in 0..values.size - 1) {
            result.set(i, Math.pow(this.get(i),exp.get(i)))
        }
        return result
    }

    constructor(x: Number, y: Number) : this() {
        this.values = DoubleArray(2)
        this.x = x.toDouble()
        this.y = y.toDouble()
    }

    /**
     * Swizzles copy the current components into a new vector in the order the name spells, so (1,
     * 2).yx is (2, 1), and writing to the result leaves this vector alone.
     */
    val xx: vec2d get() {return vec2d(x, x) }
    val xy: vec2d get() {return vec2d(x, y) }
    val yx: vec2d get() {return vec2d(y, x) }
    val yy: vec2d get() {return vec2d(y, y) }

    /**
     * The three- and four-letter forms pass the named components, in order, to the vec3d and vec4d
     * constructors.
     */
    val xxx: vec3d get() {return vec3d(x, x, x) }
    val xxy: vec3d get() {return vec3d(x, x, y) }
    val xyx: vec3d get() {return vec3d(x, y, x) }
    val xyy: vec3d get() {return vec3d(x, y, y) }
    val yxx: vec3d get() {return vec3d(y, x, x) }
    val yxy: vec3d get() {return vec3d(y, x, y) }
    val yyx: vec3d get() {return vec3d(y, y, x) }
    val yyy: vec3d get() {return vec3d(y, y, y) }

    val xxxx: vec4d get() {return vec4d(x, x, x, x) }
    val xxxy: vec4d get() {return vec4d(x, x, x, y) }
    val xxyx: vec4d get() {return vec4d(x, x, y, x) }
    val xxyy: vec4d get() {return vec4d(x, x, y, y) }
    val xyxx: vec4d get() {return vec4d(x, y, x, x) }
    val xyxy: vec4d get() {return vec4d(x, y, x, y) }
    val xyyx: vec4d get() {return vec4d(x, y, y, x) }
    val xyyy: vec4d get() {return vec4d(x, y, y, y) }
    val yxxx: vec4d get() {return vec4d(y, x, x, x) }
    val yxxy: vec4d get() {return vec4d(y, x, x, y) }
    val yxyx: vec4d get() {return vec4d(y, x, y, x) }
    val yxyy: vec4d get() {return vec4d(y, x, y, y) }
    val yyxx: vec4d get() {return vec4d(y, y, x, x) }
    val yyxy: vec4d get() {return vec4d(y, y, x, y) }
    val yyyx: vec4d get() {return vec4d(y, y, y, x) }
    val yyyy: vec4d get() {return vec4d(y, y, y, y) }
    
}
