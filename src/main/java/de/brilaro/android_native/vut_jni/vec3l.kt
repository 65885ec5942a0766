/*
 * Holds a mutable three-component vector of Long values in one backing array, `values`, which
 * every accessor, operator and swizzle reads or writes directly. Constructors and the set
 * overloads convert from Double, Float, Long and Int arrays or from the sibling vector types, and
 * truncate floating values toward zero. Only the (LongArray, false) constructor shares the
 * caller's array; the others copy into their own. Arithmetic and swizzle members never modify the
 * receiver: each builds a new result. The result's type follows the operand, so vec3d or vec3f
 * operands give floating vectors, while Long and Int operands keep Long results with wrapping
 * overflow and truncating division.
 */
package de.brilaro.android_native.vut_jni

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class vec3l {
    /**
     * Starts as three zeros. The aliasing constructor may replace it with the caller's array,
     * after which writes through this vector and through that array are visible to both.
     */
    var values: LongArray = LongArray(3)

    /**
     * Together with component2 and component3 this allows destructuring. For example, val (a, b,
     * c) = v reads values[0], values[1] and values[2] as they are at that moment.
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

    /**
     * Leaves values as the three zeros from the field initializer. Several conversion constructors
     * delegate here and then overwrite the slots.
     */
    constructor()

    /**
     * With copy true, the first three entries are copied into a fresh array; a longer argument is
     * accepted, and a shorter one makes set throw. With copy false the array itself is kept and
     * its length is not checked here, so any later index past its end throws.
     */
    constructor(values: LongArray, copy: Boolean) {
        if (copy) {
            this.values = LongArray(3)
            this.set(values)
        } else {
            this.values = values
        }
    }

/* General */

    
    operator fun unaryMinus(): vec3l {
        // Each slot is negated with wrapping Long arithmetic, so Long.MIN_VALUE stays
        // Long.MIN_VALUE. vec3l(dup, false) then adopts the new array directly instead of copying
        // it again.
        val dup = LongArray(3)
        for (i in 0..2) {
            dup[i] = -values[i]
        }
        return vec3l(dup, false)
    }

    
    /**
     * Returns a separate copy rather than this, so changing the result never touches the receiver.
     */
    operator fun unaryPlus(): vec3l {
        val dup = LongArray(3)
        for (i in 0..2) {
            dup[i] = values[i]
        }
        return vec3l(dup, false)
    }

    
    /**
     * Compares the three components by content, not by array identity. Any other type is unequal,
     * including a vec3d with the same numbers.
     */
    override fun equals(other: Any?): Boolean {
        if (other is vec3l) {
            return values.contentEquals(other.values)
        } else {
            return false
        }
    }

    
    /**
     * Built from the same array contents that equals compares, so equal vectors hash equally.
     * Because the components are mutable, changing a vector after it is stored in a hash-based
     * collection changes its hash.
     */
    override fun hashCode(): Int {
        return values.contentHashCode() * 236
    }

    
    /**
     * Squares and sums in Long through dot(vec3l) before converting; for example, (3,4,0) gives 25
     * and then 5.0. Products and sum wrap on Long overflow, so very large components give a
     * meaningless length.
     */
    fun length(): Double {
        return sqrt(dot(this).toDouble())
    }

    
    /**
     * Uses the same squared sum as length, but rounds it to Float before the square root, so sums
     * beyond 2^24 lose integer precision first.
     */
    fun lengthf(): Float {
        return sqrt(dot(this).toFloat().toDouble()).toFloat()
    }

    
    /**
     * For a three-element backing array, indices outside 0..2 throw
     * ArrayIndexOutOfBoundsException.
     */
    operator fun get(index: Int): Long {
        return values[index]
    }

    /**
     * Writes the given numbers into slots 0, 1 and onward in order, truncating fractions via
     * toLong; for example, v.setl(1, 2.9) sets x to 1 and y to 2. Fewer than three values leave
     * the remaining slots unchanged, and more than three throws. Returning this allows chaining.
     */
    fun setl(vararg values: Number): vec3l {
        for (i in values.indices) {
            this.values[i] = values[i].toLong()
        }
        return this
    }

    /**
     * Supports v[i] = value. Because it returns this, direct calls can also be chained, as in
     * v.set(0, 5L).set(1, 6L).
     */
    operator fun set(index: Int, value: Long): vec3l {
        values[index] = value
        return this
    }

    
    /**
     * Produces text such as vec3l(1,-2,3): comma-separated with no spaces, always reading exactly
     * three slots.
     */
    override fun toString(): String {
        val sb = StringBuilder("vec3l(")
        var i = 0
        val len = 3
        while (i < len) {
            if (i > 0) {
                sb.append(',')
            }
            sb.append(values[i])
            i++
        }
        sb.append(")")
        return sb.toString()
    }

    
    /**
     * Builds a new vector holding each component's absolute value via kotlin.math.abs. The abs of
     * Long.MIN_VALUE is still negative because its positive counterpart does not fit in a Long.
     */
    fun abs(): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result[i] = abs(get(i))
        }
        return result
    }

