/*
 * Holds four doubles in one backing array and exposes them by index, through three sets of slot
 * names, and through vec2d, vec3d and vec4d swizzle getters. Arithmetic, rounding, rect and
 * swizzle operations return a new object and leave the receiver unchanged. In contrast, set, setd,
 * the indexed setter and the property setters write into the receiver's array in place. An array
 * passed with copy = false becomes the backing store, so writes through either reference are seen
 * by both. Overloads taking FloatArray, LongArray, IntArray or the vec4f, vec4l and vec4i types
 * convert each element to Double before combining, so their results are vec4d. The rect functions
 * read the slots as left, top, right, bottom and work on the xy and zw halves.
 */
package de.brilaro.android_native.vut_jni

import java.util.Arrays

/** Encapsulates 4 double values as vector. Supports swizzling. */
class vec4d {


    /**
     * Use the array only if you know that no references remain at this memory or the inner values later.
     */
    public var values: DoubleArray

    /**
     * The result is (0,0,0,0) because a new DoubleArray is zero-filled; most operations below
     * start from this and then overwrite every slot.
     */
    constructor() {
        values = DoubleArray(4)
    }

    /**
     * If copy is false, the values are not copied to save allocations. The reference
     * is stored and normally must live longer than the vector. Use only if you build a swizzle vector or you
     * know what you are doing.
     */
    public constructor(values: DoubleArray, copy: Boolean) {
        // With copy = true, only the first four entries are copied into fresh storage, and a
        // shorter array makes set throw ArrayIndexOutOfBoundsException. With copy = false, the
        // array is kept as given with its length unchecked, and later writes through either
        // reference are visible to both.
        if (copy) {
            this.values = DoubleArray(4)
            set(values)
        } else {
            this.values = values
        }
    }

    /**
     * Each slot is negated into a newly built array that nothing else holds, so copy = false adds
     * no sharing here; -(1,-2,0,3) gives (-1,2,-0.0,-3).
     */
    public operator fun unaryMinus() = vec4d(DoubleArray(4) { -values[it] }, false)
    /**
     * Returns an independent copy with the same values in a fresh array, so +v never shares
     * storage with v.
     */
    public operator fun unaryPlus() = vec4d(DoubleArray(4) { +values[it] }, false)
    /**
     * Arrays.equals checks length and compares each element as Double.equals does, so NaN slots
     * match NaN while 0.0 and -0.0 differ; null and any non-vec4d are unequal.
     */
    override fun equals(other: Any?) = if (other is vec4d) Arrays.equals(values, other.values) else false
    /**
     * The hash comes from the same array as equals, so equal vectors get equal hashes; the factor
     * only scales the Arrays.hashCode value, with Int wraparound.
     */
    override fun hashCode() = Arrays.hashCode(values) * 236

    /**
     * This is the Euclidean length, the square root of the dot product with itself; (3,4,0,0)
     * gives sqrt(25) = 5.0.
     */
    public fun length(): Double {
        return Math.sqrt(this.dot(this))
    }

    /**
     * The squared length is narrowed to Float before the square root, so the result has float
     * precision. It becomes Infinity once the squared length exceeds Float.MAX_VALUE, about
     * 3.4e38; a single slot of 2e19 already does this.
     */
    public fun lengthf(): Float {
        return Math.sqrt(this.dot(this).toFloat().toDouble()).toFloat()
    }

    /**
     * Reads the backing array directly, so indices 0 to 3 map to x, y, z, w; an index outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public operator fun get(index: Int): Double {
        return values[index]
    }

    public fun setd(vararg values: Number): vec4d {
        for (i in values.indices) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    /**
     * Mutates in place and returns this instead of Unit, so calls chain as v.set(0, 1.0).set(3,
     * 2.0); every tmp[i] = ... assignment in this class goes through this operator.
     */
    public operator fun set(index: Int, value: Double): vec4d {
        values[index] = value
        return this
    }

    /**
     * Slots are joined by commas without spaces using Double.toString, so (1,2,3,4) prints as
     * vec4d(1.0,2.0,3.0,4.0); only slots 0 to 3 are printed.
     */
    override fun toString(): String {
        val sb = StringBuilder("vec4d(")
        for (i in 0 until 4) {
            if (i > 0) {
                sb.append(',')
            }
            sb.append(values[i].toString() + "")
        }
        return sb.append(")").toString()
    }

    /**
     * Builds a new vector of absolute values and leaves the receiver unchanged; -0.0 becomes 0.0
     * and NaN stays NaN.
     */
    public fun abs(): vec4d {
        val tmp = vec4d()
        for (i in 0 until 4) {
            tmp[i] = Math.abs(get(i))
        }

        return tmp
    }

    /**
     * x, r and left share slot 0; y, g and top share slot 1; z, b and right share slot 2; w, a and
     * bottom share slot 3. Writing v.r therefore also changes v.x and v.left, and the write
     * reaches every vector sharing the backing array.
     */
    public var x: Double
        get() {
            return values[0]
        }
        set(value) {
            values[0] = value
        }

    public var y: Double
        get() {
            return values[1]
        }
        set(value) {
            values[1] = value
        }

    public var z: Double
        get() {
            return values[2]
        }
        set(value) {
            values[2] = value
        }

    public var w: Double
        get() {
            return values[3]
        }
        set(value) {
            values[3] = value
        }

    /**
     * The colour names are aliases of x, y, z, w with no storage of their own; a vector built as
     * (r,g,b,a) can be read as (x,y,z,w) unchanged.
     */
    public var r: Double
        get() {
            return values[0]
        }
        set(value) {
            values[0] = value
        }

    public var g: Double
        get() {
            return values[1]
        }
        set(value) {
            values[1] = value
        }

    public var b: Double
        get() {
            return values[2]
        }
        set(value) {
            values[2] = value
        }

    public var a: Double
        get() {
            return values[3]
        }
        set(value) {
            values[3] = value
        }

    /**
     * component1 to component4 enable destructuring as val (x, y, z, w) = v. Each returns the
     * slot's value at that moment, so later writes to v do not reach the destructured locals.
     */
    public operator fun component1() = x

    public operator fun component2() = y

    public operator fun component3() = z

    public operator fun component4() = w


    /**
     * These are the names the rect functions use. Left and top are slots 0 and 1, the xy half;
     * right and bottom are slots 2 and 3, the zw half.
     */
    public var left: Double
        get() {
            return values[0]
        }
        set(value) {
            values[0] = value
        }

    public var top: Double
        get() {
            return values[1]
        }
        set(value) {
            values[1] = value
        }

    public var right: Double
        get() {
            return values[2]
        }

        set(value) {
            values[2] = value
        }

    public var bottom: Double
        get() {
            return values[3]
        }
        set(value) {
            values[3] = value
        }

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(values: DoubleArray) {
        // Storage is allocated before set runs because set writes into this.values instead of
        // replacing it. The source needs at least four entries, and any extra entries are ignored.
        this.values = DoubleArray(4)
        set(values)
    }

    /**
     * this() supplies fresh storage and the values are then copied, so the new vector never shares
     * an array with toCopy, even if toCopy itself was built without copying.
     */
    public constructor(toCopy: vec4d) : this() {
        set(toCopy.values)
    }

    /**
     * Assigns all slots to the given equal value.
     */
    public constructor(allValues: Double) {
        // Broadcasts one value to every slot, so vec4d(2.5) is (2.5,2.5,2.5,2.5); the scalar
        // arithmetic operators below build their right-hand operand this way.
        values = DoubleArray(4)
        for (i in 0 until 4) {
            values[i] = allValues
        }
    }

    /**
     * Copies element by element into the existing array, so every vector sharing this array sees
     * the new values. Copying a vector onto itself leaves it unchanged. Returns this for chaining.
     */
    public fun set(values: DoubleArray): vec4d {

        for (i in 0 until 4) {
            this.values[i] = values[i]
        }
        return this
    }

    /**
     * Reads the other vector's array; afterwards the two vectors still have separate arrays,
     * unless they already shared one.
     */
    public fun set(toCopy: vec4d) = set(toCopy.values)

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(values: FloatArray) {
        // Widening float to double is exact but keeps the float's rounding, so 0.1f is stored as
        // 0.10000000149011612, not 0.1.
        this.values = DoubleArray(4)
        set(values)
    }

    /**
     * this() allocates fresh storage first, then the private set copies toCopy's values,
     * converting each to double.
     */
    public constructor(toCopy: vec4f) : this() {
        set(toCopy.values)
    }

    /**
     * Assigns all slots to the given equal value.
     */
    public constructor(allValues: Float) {
        // The float is widened once and the same double is stored in all four slots.
        values = DoubleArray(4)
        for (i in 0 until 4) {
            values[i] = allValues.toDouble()
        }
    }

    /**
     * This private helper serves only the FloatArray and vec4f constructors; it reads exactly four
     * entries and returns this.
     */
    private fun set(values: FloatArray): vec4d {

        for (i in 0 until 4) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    /**
     * Forwards toCopy.values to whichever set overload matches that array's type.
     */
    private fun set(toCopy: vec4f) = set(toCopy.values)

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(values: LongArray) {
        // Long to double is exact only up to 2^53 in magnitude, so 9007199254740993 is stored as
        // 9007199254740992.0.
        this.values = DoubleArray(4)
        set(values)
    }

    /**
     * this() allocates fresh storage first, then the values are copied and converted slot by slot.
     */
    public constructor(toCopy: vec4l) : this() {
        set(toCopy.values)
    }

    /**
     * Assigns all slots to the given equal value.
     */
    public constructor(allValues: Long) {
        // The long-to-double conversion rule above also applies to this broadcast value.
        values = DoubleArray(4)
        for (i in 0 until 4) {
            values[i] = allValues.toDouble()
        }
    }

    /**
     * This private helper serves only the LongArray and vec4l constructors; it reads exactly four
     * entries.
     */
    private fun set(values: LongArray): vec4d {

        for (i in 0 until 4) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    private fun set(toCopy: vec4l) = set(toCopy.values)

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(values: IntArray) {
        // Every Int converts to double exactly, so no value changes on the way in.
        this.values = DoubleArray(4)
        set(values)
    }

    public constructor(toCopy: vec4i) : this() {
        set(toCopy.values)
    }

    /**
     * Assigns all slots to the given equal value.
     */
    public constructor(allValues: Int) {
        // Broadcasts the converted int to all four slots; vec4d(3) is (3.0,3.0,3.0,3.0).
        values = DoubleArray(4)
        for (i in 0 until 4) {
            values[i] = allValues.toDouble()
        }
    }

    /**
     * This private helper serves only the IntArray and vec4i constructors.
     */
    private fun set(values: IntArray): vec4d {

        for (i in 0 until 4) {
            this.values[i] = values[i].toDouble()
        }
        return this
    }

    private fun set(toCopy: vec4i) = set(toCopy.values)

    /**
     * The vector form unwraps the other vector's array and passes it to the array overload, which
     * reads exactly four entries; neither operand is modified.
     */
    public operator fun plus(other: vec4d) = plus(other.values)

    /**
     * Adds slot by slot into a new vector: (1,2,3,4) + doubleArrayOf(10.0,20.0,30.0,40.0) gives
     * (11,22,33,44). The array needs at least four entries.
     */
    public operator fun plus(values: DoubleArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] + values[i]
        }
        return tmp
    }

    /**
     * The scalar is first broadcast into a temporary vec4d, so v + 1.0 adds 1.0 to every slot at
     * the cost of one extra allocation.
     */
    public operator fun plus(scalar: Double): vec4d {
        return plus(vec4d(scalar))
    }

    /**
     * Like plus, the vector form forwards to the array overload below.
     */
    public operator fun minus(other: vec4d) = minus(other.values)