/* Special Accessors */

    /** x : Component 0 */
var x: Long
     get() = values[0]
     set(x) { values[0] = x }
    /** y : Component 1 */
var y: Long
     get() = values[1]
     set(y) { values[1] = y }
    /** z : Component 2 */
var z: Long
     get() = values[2]
     set(z) { values[2] = z }

    /** r : Component 0 */
var r: Long
     get() = values[0]
     set(r) { values[0] = r }
    /** g : Component 1 */
var g: Long
     get() = values[1]
     set(g) { values[1] = g }
    /** b : Component 2 */
var b: Long
     get() = values[2]
     set(b) { values[2] = b }

/* Conversions for Length 3 */

    /* Length 3 From Vector 3 */

    constructor(values: DoubleArray) {
        // Double-to-Long conversion truncates toward zero, maps NaN to 0 and clamps out-of-range
        // values to the Long limits; for example, (1.9, -1.9, 3.0) becomes (1, -1, 3). Only the
        // first three entries are read.
        this.values = LongArray(3)
        this.set(values)
    }

    
    /**
     * Delegating to this() first supplies a fresh three-slot array, which the set call then
     * overwrites with the converted components of toCopy.
     */
    constructor(toCopy: vec3d) : this() {
        this.set(toCopy.values)
    }

    
    /**
     * Fills all three slots with the same truncated value; for example, 2.5 gives (2, 2, 2).
     */
    constructor(allValues: Double) {
        this.values = LongArray(3)
        for (i in 0..2) {
            this.values[i] = allValues.toLong()
        }
    }

    
    /**
     * Writes into the existing array rather than replacing it, so an array shared through the
     * aliasing constructor also sees the converted values.
     */
    private fun set(values: DoubleArray): vec3l {
        for (i in 0..2) {
            this.values[i] = values[i].toLong()
        }
        return this
    }

    
    private fun set(toCopy: vec3d): vec3l {
        return this.set(toCopy.values)
    }
    /* Length 3 From Vector 3 */

    constructor(values: FloatArray) {
        // Float entries are truncated the same way as doubles: toward zero, with NaN becoming 0
        // and values clamped at the Long range.
        this.values = LongArray(3)
        this.set(values)
    }

    
    constructor(toCopy: vec3f) : this() {
        this.set(toCopy.values)
    }

    
    /**
     * Fills every slot from one Float. For example, -0.5f yields (0, 0, 0) because truncation goes
     * toward zero.
     */
    constructor(allValues: Float) {
        this.values = LongArray(3)
        for (i in 0..2) {
            this.values[i] = allValues.toLong()
        }
    }

    
    private fun set(values: FloatArray): vec3l {
        for (i in 0..2) {
            this.values[i] = values[i].toLong()
        }
        return this
    }

    
    private fun set(toCopy: vec3f): vec3l {
        return this.set(toCopy.values)
    }
    /* Length 3 From Vector 3 */

    constructor(values: LongArray) {
        // Unlike vec3l(values, false), this always copies, so later changes to the argument array
        // do not reach this vector.
        this.values = LongArray(3)
        this.set(values)
    }

    /**
     * Copy constructor: the new vector gets its own array, so mutating either vector afterwards
     * leaves the other unchanged.
     */
    constructor(toCopy: vec3l) : this() {
        this.set(toCopy.values)
    }

    /**
     * The Long scalar operators below use this constructor to wrap the scalar in a vector before
     * the element-wise call.
     */
    constructor(allValues: Long) {
        this.values = LongArray(3)
        for (i in 0..2) {
            this.values[i] = allValues.toLong()
        }
    }

    /**
     * Public copy-in of the first three entries. A longer array is accepted and its extra entries
     * are ignored. A shorter one throws partway through, leaving the earlier slots already
     * overwritten.
     */
    fun set(values: LongArray): vec3l {
        for (i in 0..2) {
            this.values[i] = values[i]
        }
        return this
    }

    /**
     * Returns this for chaining. Copying a vector from itself is harmless, since each slot is read
     * and written at the same index.
     */
    fun set(toCopy: vec3l): vec3l {
        return this.set(toCopy.values)
    }
    /* Length 3 From Vector 3 */

    constructor(values: IntArray) {
        // Int entries widen to Long exactly, so no truncation or clamping happens here.
        this.values = LongArray(3)
        this.set(values)
    }

    
    constructor(toCopy: vec3i) : this() {
        this.set(toCopy.values)
    }

    
    /**
     * The Int scalar operators also use this constructor; for example, v + 3 adds 3 to each slot
     * through vec3l(3).
     */
    constructor(allValues: Int) {
        this.values = LongArray(3)
        for (i in 0..2) {
            this.values[i] = allValues.toLong()
        }
    }

    
    private fun set(values: IntArray): vec3l {
        for (i in 0..2) {
            this.values[i] = values[i].toLong()
        }
        return this
    }

    
    private fun set(toCopy: vec3i): vec3l {
        return this.set(toCopy.values)
    }

    /* Operations for Length 3 */

    
    operator fun plus(other: vec3d): vec3d {
        // Adding a vec3d promotes the result to vec3d: each Long component is converted to Double
        // before the addition.
        return this.plus(other.values)
    }

    
    /**
     * Long + Double is evaluated in Double, so Long components above 2^53 in magnitude can round.
     * For example, (1,2,3) + [0.5,0.5,0.5] gives (1.5,2.5,3.5).
     */
    operator fun plus(values: DoubleArray): vec3d {
        val result = vec3d()
        for (i in 0..2) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    
    /**
     * Wraps the scalar in a vec3d and defers to the vector overload, so the result type is also
     * vec3d.
     */
    operator fun plus(scalar: Double): vec3d {
        return this.plus(vec3d(scalar))
    }

    
    operator fun minus(other: vec3d): vec3d {
        return this.minus(other.values)
    }

    
    operator fun minus(values: DoubleArray): vec3d {
        val result = vec3d()
        for (i in 0..2) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    
    operator fun minus(scalar: Double): vec3d {
        return this.minus(vec3d(scalar))
    }

    
    operator fun times(other: vec3d): vec3d {
        return this.times(other.values)
    }

    
    operator fun times(values: DoubleArray): vec3d {
        val result = vec3d()
        for (i in 0..2) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    
    operator fun times(scalar: Double): vec3d {
        return this.times(vec3d(scalar))
    }

    
    operator fun div(other: vec3d): vec3d {
        return this.div(other.values)
    }

    
    /**
     * Division is floating-point here, so dividing by 0.0 yields infinity or NaN instead of
     * throwing; for example, (1,0,-1) / [0.0,0.0,0.0] gives (Infinity, NaN, -Infinity).
     */
    operator fun div(values: DoubleArray): vec3d {
        val result = vec3d()
        for (i in 0..2) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    
    operator fun div(scalar: Double): vec3d {
        return this.div(vec3d(scalar))
    }

    
    /**
     * Multiplies element-wise into a temporary vec3d through times(DoubleArray), then sums its
     * three components in Double.
     */
    fun dot(other: vec3d): Double {
        val product = times(other.values)
        var sum = 0.0
        for (i in 0..2) {
            sum += product[i]
        }
        return sum
    }

    
    /**
     * Each own component is widened to Double before the comparison, and the result is a new
     * vec3d, leaving the receiver unmodified.
     */
    fun min(v: vec3d): vec3d {
        val result = vec3d()
        for (i in 0..2) {
            result[i] = min(this[i].toDouble(), v[i])
        }
        return result
    }

    
    fun max(v: vec3d): vec3d {
        val result = vec3d()
        for (i in 0..2) {
            result[i] = max(this[i].toDouble(), v[i])
        }
        return result
    }
    /* Operations for Length 3 */

    
    operator fun plus(other: vec3f): vec3f {
        return this.plus(other.values)
    }

    
    /**
     * Long + Float is evaluated in Float, which represents integers exactly only up to 2^24, so
     * large components lose precision in the vec3f result.
     */
    operator fun plus(values: FloatArray): vec3f {
        val result = vec3f()
        for (i in 0..2) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    
    operator fun plus(scalar: Float): vec3f {
        return this.plus(vec3f(scalar))
    }

    
    operator fun minus(other: vec3f): vec3f {
        return this.minus(other.values)
    }

    
    operator fun minus(values: FloatArray): vec3f {
        val result = vec3f()
        for (i in 0..2) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    
    operator fun minus(scalar: Float): vec3f {
        return this.minus(vec3f(scalar))
    }

    
    operator fun times(other: vec3f): vec3f {
        return this.times(other.values)
    }

    
    operator fun times(values: FloatArray): vec3f {
        val result = vec3f()
        for (i in 0..2) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    
    operator fun times(scalar: Float): vec3f {
        return this.times(vec3f(scalar))
    }

    
    operator fun div(other: vec3f): vec3f {
        return this.div(other.values)
    }

    
    /**
     * Float division: a zero divisor gives infinity or NaN rather than an exception.
     */
    operator fun div(values: FloatArray): vec3f {
        val result = vec3f()
        for (i in 0..2) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    
    operator fun div(scalar: Float): vec3f {
        return this.div(vec3f(scalar))
    }

    
    /**
     * Accumulates the three products in Float, so rounding can occur at each addition.
     */
    fun dot(other: vec3f): Float {
        val product = times(other.values)
        var sum = 0.0f
        for (i in 0..2) {
            sum += product[i]
        }
        return sum
    }

    
    /**
     * Compares after converting own components to Float, and returns a new vec3f.
     */
    fun min(v: vec3f): vec3f {
        val result = vec3f()
        for (i in 0..2) {
            result[i] = min(this[i].toFloat(), v[i])
        }
        return result
    }

    
    fun max(v: vec3f): vec3f {
        val result = vec3f()
        for (i in 0..2) {
            result[i] = max(this[i].toFloat(), v[i])
        }
        return result
    }
    /* Operations for Length 3 */

    
    operator fun plus(other: vec3l): vec3l {
        return this.plus(other.values)
    }

    
    /**
     * Long addition wraps silently on overflow; for example, Long.MAX_VALUE + 1 becomes
     * Long.MIN_VALUE.
     */
    operator fun plus(values: LongArray): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    
    /**
     * Broadcasts through vec3l(scalar: Long); for example, (1,2,3) + 10L gives (11,12,13).
     */
    operator fun plus(scalar: Long): vec3l {
        return this.plus(vec3l(scalar))
    }

    
    operator fun minus(other: vec3l): vec3l {
        return this.minus(other.values)
    }

    
    operator fun minus(values: LongArray): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    
    operator fun minus(scalar: Long): vec3l {
        return this.minus(vec3l(scalar))
    }

    
    operator fun times(other: vec3l): vec3l {
        return this.times(other.values)
    }

    
    /**
     * Computes a component-wise product, not a cross product. Overflow wraps as in the other Long
     * operators.
     */
    operator fun times(values: LongArray): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    
    operator fun times(scalar: Long): vec3l {
        return this.times(vec3l(scalar))
    }

    
    operator fun div(other: vec3l): vec3l {
        return this.div(other.values)
    }

    
    /**
     * Integer division truncates toward zero; for example, (7,-7,9) / [2,2,2] gives (3,-3,4). A
     * zero divisor throws ArithmeticException, so no result is returned.
     */
    operator fun div(values: LongArray): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    
    operator fun div(scalar: Long): vec3l {
        return this.div(vec3l(scalar))
    }

    
    /**
     * Sums the component-wise product; for example, (1,2,3)·(4,5,6) = 4 + 10 + 18 = 32. Both the
     * products and the sum wrap on Long overflow.
     */
    fun dot(other: vec3l): Long {
        val product = times(other.values)
        var sum = 0.toLong()
        for (i in 0..2) {
            sum += product[i]
        }
        return sum
    }

    
    /**
     * Component-wise minimum into a new vector; for example, (1,5,3) and (4,2,3) give (1,2,3).
     */
    fun min(v: vec3l): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result[i] = min(this[i], v[i])
        }
        return result
    }

    
    fun max(v: vec3l): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result[i] = max(this[i], v[i])
        }
        return result
    }
    /* Operations for Length 3 */

    
    operator fun plus(other: vec3i): vec3l {
        // Int operands keep a vec3l result: each Int is widened to Long before the Long
        // arithmetic.
        return this.plus(other.values)
    }

    
    operator fun plus(values: IntArray): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result.values[i] = this.values[i] + values[i]
        }
        return result
    }

    
    operator fun plus(scalar: Int): vec3l {
        return this.plus(vec3l(scalar))
    }

    
    operator fun minus(other: vec3i): vec3l {
        return this.minus(other.values)
    }

    
    operator fun minus(values: IntArray): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result.values[i] = this.values[i] - values[i]
        }
        return result
    }

    
    operator fun minus(scalar: Int): vec3l {
        return this.minus(vec3l(scalar))
    }

    
    operator fun times(other: vec3i): vec3l {
        return this.times(other.values)
    }

    
    operator fun times(values: IntArray): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result.values[i] = this.values[i] * values[i]
        }
        return result
    }

    
    operator fun times(scalar: Int): vec3l {
        return this.times(vec3l(scalar))
    }

    
    operator fun div(other: vec3i): vec3l {
        return this.div(other.values)
    }

    
    /**
     * Long divided by Int is integer division, so a zero in the divisor array throws
     * ArithmeticException.
     */
    operator fun div(values: IntArray): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result.values[i] = this.values[i] / values[i]
        }
        return result
    }

    
    operator fun div(scalar: Int): vec3l {
        // A zero scalar is broadcast by vec3l(0) and then throws in the array division.
        return this.div(vec3l(scalar))
    }

    
    /**
     * Returns Long even though the operand is a vec3i, because the products come from
     * times(IntArray) as a vec3l.
     */
    fun dot(other: vec3i): Long {
        val product = times(other.values)
        var sum = 0.toLong()
        for (i in 0..2) {
            sum += product[i]
        }
        return sum
    }

    
    fun min(v: vec3i): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            // Widens each vec3i component to Long for the comparison, so the minimum is exact.
            result[i] = min(this[i], v[i].toLong())
        }
        return result
    }

    
    fun max(v: vec3i): vec3l {
        val result = vec3l()
        for (i in 0..2) {
            result[i] = max(this[i], v[i].toLong())
        }
        return result
    }


    /* Constructors for Length 3 */

    constructor(x: Number, y: Number, z: Number) {
        // Creates a fresh array first, then the x, y and z setters write slots 0 to 2. Each Number
        // goes through toLong, so vec3l(1.7, 2, -3.2f) gives (1, 2, -3).
        this.values = LongArray(3)
        this.x = x.toLong()
        this.y = y.toLong()
        this.z = z.toLong()
    }

    /**
     * Takes the first two components from xy, appends z, and delegates to the Number constructor.
     */
    constructor(xy: vec2l, z: Long) : this(xy.x, xy.y, z)
    
    /**
     * Puts x first and takes the last two components from yz.
     */
    constructor(x: Long, yz: vec2l) : this(x, yz.x, yz.y)
    /* Length 2 Swizzles */
    
    val xx: vec2l
        get() {
            // Swizzle getters read the current x, y and z on every access. Each builds a new
            // vector whose components follow the letters in order, so writing to the result never
            // changes this vector.
            return vec2l(x, x)
        }
    
    val xy: vec2l
        get() {
            // For (1,2,3), xy is (1,2) and zx is (3,1).
            return vec2l(x, y)
        }
    
    val xz: vec2l
        get() {
            return vec2l(x, z)
        }
    
    val yx: vec2l
        get() {
            return vec2l(y, x)
        }
    
    val yy: vec2l
        get() {
            return vec2l(y, y)
        }
    
    val yz: vec2l
        get() {
            return vec2l(y, z)
        }
    
    val zx: vec2l
        get() {
            return vec2l(z, x)
        }
    
    val zy: vec2l
        get() {
            return vec2l(z, y)
        }
    
    val zz: vec2l
        get() {
            return vec2l(z, z)
        }

    /* Length 3 Swizzles */
    
    val xxx: vec3l
        get() {
            // Three-letter swizzles return a new vec3l. For (1,2,3), zyx reverses the order to
            // (3,2,1).
            return vec3l(x, x, x)
        }
    
    val xxy: vec3l
        get() {
            return vec3l(x, x, y)
        }
    
    val xxz: vec3l
        get() {
            return vec3l(x, x, z)
        }
    
    val xyx: vec3l
        get() {
            return vec3l(x, y, x)
        }
    
    val xyy: vec3l
        get() {
            return vec3l(x, y, y)
        }
    
    val xyz: vec3l
        get() {
            // Gives the same result as the copy constructor: the same components in a separate
            // array.
            return vec3l(x, y, z)
        }
    
    val xzx: vec3l
        get() {
            return vec3l(x, z, x)
        }
    
    val xzy: vec3l
        get() {
            return vec3l(x, z, y)
        }
    
    val xzz: vec3l
        get() {
            return vec3l(x, z, z)
        }
    
    val yxx: vec3l
        get() {
            return vec3l(y, x, x)
        }
    
    val yxy: vec3l
        get() {
            return vec3l(y, x, y)
        }
    
    val yxz: vec3l
        get() {
            return vec3l(y, x, z)
        }
    
    val yyx: vec3l
        get() {
            return vec3l(y, y, x)
        }
    
    val yyy: vec3l
        get() {
            return vec3l(y, y, y)
        }
    
    val yyz: vec3l
        get() {
            return vec3l(y, y, z)
        }
    
    val yzx: vec3l
        get() {
            return vec3l(y, z, x)
        }
    
    val yzy: vec3l
        get() {
            return vec3l(y, z, y)
        }
    
    val yzz: vec3l
        get() {
            return vec3l(y, z, z)
        }
    
    val zxx: vec3l
        get() {
            return vec3l(z, x, x)
        }
    
    val zxy: vec3l
        get() {
            return vec3l(z, x, y)
        }
    
    val zxz: vec3l
        get() {
            return vec3l(z, x, z)
        }
    
    val zyx: vec3l
        get() {
            return vec3l(z, y, x)
        }
    
    val zyy: vec3l
        get() {
            return vec3l(z, y, y)
        }
    
    val zyz: vec3l
        get() {
            return vec3l(z, y, z)
        }
    
    val zzx: vec3l
        get() {
            return vec3l(z, z, x)
        }
    
    val zzy: vec3l
        get() {
            return vec3l(z, z, y)
        }
    
    val zzz: vec3l
        get() {
            return vec3l(z, z, z)
        }

    /* Length 4 Swizzles */
    
    val xxxx: vec4l
        get() {
            // Four-letter swizzles repeat components to fill a vec4l; for example, (1,2,3).xxyz is
            // (1,1,2,3).
            return vec4l(x, x, x, x)
        }
    
    val xxxy: vec4l
        get() {
            return vec4l(x, x, x, y)
        }
    
    val xxxz: vec4l
        get() {
            return vec4l(x, x, x, z)
        }
    
    val xxyx: vec4l
        get() {
            return vec4l(x, x, y, x)
        }
    
    val xxyy: vec4l
        get() {
            return vec4l(x, x, y, y)
        }
    
    val xxyz: vec4l
        get() {
            return vec4l(x, x, y, z)
        }
    
    val xxzx: vec4l
        get() {
            return vec4l(x, x, z, x)
        }
    
    val xxzy: vec4l
        get() {
            return vec4l(x, x, z, y)
        }
    
    val xxzz: vec4l
        get() {
            return vec4l(x, x, z, z)
        }
    
    val xyxx: vec4l
        get() {
            return vec4l(x, y, x, x)
        }
    
    val xyxy: vec4l
        get() {
            return vec4l(x, y, x, y)
        }
    
    val xyxz: vec4l
        get() {
            return vec4l(x, y, x, z)
        }
    
    val xyyx: vec4l
        get() {
            return vec4l(x, y, y, x)
        }
    
    val xyyy: vec4l
        get() {
            return vec4l(x, y, y, y)
        }
    
    val xyyz: vec4l
        get() {
            return vec4l(x, y, y, z)
        }
    
    val xyzx: vec4l
        get() {
            // On (1,2,3) this gives (1,2,3,1), ending with the first component again.
            return vec4l(x, y, z, x)
        }
    
    val xyzy: vec4l
        get() {
            return vec4l(x, y, z, y)
        }
    
    val xyzz: vec4l
        get() {
            return vec4l(x, y, z, z)
        }
    
    val xzxx: vec4l
        get() {
            return vec4l(x, z, x, x)
        }
    
    val xzxy: vec4l
        get() {
            return vec4l(x, z, x, y)
        }
    
    val xzxz: vec4l
        get() {
            return vec4l(x, z, x, z)
        }
    
    val xzyx: vec4l
        get() {
            return vec4l(x, z, y, x)
        }
    
    val xzyy: vec4l
        get() {
            return vec4l(x, z, y, y)
        }
    
    val xzyz: vec4l
        get() {
            return vec4l(x, z, y, z)
        }
    
    val xzzx: vec4l
        get() {
            return vec4l(x, z, z, x)
        }
    
    val xzzy: vec4l
        get() {
            return vec4l(x, z, z, y)
        }
    
    val xzzz: vec4l
        get() {
            return vec4l(x, z, z, z)
        }
    
    val yxxx: vec4l
        get() {
            return vec4l(y, x, x, x)
        }
    
    val yxxy: vec4l
        get() {
            return vec4l(y, x, x, y)
        }
    
    val yxxz: vec4l
        get() {
            return vec4l(y, x, x, z)
        }
    
    val yxyx: vec4l
        get() {
            return vec4l(y, x, y, x)
        }
    
    val yxyy: vec4l
        get() {
            return vec4l(y, x, y, y)
        }
    
    val yxyz: vec4l
        get() {
            return vec4l(y, x, y, z)
        }
    
    val yxzx: vec4l
        get() {
            return vec4l(y, x, z, x)
        }
    
    val yxzy: vec4l
        get() {
            return vec4l(y, x, z, y)
        }
    
    val yxzz: vec4l
        get() {
            return vec4l(y, x, z, z)
        }
    
    val yyxx: vec4l
        get() {
            return vec4l(y, y, x, x)
        }
    
    val yyxy: vec4l
        get() {
            return vec4l(y, y, x, y)
        }
    
    val yyxz: vec4l
        get() {
            return vec4l(y, y, x, z)
        }
    
    val yyyx: vec4l
        get() {
            return vec4l(y, y, y, x)
        }
    
    val yyyy: vec4l
        get() {
            return vec4l(y, y, y, y)
        }
    
    val yyyz: vec4l
        get() {
            return vec4l(y, y, y, z)
        }
    
    val yyzx: vec4l
        get() {
            return vec4l(y, y, z, x)
        }
    
    val yyzy: vec4l
        get() {
            return vec4l(y, y, z, y)
        }
    
    val yyzz: vec4l
        get() {
            return vec4l(y, y, z, z)
        }
    
    val yzxx: vec4l
        get() {
            return vec4l(y, z, x, x)
        }
    
    val yzxy: vec4l
        get() {
            return vec4l(y, z, x, y)
        }
    
    val yzxz: vec4l
        get() {
            return vec4l(y, z, x, z)
        }
    
    val yzyx: vec4l
        get() {
            return vec4l(y, z, y, x)
        }
    
    val yzyy: vec4l
        get() {
            return vec4l(y, z, y, y)
        }
    
    val yzyz: vec4l
        get() {
            return vec4l(y, z, y, z)
        }
    
    val yzzx: vec4l
        get() {
            return vec4l(y, z, z, x)
        }
    
    val yzzy: vec4l
        get() {
            return vec4l(y, z, z, y)
        }
    
    val yzzz: vec4l
        get() {
            return vec4l(y, z, z, z)
        }
    
    val zxxx: vec4l
        get() {
            return vec4l(z, x, x, x)
        }
    
    val zxxy: vec4l
        get() {
            return vec4l(z, x, x, y)
        }
    
    val zxxz: vec4l
        get() {
            return vec4l(z, x, x, z)
        }
    
    val zxyx: vec4l
        get() {
            return vec4l(z, x, y, x)
        }
    
    val zxyy: vec4l
        get() {
            return vec4l(z, x, y, y)
        }
    
    val zxyz: vec4l
        get() {
            return vec4l(z, x, y, z)
        }
    
    val zxzx: vec4l
        get() {
            return vec4l(z, x, z, x)
        }
    
    val zxzy: vec4l
        get() {
            return vec4l(z, x, z, y)
        }
    
    val zxzz: vec4l
        get() {
            return vec4l(z, x, z, z)
        }
    
    val zyxx: vec4l
        get() {
            return vec4l(z, y, x, x)
        }
    
    val zyxy: vec4l
        get() {
            return vec4l(z, y, x, y)
        }
    
    val zyxz: vec4l
        get() {
            return vec4l(z, y, x, z)
        }
    
    val zyyx: vec4l
        get() {
            return vec4l(z, y, y, x)
        }
    
    val zyyy: vec4l
        get() {
            return vec4l(z, y, y, y)
        }
    
    val zyyz: vec4l
        get() {
            return vec4l(z, y, y, z)
        }
    
    val zyzx: vec4l
        get() {
            return vec4l(z, y, z, x)
        }
    
    val zyzy: vec4l
        get() {
            return vec4l(z, y, z, y)
        }
    
    val zyzz: vec4l
        get() {
            return vec4l(z, y, z, z)
        }
    
    val zzxx: vec4l
        get() {
            return vec4l(z, z, x, x)
        }
    
    val zzxy: vec4l
        get() {
            return vec4l(z, z, x, y)
        }
    
    val zzxz: vec4l
        get() {
            return vec4l(z, z, x, z)
        }
    
    val zzyx: vec4l
        get() {
            return vec4l(z, z, y, x)
        }
    
    val zzyy: vec4l
        get() {
            return vec4l(z, z, y, y)
        }
    
    val zzyz: vec4l
        get() {
            return vec4l(z, z, y, z)
        }
    
    val zzzx: vec4l
        get() {
            return vec4l(z, z, z, x)
        }
    
    val zzzy: vec4l
        get() {
            return vec4l(z, z, z, y)
        }
    
    val zzzz: vec4l
        get() {
            // All four slots take the current z; for example, (1,2,3) gives (3,3,3,3).
            return vec4l(z, z, z, z)
        }
}