    /**
     * Subtracts in the order this minus values: (5,5,5,5) - (1,2,3,4) gives (4,3,2,1).
     */
    public operator fun minus(values: DoubleArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] - values[i]
        }
        return tmp
    }

    /**
     * v - 2.0 subtracts 2.0 from every slot via a broadcast vector.
     */
    public operator fun minus(scalar: Double): vec4d {
        return minus(vec4d(scalar))
    }

    /**
     * times is the element-wise product, not a dot product; dot below builds on it.
     */
    public operator fun times(other: vec4d) = times(other.values)

    /**
     * Multiplies slot by slot: (1,2,3,4) * (2,2,2,2) gives (2,4,6,8).
     */
    public operator fun times(values: DoubleArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] * values[i]
        }
        return tmp
    }

    /**
     * Scales every slot by the scalar through a broadcast vector; v * 0.5 halves each slot.
     */
    public operator fun times(scalar: Double): vec4d {
        return times(vec4d(scalar))
    }

    public operator fun div(other: vec4d) = div(other.values)

    /**
     * Division follows IEEE double rules, so a zero divisor gives Infinity, -Infinity or, for 0/0,
     * NaN instead of throwing.
     */
    public operator fun div(values: DoubleArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] / values[i]
        }
        return tmp
    }

    /**
     * Every slot is divided by the same scalar; (2,4,6,8) / 2.0 gives (1,2,3,4).
     */
    public operator fun div(scalar: Double): vec4d {
        return div(vec4d(scalar))
    }

    /**
     * Performs an element wise multiplication and adds all fields.
     */
    public fun dot(other: vec4d): Double {
        // Forms the element-wise product through times, then sums its slots in order 0 to 3;
        // (1,2,3,4) dot (1,1,1,1) is 10.0. Each call allocates one temporary vector.
        val tmp = this * other.values

        var res = 0.0
        for (i in 0 until 4) {
            res += tmp[i]
        }
        return res
    }

    /**
     * Takes Math.min slot by slot into a new vector; a NaN in either operand makes that slot NaN,
     * and Math.min(-0.0, 0.0) is -0.0.
     */
    public fun min(v: vec4d): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp[i] = Math.min(get(i), v[i])
        }
        return tmp
    }

    /**
     * Takes Math.max slot by slot; NaN propagates the same way, and Math.max(-0.0, 0.0) is 0.0.
     */
    public fun max(v: vec4d): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp[i] = Math.max(get(i), v[i])
        }
        return tmp
    }

    /**
     * The vec4f overloads mirror the double ones and return vec4d, each combining through the
     * FloatArray form after unwrapping values.
     */
    public operator fun plus(other: vec4f) = plus(other.values)

    /**
     * Mixing double and float converts the float to double first, so 1.0 + 0.1f is
     * 1.100000001490116, not 1.1.
     */
    public operator fun plus(values: FloatArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] + values[i]
        }
        return tmp
    }

    /**
     * The Float constructor broadcasts the scalar, converted once, before the element-wise add.
     */
    public operator fun plus(scalar: Float): vec4d {
        return plus(vec4d(scalar))
    }

    public operator fun minus(other: vec4f) = minus(other.values)

    /**
     * Operand order is this minus values, as in the double overload.
     */
    public operator fun minus(values: FloatArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] - values[i]
        }
        return tmp
    }

    public operator fun minus(scalar: Float): vec4d {
        return minus(vec4d(scalar))
    }

    public operator fun times(other: vec4f) = times(other.values)

    public operator fun times(values: FloatArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] * values[i]
        }
        return tmp
    }

    public operator fun times(scalar: Float): vec4d {
        return times(vec4d(scalar))
    }

    public operator fun div(other: vec4f) = div(other.values)

    /**
     * A float 0f divisor gives Infinity or NaN just like the double version, since the arithmetic
     * is done in double.
     */
    public operator fun div(values: FloatArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] / values[i]
        }
        return tmp
    }

    public operator fun div(scalar: Float): vec4d {
        return div(vec4d(scalar))
    }

    /**
     * Performs an element wise multiplication and adds all fields.
     */
    public fun dot(other: vec4f): Double {
        // Each float is converted to double inside times, so the products and the sum are computed
        // in double.
        val tmp = this * other.values

        var res = 0.0
        for (i in 0 until 4) {
            res += tmp[i]
        }
        return res
    }

    public fun min(v: vec4f): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp[i] = Math.min(get(i), v[i].toDouble())
        }
        return tmp
    }

    /**
     * Mirrors the vec4f min above, using Math.max.
     */
    public fun max(v: vec4f): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp[i] = Math.max(get(i), v[i].toDouble())
        }
        return tmp
    }

    /**
     * The vec4l overloads convert each long to double inside the arithmetic, so longs beyond 2^53
     * in magnitude lose precision before they are combined.
     */
    public operator fun plus(other: vec4l) = plus(other.values)

    /**
     * (0.5,0,0,0) + longArrayOf(1,2,3,4) gives (1.5,2.0,3.0,4.0).
     */
    public operator fun plus(values: LongArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] + values[i]
        }
        return tmp
    }

    /**
     * The Long constructor broadcasts the scalar before the element-wise add.
     */
    public operator fun plus(scalar: Long): vec4d {
        return plus(vec4d(scalar))
    }

    public operator fun minus(other: vec4l) = minus(other.values)

    public operator fun minus(values: LongArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] - values[i]
        }
        return tmp
    }

    public operator fun minus(scalar: Long): vec4d {
        return minus(vec4d(scalar))
    }

    public operator fun times(other: vec4l) = times(other.values)

    public operator fun times(values: LongArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] * values[i]
        }
        return tmp
    }

    public operator fun times(scalar: Long): vec4d {
        return times(vec4d(scalar))
    }

    public operator fun div(other: vec4l) = div(other.values)

    /**
     * A long 0 divisor still goes through double division because the left operand is a double,
     * giving Infinity or NaN rather than ArithmeticException.
     */
    public operator fun div(values: LongArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] / values[i]
        }
        return tmp
    }

    public operator fun div(scalar: Long): vec4d {
        return div(vec4d(scalar))
    }

    /**
     * Performs an element wise multiplication and adds all fields.
     */
    public fun dot(other: vec4l): Double {
        // The products are formed in double by the LongArray times, then summed in order.
        val tmp = this * other.values

        var res = 0.0
        for (i in 0 until 4) {
            res += tmp[i]
        }
        return res
    }

    /**
     * The long is converted before Math.min compares the pair, so a large long is compared after
     * rounding to the nearest double.
     */
    public fun min(v: vec4l): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp[i] = Math.min(get(i), v[i].toDouble())
        }
        return tmp
    }

    public fun max(v: vec4l): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp[i] = Math.max(get(i), v[i].toDouble())
        }
        return tmp
    }

    /**
     * The vec4i overloads convert each int exactly to double before the operation.
     */
    public operator fun plus(other: vec4i) = plus(other.values)

    public operator fun plus(values: IntArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] + values[i]
        }
        return tmp
    }

    public operator fun plus(scalar: Int): vec4d {
        return plus(vec4d(scalar))
    }

    public operator fun minus(other: vec4i) = minus(other.values)

    public operator fun minus(values: IntArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] - values[i]
        }
        return tmp
    }

    public operator fun minus(scalar: Int): vec4d {
        return minus(vec4d(scalar))
    }

    public operator fun times(other: vec4i) = times(other.values)

    public operator fun times(values: IntArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] * values[i]
        }
        return tmp
    }

    public operator fun times(scalar: Int): vec4d {
        return times(vec4d(scalar))
    }

    public operator fun div(other: vec4i) = div(other.values)

    /**
     * Dividing by int zeros does not throw: (1,0,-1,2) / intArrayOf(0,0,0,1) gives (Infinity, NaN,
     * -Infinity, 2.0).
     */
    public operator fun div(values: IntArray): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp.values[i] = this.values[i] / values[i]
        }
        return tmp
    }

    /**
     * An Int scalar still divides as double, so (1,3,5,7) / 2 gives (0.5,1.5,2.5,3.5), not integer
     * quotients.
     */
    public operator fun div(scalar: Int): vec4d {
        return div(vec4d(scalar))
    }

    /**
     * Performs an element wise multiplication and adds all fields.
     */
    public fun dot(other: vec4i): Double {
        // Products and sum are computed in double after each int is converted.
        val tmp = this * other.values

        var res = 0.0
        for (i in 0 until 4) {
            res += tmp[i]
        }
        return res
    }

    /**
     * The int is converted before Math.min compares the pair; the result is a new vec4d.
     */
    public fun min(v: vec4i): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp[i] = Math.min(get(i), v[i].toDouble())
        }
        return tmp
    }

    /**
     * Mirrors the vec4i min above, using Math.max.
     */
    public fun max(v: vec4i): vec4d {
        val tmp = vec4d()

        for (i in 0 until 4) {
            tmp[i] = Math.max(get(i), v[i].toDouble())
        }
        return tmp
    }


    /**
     * Rounds each slot toward negative infinity into a new vector: (1.7,-1.2,2.0,-0.5) gives
     * (1.0,-2.0,2.0,-1.0).
     */
    public fun floor(): vec4d {
        val tmp = vec4d()
        for (i in values.indices) {
            tmp[i] = Math.floor(get(i))
        }
        return tmp
    }

    /**
     * Rounds each slot toward positive infinity: (1.2,-1.7,3.0,-0.5) gives (2.0,-1.0,3.0,-0.0).
     */
    public fun ceil(): vec4d {
        val tmp = vec4d()
        for (i in values.indices) {
            tmp[i] = Math.ceil(get(i))
        }
        return tmp
    }

    /**
     * Math.rint sends exact halves to the nearest even value, so (0.5,1.5,2.5,-2.5) gives
     * (0.0,2.0,2.0,-2.0), where Math.round would round halves up.
     */
    public fun round(): vec4d {
        val res = vec4d()
        for (i in values.indices) {
            res[i] = Math.rint(get(i))
        }
        return res
    }

    /**
     * Takes the square root of each slot into a new vector; negative slots become NaN and -0.0
     * stays -0.0.
     */
    public fun sqrt(): vec4d {
        val tmp = vec4d()
        for (i in values.indices) {
            tmp[i] = Math.sqrt(get(i))
        }
        return tmp
    }

    /**
     * Each slot is taken as an angle in radians and handled on its own; sin of (0,0,0,0) is
     * (0,0,0,0).
     */
    public fun sin(): vec4d {
        val tmp = vec4d()
        for (i in values.indices) {
            tmp[i] = Math.sin(get(i))
        }
        return tmp
    }

    /**
     * Computes cos of each slot in radians, so the zero vector maps to (1,1,1,1).
     */
    public fun cos(): vec4d {
        val tmp = vec4d()
        for (i in values.indices) {
            tmp[i] = Math.cos(get(i))
        }
        return tmp
    }

    /**
     * Raises each slot of this to the matching slot of exp: (2,3,4,9) pow (3,2,0.5,0.5) gives
     * (8,9,2,3). An exponent of 0 gives 1.0, and a negative base with a non-integer exponent gives
     * NaN.
     */
    public fun pow(exp: vec4d): vec4d {
        val tmp = vec4d()
        for (i in values.indices) {
            tmp[i] = Math.pow(this[i], exp[i])
        }
        return tmp
    }

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(x: Number, y: Number, z: Number, w: Number) {
        // Storage is allocated first because the x to w setters write into this.values; vec4d(1,
        // 2.5f, 3L, 4.0) gives (1.0,2.5,3.0,4.0). The vec2d and vec3d constructors below all
        // delegate here.
        values = DoubleArray(4)
        this.x = x.toDouble()
        this.y = y.toDouble()
        this.z = z.toDouble()
        this.w = w.toDouble()
    }

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(x: Double, yzw: vec3d) : this(x, yzw.x, yzw.y, yzw.z)

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(xyz: vec3d, w: Double) : this(xyz.x, xyz.y, xyz.z, w)

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(xy: vec2d, zw: vec2d) : this(xy.x, xy.y, zw.x, zw.y)

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(xy: vec2d, z: Double, w: Double) : this(xy.x, xy.y, z, w)

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(x: Double, yz: vec2d, w: Double) : this(x, yz.x, yz.y, w)

    /**
     * Assigns the given values to this vector slots.
     */
    public constructor(x: Double, y: Double, zw: vec2d) : this(x, y, zw.x, zw.y)


    /**
     * This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectWidth(): Double {
        // Returns right minus left; an inverted rect such as (10,0,4,5) gives -6.0, and rectEmpty
        // counts a width of 0 or less as empty.
        return right - left
    }

    /**
     * This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectHeight(): Double {
        // Returns bottom minus top; (0,2,10,7) gives 5.0.
        return bottom - top
    }

    /**
     * This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectSize(): vec2d {
        // Subtracts the top-left corner from the bottom-right one as vec2d values, so (1,2,11,7)
        // yields width 10 and height 5 together.
        return zw - xy
    }

    /**
     * The union computes the smallest rectangle enclosing this and the given other rectangle.
     * This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectUnion(other: vec4d): vec4d {
        // An empty receiver adds nothing, so the result is a copy of other; checking first stops a
        // degenerate rect such as (0,0,0,0) from stretching the union to the origin.
        if (rectEmpty()) {
            return vec4d(other)
        }

        // Likewise an empty other is ignored and an independent copy of this is returned.
        if (other.rectEmpty()) {
            return vec4d(this)
        }

        // With both non-empty, minmax keeps the smaller top-left and the larger bottom-right as
        // its comment states: (0,0,10,10) with (5,5,20,15) gives (0,0,20,15).
        return this.minmax(other)
    }

    /**
     * This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectEnlarge(amount: vec4d): vec4d {
        // The top-left corner moves outward by amount.xy and the bottom-right outward by
        // amount.zw, so each side grows by its own amount; (0,0,10,10) enlarged by (1,2,3,4) gives
        // (-1,-2,13,14).
        return vec4d(xy - amount.xy, zw + amount.zw)
    }

    /**
     *  This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectShrink(amount: vec4d): vec4d {
        // Moves both corners inward: (0,0,10,10) shrunk by (1,2,3,4) gives (1,2,7,6). Amounts
        // larger than the rect leave it inverted, which rectEmpty reports as empty.
        return vec4d(xy + amount.xy, zw - amount.zw)
    }

    /**
     * The intersection computes the largest rectangle enclosed by this and the given other rectangle.
     * This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectIntersect(other: vec4d): vec4d {
        // If either input is empty, the result is the zero vector (0,0,0,0), which rectEmpty
        // itself reports as empty.
        if (rectEmpty()) {
            return vec4d()
        }

        if (other.rectEmpty()) {
            return vec4d()
        }

        // maxmin keeps the larger top-left and the smaller bottom-right: (0,0,10,10) with
        // (5,5,20,15) gives (5,5,10,10). Disjoint inputs such as (0,0,10,10) and (20,20,30,30)
        // give (20,20,10,10), which rectEmpty reports as empty.
        return maxmin(other)
    }

    /**
     * This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectEmpty(): Boolean {
        // Zero or negative width or height counts as empty, so (5,0,5,10) is empty. A NaN in the
        // compared slots makes both comparisons false, so that rect is not reported empty.
        return right <= left || bottom <= top
    }

    /**
     * This rect view decodes this as (left,top,right,bottom).
     */
    public fun rectCenter(): vec2d {
        // Averages the two corners: (0,0,10,20) has centre (5,10).
        return (xy + zw) / 2.0
    }

    /**
     * This rect view decodes this as (left,top,right,bottom).
     * This has the following semantics:
     * - x right boundary exclusive
     * - y bottom boundary exclusive, so that point.y = rect.bottom is not contained
     */
    public fun rectContains(point: vec2d): Boolean {
        // Half-open on both axes: for (0,0,10,10) the point (0,0) is inside while (10,5) and
        // (5,10) are not. An empty or inverted rect contains no point, because both bounds on that
        // axis cannot hold at once.
        return point.x >= left && point.x < right && point.y >= top && point.y < bottom
    }

    /**
     * Returns this rect moved by the given delta.
     */
    public fun rectMove(delta: vec2d): vec4d {
        // Adds the same delta to both corners, keeping width and height: (0,0,10,10) moved by
        // (2,3) gives (2,3,12,13).
        return vec4d(xy + delta, zw + delta)
    }

    /**
     * Returns this rect moved by the given delta.
     */
    public operator fun plus(delta: vec2d): vec4d {
        // This operator gives the same result as rectMove, so rect + delta translates the rect; it
        // is chosen only when the right operand is a vec2d.
        return vec4d(xy + delta, zw + delta)
    }

    /**
     * Combines the element wise minimum of the xy parts with the element wise maximum of the zw parts.
     */
    public fun minmax(other: vec4d): vec4d {
        // Used by rectUnion; the new vector pairs the smaller xy with the larger zw, whatever the
        // slots mean to the caller.
        return vec4d(min(xy, other.xy), max(zw, other.zw))
    }


    /**
     * Combines the element wise maximum of the xy parts with the element wise minimum of the zw parts.
     */
    public fun maxmin(other: vec4d): vec4d {
        // Used by rectIntersect; it mirrors minmax with the roles of min and max swapped.
        return vec4d(max(xy, other.xy), min(zw, other.zw))
    }

    // swizzling vec2
    public val xx: vec2d
        get() = vec2d(x, x)

    /**
     * The rect functions read xy as the top-left corner. Like every swizzle getter, it builds a
     * new vec2d from the current slot values, so writing to the result never changes this vector.
     */
    public val xy: vec2d
        get() = vec2d(x, y)

    public val xz: vec2d
        get() = vec2d(x, z)

    public val xw: vec2d
        get() = vec2d(x, w)

    public val yx: vec2d
        get() = vec2d(y, x)

    public val yy: vec2d
        get() = vec2d(y, y)

    public val yz: vec2d
        get() = vec2d(y, z)

    public val yw: vec2d
        get() = vec2d(y, w)

    public val zx: vec2d
        get() = vec2d(z, x)

    public val zy: vec2d
        get() = vec2d(z, y)

    public val zz: vec2d
        get() = vec2d(z, z)

    /**
     * The rect functions read zw as the bottom-right corner; each read allocates a fresh vec2d, so
     * a hot path reading it repeatedly allocates each time.
     */
    public val zw: vec2d
        get() = vec2d(z, w)

    public val wx: vec2d
        get() = vec2d(w, x)

    public val wy: vec2d
        get() = vec2d(w, y)

    public val wz: vec2d
        get() = vec2d(w, z)

    /**
     * A repeated letter duplicates that slot: ww of (1,2,3,4) holds 4 and 4.
     */
    public val ww: vec2d
        get() = vec2d(w, w)

    // swizzling vec3
    public val xxx: vec3d
        get() = vec3d(x, x, x)

    /**
     * The vec3d swizzles follow the same rule, each letter choosing a slot in order, so xxy of
     * (1,2,3,4) holds 1, 1, 2.
     */
    public val xxy: vec3d
        get() = vec3d(x, x, y)

    public val xxz: vec3d
        get() = vec3d(x, x, z)

    public val xxw: vec3d
        get() = vec3d(x, x, w)

    public val xyx: vec3d
        get() = vec3d(x, y, x)

    public val xyy: vec3d
        get() = vec3d(x, y, y)

    /**
     * Drops w; for (1,2,3,4) the result holds 1, 2, 3.
     */
    public val xyz: vec3d
        get() = vec3d(x, y, z)

    public val xyw: vec3d
        get() = vec3d(x, y, w)

    public val xzx: vec3d
        get() = vec3d(x, z, x)

    public val xzy: vec3d
        get() = vec3d(x, z, y)

    public val xzz: vec3d
        get() = vec3d(x, z, z)

    public val xzw: vec3d
        get() = vec3d(x, z, w)

    public val xwx: vec3d
        get() = vec3d(x, w, x)

    public val xwy: vec3d
        get() = vec3d(x, w, y)

    public val xwz: vec3d
        get() = vec3d(x, w, z)

    public val xww: vec3d
        get() = vec3d(x, w, w)

    public val yxx: vec3d
        get() = vec3d(y, x, x)

    public val yxy: vec3d
        get() = vec3d(y, x, y)

    public val yxz: vec3d
        get() = vec3d(y, x, z)

    public val yxw: vec3d
        get() = vec3d(y, x, w)

    public val yyx: vec3d
        get() = vec3d(y, y, x)

    public val yyy: vec3d
        get() = vec3d(y, y, y)

    public val yyz: vec3d
        get() = vec3d(y, y, z)

    public val yyw: vec3d
        get() = vec3d(y, y, w)

    public val yzx: vec3d
        get() = vec3d(y, z, x)

    public val yzy: vec3d
        get() = vec3d(y, z, y)

    public val yzz: vec3d
        get() = vec3d(y, z, z)

    public val yzw: vec3d
        get() = vec3d(y, z, w)

    public val ywx: vec3d
        get() = vec3d(y, w, x)

    public val ywy: vec3d
        get() = vec3d(y, w, y)

    public val ywz: vec3d
        get() = vec3d(y, w, z)

    public val yww: vec3d
        get() = vec3d(y, w, w)

    public val zxx: vec3d
        get() = vec3d(z, x, x)

    public val zxy: vec3d
        get() = vec3d(z, x, y)

    public val zxz: vec3d
        get() = vec3d(z, x, z)

    public val zxw: vec3d
        get() = vec3d(z, x, w)

    public val zyx: vec3d
        get() = vec3d(z, y, x)

    public val zyy: vec3d
        get() = vec3d(z, y, y)

    public val zyz: vec3d
        get() = vec3d(z, y, z)

    public val zyw: vec3d
        get() = vec3d(z, y, w)

    public val zzx: vec3d
        get() = vec3d(z, z, x)

    public val zzy: vec3d
        get() = vec3d(z, z, y)

    public val zzz: vec3d
        get() = vec3d(z, z, z)

    public val zzw: vec3d
        get() = vec3d(z, z, w)

    public val zwx: vec3d
        get() = vec3d(z, w, x)

    public val zwy: vec3d
        get() = vec3d(z, w, y)

    public val zwz: vec3d
        get() = vec3d(z, w, z)

    public val zww: vec3d
        get() = vec3d(z, w, w)

    public val wxx: vec3d
        get() = vec3d(w, x, x)

    public val wxy: vec3d
        get() = vec3d(w, x, y)

    public val wxz: vec3d
        get() = vec3d(w, x, z)

    public val wxw: vec3d
        get() = vec3d(w, x, w)

    public val wyx: vec3d
        get() = vec3d(w, y, x)

    public val wyy: vec3d
        get() = vec3d(w, y, y)

    public val wyz: vec3d
        get() = vec3d(w, y, z)

    public val wyw: vec3d
        get() = vec3d(w, y, w)

    public val wzx: vec3d
        get() = vec3d(w, z, x)

    public val wzy: vec3d
        get() = vec3d(w, z, y)

    public val wzz: vec3d
        get() = vec3d(w, z, z)

    public val wzw: vec3d
        get() = vec3d(w, z, w)

    public val wwx: vec3d
        get() = vec3d(w, w, x)

    public val wwy: vec3d
        get() = vec3d(w, w, y)

    public val wwz: vec3d
        get() = vec3d(w, w, z)

    public val www: vec3d
        get() = vec3d(w, w, w)

    // swizzling vec4
    public val xxxx: vec4d
        get() = vec4d(x, x, x, x)

    /**
     * The vec4d swizzles go through the Number constructor, so each result gets its own new array
     * and the four doubles are boxed as Number on the way in.
     */
    public val xxxy: vec4d
        get() = vec4d(x, x, x, y)

    public val xxxz: vec4d
        get() = vec4d(x, x, x, z)

    public val xxxw: vec4d
        get() = vec4d(x, x, x, w)

    public val xxyx: vec4d
        get() = vec4d(x, x, y, x)

    public val xxyy: vec4d
        get() = vec4d(x, x, y, y)

    public val xxyz: vec4d
        get() = vec4d(x, x, y, z)

    public val xxyw: vec4d
        get() = vec4d(x, x, y, w)

    public val xxzx: vec4d
        get() = vec4d(x, x, z, x)

    public val xxzy: vec4d
        get() = vec4d(x, x, z, y)

    public val xxzz: vec4d
        get() = vec4d(x, x, z, z)

    public val xxzw: vec4d
        get() = vec4d(x, x, z, w)

    public val xxwx: vec4d
        get() = vec4d(x, x, w, x)

    public val xxwy: vec4d
        get() = vec4d(x, x, w, y)

    public val xxwz: vec4d
        get() = vec4d(x, x, w, z)

    public val xxww: vec4d
        get() = vec4d(x, x, w, w)

    public val xyxx: vec4d
        get() = vec4d(x, y, x, x)

    /**
     * Repeats the top-left pair: (1,2,3,4) gives (1,2,1,2).
     */
    public val xyxy: vec4d
        get() = vec4d(x, y, x, y)

    public val xyxz: vec4d
        get() = vec4d(x, y, x, z)

    public val xyxw: vec4d
        get() = vec4d(x, y, x, w)

    public val xyyx: vec4d
        get() = vec4d(x, y, y, x)

    public val xyyy: vec4d
        get() = vec4d(x, y, y, y)

    public val xyyz: vec4d
        get() = vec4d(x, y, y, z)

    public val xyyw: vec4d
        get() = vec4d(x, y, y, w)

    public val xyzx: vec4d
        get() = vec4d(x, y, z, x)

    public val xyzy: vec4d
        get() = vec4d(x, y, z, y)

    public val xyzz: vec4d
        get() = vec4d(x, y, z, z)

    /**
     * Keeps the original order, so the result equals this under equals but owns a separate array.
     */
    public val xyzw: vec4d
        get() = vec4d(x, y, z, w)

    public val xywx: vec4d
        get() = vec4d(x, y, w, x)

    public val xywy: vec4d
        get() = vec4d(x, y, w, y)

    public val xywz: vec4d
        get() = vec4d(x, y, w, z)

    public val xyww: vec4d
        get() = vec4d(x, y, w, w)

    public val xzxx: vec4d
        get() = vec4d(x, z, x, x)

    public val xzxy: vec4d
        get() = vec4d(x, z, x, y)

    public val xzxz: vec4d
        get() = vec4d(x, z, x, z)

    public val xzxw: vec4d
        get() = vec4d(x, z, x, w)

    public val xzyx: vec4d
        get() = vec4d(x, z, y, x)

    public val xzyy: vec4d
        get() = vec4d(x, z, y, y)

    public val xzyz: vec4d
        get() = vec4d(x, z, y, z)

    public val xzyw: vec4d
        get() = vec4d(x, z, y, w)

    public val xzzx: vec4d
        get() = vec4d(x, z, z, x)

    public val xzzy: vec4d
        get() = vec4d(x, z, z, y)

    public val xzzz: vec4d
        get() = vec4d(x, z, z, z)

    public val xzzw: vec4d
        get() = vec4d(x, z, z, w)

    public val xzwx: vec4d
        get() = vec4d(x, z, w, x)

    public val xzwy: vec4d
        get() = vec4d(x, z, w, y)

    public val xzwz: vec4d
        get() = vec4d(x, z, w, z)

    public val xzww: vec4d
        get() = vec4d(x, z, w, w)

    public val xwxx: vec4d
        get() = vec4d(x, w, x, x)

    public val xwxy: vec4d
        get() = vec4d(x, w, x, y)

    public val xwxz: vec4d
        get() = vec4d(x, w, x, z)

    public val xwxw: vec4d
        get() = vec4d(x, w, x, w)

    public val xwyx: vec4d
        get() = vec4d(x, w, y, x)

    public val xwyy: vec4d
        get() = vec4d(x, w, y, y)

    public val xwyz: vec4d
        get() = vec4d(x, w, y, z)

    public val xwyw: vec4d
        get() = vec4d(x, w, y, w)

    public val xwzx: vec4d
        get() = vec4d(x, w, z, x)

    public val xwzy: vec4d
        get() = vec4d(x, w, z, y)

    public val xwzz: vec4d
        get() = vec4d(x, w, z, z)

    public val xwzw: vec4d
        get() = vec4d(x, w, z, w)

    public val xwwx: vec4d
        get() = vec4d(x, w, w, x)

    public val xwwy: vec4d
        get() = vec4d(x, w, w, y)

    public val xwwz: vec4d
        get() = vec4d(x, w, w, z)

    public val xwww: vec4d
        get() = vec4d(x, w, w, w)

    public val yxxx: vec4d
        get() = vec4d(y, x, x, x)

    public val yxxy: vec4d
        get() = vec4d(y, x, x, y)

    public val yxxz: vec4d
        get() = vec4d(y, x, x, z)

    public val yxxw: vec4d
        get() = vec4d(y, x, x, w)

    public val yxyx: vec4d
        get() = vec4d(y, x, y, x)

    public val yxyy: vec4d
        get() = vec4d(y, x, y, y)

    public val yxyz: vec4d
        get() = vec4d(y, x, y, z)

    public val yxyw: vec4d
        get() = vec4d(y, x, y, w)

    public val yxzx: vec4d
        get() = vec4d(y, x, z, x)

    public val yxzy: vec4d
        get() = vec4d(y, x, z, y)

    public val yxzz: vec4d
        get() = vec4d(y, x, z, z)

    public val yxzw: vec4d
        get() = vec4d(y, x, z, w)

    public val yxwx: vec4d
        get() = vec4d(y, x, w, x)

    public val yxwy: vec4d
        get() = vec4d(y, x, w, y)

    public val yxwz: vec4d
        get() = vec4d(y, x, w, z)

    public val yxww: vec4d
        get() = vec4d(y, x, w, w)

    public val yyxx: vec4d
        get() = vec4d(y, y, x, x)

    public val yyxy: vec4d
        get() = vec4d(y, y, x, y)

    public val yyxz: vec4d
        get() = vec4d(y, y, x, z)

    public val yyxw: vec4d
        get() = vec4d(y, y, x, w)

    public val yyyx: vec4d
        get() = vec4d(y, y, y, x)

    /**
     * Broadcasts y: (1,2,3,4) gives (2,2,2,2).
     */
    public val yyyy: vec4d
        get() = vec4d(y, y, y, y)

    public val yyyz: vec4d
        get() = vec4d(y, y, y, z)

    public val yyyw: vec4d
        get() = vec4d(y, y, y, w)

    public val yyzx: vec4d
        get() = vec4d(y, y, z, x)

    public val yyzy: vec4d
        get() = vec4d(y, y, z, y)

    public val yyzz: vec4d
        get() = vec4d(y, y, z, z)

    public val yyzw: vec4d
        get() = vec4d(y, y, z, w)

    public val yywx: vec4d
        get() = vec4d(y, y, w, x)

    public val yywy: vec4d
        get() = vec4d(y, y, w, y)

    public val yywz: vec4d
        get() = vec4d(y, y, w, z)

    public val yyww: vec4d
        get() = vec4d(y, y, w, w)

    public val yzxx: vec4d
        get() = vec4d(y, z, x, x)

    public val yzxy: vec4d
        get() = vec4d(y, z, x, y)

    public val yzxz: vec4d
        get() = vec4d(y, z, x, z)

    public val yzxw: vec4d
        get() = vec4d(y, z, x, w)

    public val yzyx: vec4d
        get() = vec4d(y, z, y, x)

    public val yzyy: vec4d
        get() = vec4d(y, z, y, y)

    public val yzyz: vec4d
        get() = vec4d(y, z, y, z)

    public val yzyw: vec4d
        get() = vec4d(y, z, y, w)

    public val yzzx: vec4d
        get() = vec4d(y, z, z, x)

    public val yzzy: vec4d
        get() = vec4d(y, z, z, y)

    public val yzzz: vec4d
        get() = vec4d(y, z, z, z)

    public val yzzw: vec4d
        get() = vec4d(y, z, z, w)

    /**
     * Rotates the slots left by one: (1,2,3,4) gives (2,3,4,1).
     */
    public val yzwx: vec4d
        get() = vec4d(y, z, w, x)

    public val yzwy: vec4d
        get() = vec4d(y, z, w, y)

    public val yzwz: vec4d
        get() = vec4d(y, z, w, z)

    public val yzww: vec4d
        get() = vec4d(y, z, w, w)

    public val ywxx: vec4d
        get() = vec4d(y, w, x, x)

    public val ywxy: vec4d
        get() = vec4d(y, w, x, y)

    public val ywxz: vec4d
        get() = vec4d(y, w, x, z)

    public val ywxw: vec4d
        get() = vec4d(y, w, x, w)

    public val ywyx: vec4d
        get() = vec4d(y, w, y, x)

    public val ywyy: vec4d
        get() = vec4d(y, w, y, y)

    public val ywyz: vec4d
        get() = vec4d(y, w, y, z)

    public val ywyw: vec4d
        get() = vec4d(y, w, y, w)

    public val ywzx: vec4d
        get() = vec4d(y, w, z, x)

    public val ywzy: vec4d
        get() = vec4d(y, w, z, y)

    public val ywzz: vec4d
        get() = vec4d(y, w, z, z)

    public val ywzw: vec4d
        get() = vec4d(y, w, z, w)

    public val ywwx: vec4d
        get() = vec4d(y, w, w, x)

    public val ywwy: vec4d
        get() = vec4d(y, w, w, y)

    public val ywwz: vec4d
        get() = vec4d(y, w, w, z)

    public val ywww: vec4d
        get() = vec4d(y, w, w, w)

    public val zxxx: vec4d
        get() = vec4d(z, x, x, x)

    public val zxxy: vec4d
        get() = vec4d(z, x, x, y)

    public val zxxz: vec4d
        get() = vec4d(z, x, x, z)

    public val zxxw: vec4d
        get() = vec4d(z, x, x, w)

    public val zxyx: vec4d
        get() = vec4d(z, x, y, x)

    public val zxyy: vec4d
        get() = vec4d(z, x, y, y)

    public val zxyz: vec4d
        get() = vec4d(z, x, y, z)

    public val zxyw: vec4d
        get() = vec4d(z, x, y, w)

    public val zxzx: vec4d
        get() = vec4d(z, x, z, x)

    public val zxzy: vec4d
        get() = vec4d(z, x, z, y)

    public val zxzz: vec4d
        get() = vec4d(z, x, z, z)

    public val zxzw: vec4d
        get() = vec4d(z, x, z, w)

    public val zxwx: vec4d
        get() = vec4d(z, x, w, x)

    public val zxwy: vec4d
        get() = vec4d(z, x, w, y)

    public val zxwz: vec4d
        get() = vec4d(z, x, w, z)

    public val zxww: vec4d
        get() = vec4d(z, x, w, w)

    public val zyxx: vec4d
        get() = vec4d(z, y, x, x)

    public val zyxy: vec4d
        get() = vec4d(z, y, x, y)

    public val zyxz: vec4d
        get() = vec4d(z, y, x, z)

    public val zyxw: vec4d
        get() = vec4d(z, y, x, w)

    public val zyyx: vec4d
        get() = vec4d(z, y, y, x)

    public val zyyy: vec4d
        get() = vec4d(z, y, y, y)

    public val zyyz: vec4d
        get() = vec4d(z, y, y, z)

    public val zyyw: vec4d
        get() = vec4d(z, y, y, w)

    public val zyzx: vec4d
        get() = vec4d(z, y, z, x)

    public val zyzy: vec4d
        get() = vec4d(z, y, z, y)

    public val zyzz: vec4d
        get() = vec4d(z, y, z, z)

    public val zyzw: vec4d
        get() = vec4d(z, y, z, w)

    public val zywx: vec4d
        get() = vec4d(z, y, w, x)

    public val zywy: vec4d
        get() = vec4d(z, y, w, y)

    public val zywz: vec4d
        get() = vec4d(z, y, w, z)

    public val zyww: vec4d
        get() = vec4d(z, y, w, w)

    public val zzxx: vec4d
        get() = vec4d(z, z, x, x)

    public val zzxy: vec4d
        get() = vec4d(z, z, x, y)

    public val zzxz: vec4d
        get() = vec4d(z, z, x, z)

    public val zzxw: vec4d
        get() = vec4d(z, z, x, w)

    public val zzyx: vec4d
        get() = vec4d(z, z, y, x)

    public val zzyy: vec4d
        get() = vec4d(z, z, y, y)

    public val zzyz: vec4d
        get() = vec4d(z, z, y, z)

    public val zzyw: vec4d
        get() = vec4d(z, z, y, w)

    public val zzzx: vec4d
        get() = vec4d(z, z, z, x)

    public val zzzy: vec4d
        get() = vec4d(z, z, z, y)

    public val zzzz: vec4d
        get() = vec4d(z, z, z, z)

    public val zzzw: vec4d
        get() = vec4d(z, z, z, w)

    public val zzwx: vec4d
        get() = vec4d(z, z, w, x)

    public val zzwy: vec4d
        get() = vec4d(z, z, w, y)

    public val zzwz: vec4d
        get() = vec4d(z, z, w, z)

    public val zzww: vec4d
        get() = vec4d(z, z, w, w)

    public val zwxx: vec4d
        get() = vec4d(z, w, x, x)

    public val zwxy: vec4d
        get() = vec4d(z, w, x, y)

    public val zwxz: vec4d
        get() = vec4d(z, w, x, z)

    public val zwxw: vec4d
        get() = vec4d(z, w, x, w)

    public val zwyx: vec4d
        get() = vec4d(z, w, y, x)

    public val zwyy: vec4d
        get() = vec4d(z, w, y, y)

    public val zwyz: vec4d
        get() = vec4d(z, w, y, z)

    public val zwyw: vec4d
        get() = vec4d(z, w, y, w)

    public val zwzx: vec4d
        get() = vec4d(z, w, z, x)

    public val zwzy: vec4d
        get() = vec4d(z, w, z, y)

    public val zwzz: vec4d
        get() = vec4d(z, w, z, z)

    /**
     * Repeats the bottom-right pair: (1,2,3,4) gives (3,4,3,4).
     */
    public val zwzw: vec4d
        get() = vec4d(z, w, z, w)

    public val zwwx: vec4d
        get() = vec4d(z, w, w, x)

    public val zwwy: vec4d
        get() = vec4d(z, w, w, y)

    public val zwwz: vec4d
        get() = vec4d(z, w, w, z)

    public val zwww: vec4d
        get() = vec4d(z, w, w, w)

    public val wxxx: vec4d
        get() = vec4d(w, x, x, x)

    public val wxxy: vec4d
        get() = vec4d(w, x, x, y)

    public val wxxz: vec4d
        get() = vec4d(w, x, x, z)

    public val wxxw: vec4d
        get() = vec4d(w, x, x, w)

    public val wxyx: vec4d
        get() = vec4d(w, x, y, x)

    public val wxyy: vec4d
        get() = vec4d(w, x, y, y)

    /**
     * Rotates the slots right by one: (1,2,3,4) gives (4,1,2,3).
     */
    public val wxyz: vec4d
        get() = vec4d(w, x, y, z)

    public val wxyw: vec4d
        get() = vec4d(w, x, y, w)

    public val wxzx: vec4d
        get() = vec4d(w, x, z, x)

    public val wxzy: vec4d
        get() = vec4d(w, x, z, y)

    public val wxzz: vec4d
        get() = vec4d(w, x, z, z)

    public val wxzw: vec4d
        get() = vec4d(w, x, z, w)

    public val wxwx: vec4d
        get() = vec4d(w, x, w, x)

    public val wxwy: vec4d
        get() = vec4d(w, x, w, y)

    public val wxwz: vec4d
        get() = vec4d(w, x, w, z)

    public val wxww: vec4d
        get() = vec4d(w, x, w, w)

    public val wyxx: vec4d
        get() = vec4d(w, y, x, x)

    public val wyxy: vec4d
        get() = vec4d(w, y, x, y)

    public val wyxz: vec4d
        get() = vec4d(w, y, x, z)

    public val wyxw: vec4d
        get() = vec4d(w, y, x, w)

    public val wyyx: vec4d
        get() = vec4d(w, y, y, x)

    public val wyyy: vec4d
        get() = vec4d(w, y, y, y)

    public val wyyz: vec4d
        get() = vec4d(w, y, y, z)

    public val wyyw: vec4d
        get() = vec4d(w, y, y, w)

    public val wyzx: vec4d
        get() = vec4d(w, y, z, x)

    public val wyzy: vec4d
        get() = vec4d(w, y, z, y)

    public val wyzz: vec4d
        get() = vec4d(w, y, z, z)

    public val wyzw: vec4d
        get() = vec4d(w, y, z, w)

    public val wywx: vec4d
        get() = vec4d(w, y, w, x)

    public val wywy: vec4d
        get() = vec4d(w, y, w, y)

    public val wywz: vec4d
        get() = vec4d(w, y, w, z)

    public val wyww: vec4d
        get() = vec4d(w, y, w, w)

    public val wzxx: vec4d
        get() = vec4d(w, z, x, x)

    public val wzxy: vec4d
        get() = vec4d(w, z, x, y)

    public val wzxz: vec4d
        get() = vec4d(w, z, x, z)

    public val wzxw: vec4d
        get() = vec4d(w, z, x, w)

    public val wzyx: vec4d
        get() = vec4d(w, z, y, x)

    public val wzyy: vec4d
        get() = vec4d(w, z, y, y)

    public val wzyz: vec4d
        get() = vec4d(w, z, y, z)

    public val wzyw: vec4d
        get() = vec4d(w, z, y, w)

    public val wzzx: vec4d
        get() = vec4d(w, z, z, x)

    public val wzzy: vec4d
        get() = vec4d(w, z, z, y)

    public val wzzz: vec4d
        get() = vec4d(w, z, z, z)

    public val wzzw: vec4d
        get() = vec4d(w, z, z, w)

    public val wzwx: vec4d
        get() = vec4d(w, z, w, x)

    public val wzwy: vec4d
        get() = vec4d(w, z, w, y)

    public val wzwz: vec4d
        get() = vec4d(w, z, w, z)

    public val wzww: vec4d
        get() = vec4d(w, z, w, w)

    public val wwxx: vec4d
        get() = vec4d(w, w, x, x)

    public val wwxy: vec4d
        get() = vec4d(w, w, x, y)

    public val wwxz: vec4d
        get() = vec4d(w, w, x, z)

    public val wwxw: vec4d
        get() = vec4d(w, w, x, w)

    public val wwyx: vec4d
        get() = vec4d(w, w, y, x)

    public val wwyy: vec4d
        get() = vec4d(w, w, y, y)

    public val wwyz: vec4d
        get() = vec4d(w, w, y, z)

    public val wwyw: vec4d
        get() = vec4d(w, w, y, w)

    public val wwzx: vec4d
        get() = vec4d(w, w, z, x)

    public val wwzy: vec4d
        get() = vec4d(w, w, z, y)

    public val wwzz: vec4d
        get() = vec4d(w, w, z, z)

    public val wwzw: vec4d
        get() = vec4d(w, w, z, w)

    public val wwwx: vec4d
        get() = vec4d(w, w, w, x)

    public val wwwy: vec4d
        get() = vec4d(w, w, w, y)

    public val wwwz: vec4d
        get() = vec4d(w, w, w, z)

    /**
     * Broadcasts w, giving the same values as vec4d(w) but built through the Number constructor.
     */
    public val wwww: vec4d
        get() = vec4d(w, w, w, w)

}
