/*
 * Defines a mutable four-component float vector whose state is a single FloatArray, read by index
 * 0 to 3 by every accessor, operator and swizzle. Arithmetic operators and the array-taking
 * plus/minus/times/div work element by element into a freshly allocated result and leave the
 * receiver as it was. Int, long and float operands give a vec4f, while double operands widen the
 * result to a vec4d. In-place changes come through set, setf, the indexed set operator, the
 * component setters or direct access to values, and the copy=false constructor lets a caller's
 * array become that storage, so writes are shared. The same slots double as colour channels and as
 * a rectangle's left/top/right/bottom, which the rect helpers use for size, union, intersection
 * and containment.
 */
package de.brilaro.android_native.vut_jni

import java.util.Arrays
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * No length or value checks are made. The component accessors hard-code indices 0 to 3, so a
 * backing array shorter than four makes them throw ArrayIndexOutOfBoundsException. IEEE float
 * rules apply throughout, so dividing by zero yields Infinity or NaN instead of an exception.
 */
class vec4f() {
    /**
     * Public and reassignable, it starts as four zeros. Named components, swizzles and operators
     * all read it by index, so replacing the array redirects all of them, and any other holder of
     * the same array sees writes made through this vector.
     */
    var values: FloatArray = FloatArray(4)

    // when copy is false the given array is used directly as backing storage
    constructor(values: FloatArray, copy: Boolean) : this() {
        // The copying branch reads only indices 0..3, so a longer source is truncated and a
        // shorter one throws. The aliasing branch keeps whatever length it is given, which must be
        // at least four for the accessors to work.
        if (copy) {
            set(values)
        } else {
            this.values = values
        }
    }

    /**
     * The cross-type copy constructors go through the private set overloads and convert each
     * element to Float. Int or long magnitudes above 2^24 can round, e.g. 16777217 is stored as
     * 16777216f.
     */
    constructor(toCopy: vec4i) : this() {
        set(toCopy)
    }

    constructor(toCopy: vec4l) : this() {
        set(toCopy)
    }

    constructor(toCopy: vec4d) : this() {
        set(toCopy)
    }

    /**
     * The new vector gets its own array, so later writes to either vector stay separate.
     */
    constructor(toCopy: vec4f) : this() {
        set(toCopy)
    }

    /**
     * Broadcast constructors fill all four slots with one value converted to Float. They back the
     * scalar operators below, e.g. v * 2 builds vec4f(2) = (2,2,2,2) and multiplies element-wise.
     */
    constructor(allValues: Int) : this() {
        for (i in values.indices) {
            values[i] = allValues.toFloat()
        }
    }

    constructor(allValues: Long) : this() {
        for (i in values.indices) {
            values[i] = allValues.toFloat()
        }
    }

    constructor(allValues: Float) : this() {
        for (i in values.indices) {
            values[i] = allValues
        }
    }

    constructor(allValues: Double) : this() {
        for (i in values.indices) {
            values[i] = allValues.toFloat()
        }
    }

    /**
     * Mixed constructors splice the smaller vectors' components in the order written and delegate
     * to the four-Number constructor below.
     */
    constructor(x: Float,yzw: vec3f): this(x,yzw.x,yzw.y,yzw.z){}
    constructor(xyz: vec3f,w: Float): this(xyz.x,xyz.y,xyz.z,w){}

    constructor(xy: vec2f,zw: vec2f): this(xy.x,xy.y,zw.x,zw.y){}
    constructor(x: Float,yz: vec2f,w: Float): this(x, yz.x,yz.y,w){}
    constructor(xy: vec2f,z: Float,w: Float): this(xy.x,xy.y,z,w){}
    constructor(x: Float,y: Float,zw: vec2f): this(x, y,zw.x,zw.y){}

    /**
     * Each argument goes through Number.toFloat, so Int, Long and Double inputs are narrowed.
     * Float arguments are boxed on the way in, a cost the swizzle getters pay on every read.
     */
    constructor(x: Number, y: Number, z: Number, w: Number) : this() {
        this.x = x.toFloat()
        this.y = y.toFloat()
        this.z = z.toFloat()
        this.w = w.toFloat()
    }

    /**
     * The array constructors copy exactly indices 0..3 through set, so a source with fewer than
     * four elements throws and extra elements are ignored. Unlike the two-argument FloatArray
     * constructor, the one-argument form always copies.
     */
    constructor(values: IntArray) : this() {
        set(values)
    }

    constructor(values: LongArray) : this() {
        set(values)
    }

    constructor(values: FloatArray) : this() {
        set(values)
    }

    constructor(values: DoubleArray) : this() {
        set(values)
    }

    /**
     * The componentN operators allow destructuring, e.g. val (x, y, z, w) = v, and each one reads
     * the backing array directly.
     */
    operator fun component1(): Float {
        return values[0]
    }

    operator fun component2(): Float {
        return values[1]
    }

    operator fun component3(): Float {
        return values[2]
    }

    operator fun component4(): Float {
        return values[3]
    }

    /**
     * Every operator returns a new vector and leaves both operands unchanged. The right-hand
     * side's values array is passed to the array overloads, so their per-element type rules decide
     * the result: float, int and long operands stay in float, and double operands widen to vec4d.
     */
    operator fun plus(other:vec4f): vec4f{return plus(other.values)}
    operator fun minus(other:vec4f): vec4f{return minus(other.values)}
    operator fun times(other:vec4f): vec4f{return times(other.values)}
    operator fun div(other:vec4f): vec4f{return div(other.values)}
    /**
     * Multiplying by -1f turns a 0f component into -0f. Because equals compares bit patterns,
     * -vec4f(0) is not equal to vec4f(0).
     */
    operator fun unaryMinus(): vec4f{return times(-1f)}
    /**
     * Returns a copy and not this, because times always allocates.
     */
    operator fun unaryPlus(): vec4f{return times(1f)}
    operator fun plus(other:vec4i): vec4f{return plus(other.values)}
    operator fun minus(other:vec4i): vec4f{return minus(other.values)}
    operator fun times(other:vec4i): vec4f{return times(other.values)}
    operator fun div(other:vec4i): vec4f{return div(other.values)}
    operator fun plus(other:vec4l): vec4f{return plus(other.values)}
    operator fun minus(other:vec4l): vec4f{return minus(other.values)}
    operator fun times(other:vec4l): vec4f{return times(other.values)}
    operator fun div(other:vec4l): vec4f{return div(other.values)}
    operator fun plus(other:vec4d): vec4d{return plus(other.values)}
    operator fun minus(other:vec4d): vec4d{return minus(other.values)}
    operator fun times(other:vec4d): vec4d{return times(other.values)}
    operator fun div(other:vec4d): vec4d{return div(other.values)}
    /**
     * Scalar operators broadcast the scalar into a temporary vector and reuse the vector operator,
     * which costs one extra allocation per call. A Double scalar produces a vec4d.
     */
    operator fun plus(scalar:Float): vec4f{return plus(vec4f(scalar))}
    operator fun minus(scalar:Float): vec4f{return minus(vec4f(scalar))}
    operator fun times(scalar:Float): vec4f{return times(vec4f(scalar))}
    operator fun div(scalar:Float): vec4f{return div(vec4f(scalar))}
    operator fun plus(scalar:Int): vec4f{return plus(vec4f(scalar))}
    operator fun minus(scalar:Int): vec4f{return minus(vec4f(scalar))}
    operator fun times(scalar:Int): vec4f{return times(vec4f(scalar))}
    operator fun div(scalar:Int): vec4f{return div(vec4f(scalar))}
    operator fun plus(scalar:Long): vec4f{return plus(vec4f(scalar))}
    operator fun minus(scalar:Long): vec4f{return minus(vec4f(scalar))}
    operator fun times(scalar:Long): vec4f{return times(vec4f(scalar))}
    operator fun div(scalar:Long): vec4f{return div(vec4f(scalar))}
    operator fun plus(scalar:Double): vec4d{return plus(vec4d(scalar))}
    operator fun minus(scalar:Double): vec4d{return minus(vec4d(scalar))}
    operator fun times(scalar:Double): vec4d{return times(vec4d(scalar))}
    operator fun div(scalar:Double): vec4d{return div(vec4d(scalar))}

    /**
     * The array overloads loop over the result's four indices, so the argument must hold at least
     * four elements, and any beyond index 3 are ignored. The receiver's array is read at the same
     * indices.
     */
    fun plus(values: FloatArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] + values[i]
        }
        return out
    }

    fun minus(values: FloatArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] - values[i]
        }
        return out
    }

    fun times(values: FloatArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] * values[i]
        }
        return out
    }

    /**
     * A zero element gives Infinity, or NaN for 0/0, and nothing throws.
     */
    fun div(values: FloatArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] / values[i]
        }
        return out
    }

    /**
     * Float plus Int is evaluated in Float, so the int operand is converted first. Values beyond
     * 2^24 may round, e.g. 16777217 is taken as 16777216f.
     */
    fun plus(values: IntArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] + values[i]
        }
        return out
    }

    fun minus(values: IntArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] - values[i]
        }
        return out
    }

    fun times(values: IntArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] * values[i]
        }
        return out
    }

    /**
     * Float divided by Int is float division, so (1,1,1,1) divided by intArrayOf(2,2,2,2) gives
     * 0.5 in each slot, not 0.
     */
    fun div(values: IntArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] / values[i]
        }
        return out
    }

    /**
     * Long operands are converted to Float the same way and round the same way at large
     * magnitudes.
     */
    fun plus(values: LongArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] + values[i]
        }
        return out
    }

    fun minus(values: LongArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] - values[i]
        }
        return out
    }

    fun times(values: LongArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] * values[i]
        }
        return out
    }

    fun div(values: LongArray): vec4f {
        val out = vec4f()
        for (i in out.values.indices) {
            out.values[i] = this.values[i] / values[i]
        }
        return out
    }

    fun plus(values: DoubleArray): vec4d {
        val out = vec4d()
        for (i in out.values.indices) {
            out.values[i] = (this.values[i] + values[i]).toDouble()
        }
        return out
    }

    fun minus(values: DoubleArray): vec4d {
        val out = vec4d()
        for (i in out.values.indices) {
            out.values[i] = (this.values[i] - values[i]).toDouble()
        }
        return out
    }

    fun times(values: DoubleArray): vec4d {
        val out = vec4d()
        for (i in out.values.indices) {
            out.values[i] = (this.values[i] * values[i]).toDouble()
        }
        return out
    }

    fun div(values: DoubleArray): vec4d {
        val out = vec4d()
        for (i in out.values.indices) {
            out.values[i] = (this.values[i] / values[i]).toDouble()
        }
        return out
    }

    /**
     * Forms the element-wise product and sums it in index order 0..3, entirely in Float, e.g.
     * (1,2,3,4)·(2,0,1,1) = 2+0+3+4 = 9.
     */
    fun dot(other: vec4f): Float {
        val vec4f = times(other)
        var out = 0f
        for (i in 0..3) {
            out += vec4f[i]
        }
        return out
    }

    /**
     * Int and long components are converted to Float before multiplying, so the sum has only float
     * precision.
     */
    fun dot(other: vec4i): Float {
        val vec4f = times(other)
        var out = 0f
        for (i in 0..3) {
            out += vec4f[i]
        }
        return out
    }

    fun dot(other: vec4l): Float {
        val vec4f = times(other)
        var out = 0f
        for (i in 0..3) {
            out += vec4f[i]
        }
        return out
    }

    /**
     * The DoubleArray overload of times forms each product in Double, so only the receiver's own
     * components were ever float-rounded, and the sum is accumulated in Double.
     */
    fun dot(other: vec4d): Double {
        val vec4d = times(other.values)
        var out = 0.0
        for (i in 0..3) {
            out += vec4d[i]
        }
        return out
    }

    /**
     * Anything that is not a vec4f compares unequal, including null and other vector types holding
     * the same numbers. Arrays.equals compares floats by bit pattern, so NaN equals NaN while 0f
     * and -0f differ.
     */
    override fun equals(other: Any?): Boolean {
        val vec = other as? vec4f ?: return false
        return Arrays.equals(values, vec.values)
    }

    /**
     * The hash comes from the same array contents as equals, so equal vectors hash equally. The
     * multiplication wraps silently on Int overflow.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(values) * 236
    }

    /**
     * dot computes the squared length in Float, and only then is it widened, e.g. (3,4,0,0) gives
     * sqrt(25) = 5.0. Very large components can overflow the float sum to Infinity before the
     * widening.
     */
    fun length(): Double {
        return sqrt(dot(this).toDouble())
    }

    /**
     * This is the same computation as length, with the double square root narrowed back to Float.
     */
    fun lengthf(): Float {
        return sqrt(dot(this).toDouble()).toFloat()
    }

    /**
     * An index outside 0..3 throws from the array access; the index is not clamped.
     */
    operator fun get(index: Int): Float {
        return values[index]
    }

    /**
     * Writes the given numbers from index 0 onward and leaves the remaining slots untouched, so
     * setf(1, 2) changes only x and y. With more than four arguments, the first four are written
     * and the fifth throws. Returns this for chaining.
     */
    fun setf(vararg values: Number): vec4f {
        for (i in values.indices) {
            this.values[i] = values[i].toFloat()
        }
        return this
    }

    /**
     * Returns this so calls can chain, though the v[i] = value syntax discards the result.
     */
    operator fun set(index: Int, value: Float): vec4f {
        values[index] = value
        return this
    }

    /**
     * Produces the form vec4f(1.0,2.0,3.0,4.0), with no spaces and each float in its default
     * string form.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("vec4f(")
        for (i in 0..3) {
            if (i > 0) {
                sb.append(',')
            }
            sb.append("" + values[i])
        }
        sb.append(")")
        return sb.toString()
    }

    /**
     * Returns a new vector of absolute values, in which -0f becomes 0f and NaN stays NaN.
     */
    fun abs(): vec4f {
        val vec4f = vec4f()
        for (i in 0..3) {
            vec4f[i] = abs(this[i])
        }
        return vec4f
    }

    /**
     * Overwrites this vector's four slots in place and returns this. Only indices 0..3 of the
     * source are read, so the source must have at least four.
     */
    fun set(toCopy: vec4f): vec4f {
        return set(toCopy.values)
    }

    fun set(values: FloatArray): vec4f {
        for (i in 0..3) {
            this.values[i] = values[i]
        }
        return this
    }

    /**
     * These private conversions serve the cross-type constructors. Double to float rounds to the
     * nearest float, and magnitudes beyond the float range become Infinity.
     */
    private fun set(toCopy: vec4d): vec4f {
        return set(toCopy.values)
    }

    private fun set(values: DoubleArray): vec4f {
        for (i in 0..3) {
            this.values[i] = values[i].toFloat()
        }
        return this
    }

    private fun set(toCopy: vec4i): vec4f {
        return set(toCopy.values)
    }

    private fun set(values: IntArray): vec4f {
        for (i in 0..3) {
            this.values[i] = values[i].toFloat()
        }
        return this
    }

    private fun set(toCopy: vec4l): vec4f {
        return set(toCopy.values)
    }

    private fun set(values: LongArray): vec4f {
        for (i in 0..3) {
            this.values[i] = values[i].toFloat()
        }
        return this
    }

    /**
     * Each swizzle getter builds a fresh vector from the named components in the order given, e.g.
     * for (1,2,3,4) zx is (3,1). Writing to the result does not affect this vector.
     */
    val xx: vec2f get() = vec2f(x, x)
    val xy: vec2f get() = vec2f(x, y)
    val xz: vec2f get() = vec2f(x, z)
    val xw: vec2f get() = vec2f(x, w)
    val yx: vec2f get() = vec2f(y, x)
    val yy: vec2f get() = vec2f(y, y)
    val yz: vec2f get() = vec2f(y, z)
    val yw: vec2f get() = vec2f(y, w)
    val zx: vec2f get() = vec2f(z, x)
    val zy: vec2f get() = vec2f(z, y)
    val zz: vec2f get() = vec2f(z, z)
    val zw: vec2f get() = vec2f(z, w)
    val wx: vec2f get() = vec2f(w, x)
    val wy: vec2f get() = vec2f(w, y)
    val wz: vec2f get() = vec2f(w, z)
    val ww: vec2f get() = vec2f(w, w)

    /**
     * Three-component swizzles may repeat any component, e.g. for (1,2,3,4) wwx is (4,4,1).
     */
    val xxx: vec3f get() = vec3f(x, x,x)
    val xxy: vec3f get() = vec3f(x, x,y)
    val xxz: vec3f get() = vec3f(x, x,z)
    val xxw: vec3f get() = vec3f(x, x,w)
    val xyx: vec3f get() = vec3f(x, y,x)
    val xyy: vec3f get() = vec3f(x, y,y)
    val xyz: vec3f get() = vec3f(x, y,z)
    val xyw: vec3f get() = vec3f(x, y,w)
    val xzx: vec3f get() = vec3f(x, z,x)
    val xzy: vec3f get() = vec3f(x, z,y)
    val xzz: vec3f get() = vec3f(x, z,z)
    val xzw: vec3f get() = vec3f(x, z,w)
    val xwx: vec3f get() = vec3f(x, w,x)
    val xwy: vec3f get() = vec3f(x, w,y)
    val xwz: vec3f get() = vec3f(x, w,z)
    val xww: vec3f get() = vec3f(x, w,w)
    val yxx: vec3f get() = vec3f(y, x,x)
    val yxy: vec3f get() = vec3f(y, x,y)
    val yxz: vec3f get() = vec3f(y, x,z)
    val yxw: vec3f get() = vec3f(y, x,w)
    val yyx: vec3f get() = vec3f(y, y,x)
    val yyy: vec3f get() = vec3f(y, y,y)
    val yyz: vec3f get() = vec3f(y, y,z)
    val yyw: vec3f get() = vec3f(y, y,w)
    val yzx: vec3f get() = vec3f(y, z,x)
    val yzy: vec3f get() = vec3f(y, z,y)
    val yzz: vec3f get() = vec3f(y, z,z)
    val yzw: vec3f get() = vec3f(y, z,w)
    val ywx: vec3f get() = vec3f(y, w,x)
    val ywy: vec3f get() = vec3f(y, w,y)
    val ywz: vec3f get() = vec3f(y, w,z)
    val yww: vec3f get() = vec3f(y, w,w)
    val zxx: vec3f get() = vec3f(z, x,x)
    val zxy: vec3f get() = vec3f(z, x,y)
    val zxz: vec3f get() = vec3f(z, x,z)
    val zxw: vec3f get() = vec3f(z, x,w)
    val zyx: vec3f get() = vec3f(z, y,x)
    val zyy: vec3f get() = vec3f(z, y,y)
    val zyz: vec3f get() = vec3f(z, y,z)
    val zyw: vec3f get() = vec3f(z, y,w)
    val zzx: vec3f get() = vec3f(z, z,x)
    val zzy: vec3f get() = vec3f(z, z,y)
    val zzz: vec3f get() = vec3f(z, z,z)
    val zzw: vec3f get() = vec3f(z, z,w)
    val zwx: vec3f get() = vec3f(z, w,x)
    val zwy: vec3f get() = vec3f(z, w,y)
    val zwz: vec3f get() = vec3f(z, w,z)
    val zww: vec3f get() = vec3f(z, w,w)
    val wxx: vec3f get() = vec3f(w, x,x)
    val wxy: vec3f get() = vec3f(w, x,y)
    val wxz: vec3f get() = vec3f(w, x,z)
    val wxw: vec3f get() = vec3f(w, x,w)
    val wyx: vec3f get() = vec3f(w, y,x)
    val wyy: vec3f get() = vec3f(w, y,y)
    val wyz: vec3f get() = vec3f(w, y,z)
    val wyw: vec3f get() = vec3f(w, y,w)
    val wzx: vec3f get() = vec3f(w, z,x)
    val wzy: vec3f get() = vec3f(w, z,y)
    val wzz: vec3f get() = vec3f(w, z,z)
    val wzw: vec3f get() = vec3f(w, z,w)
    val wwx: vec3f get() = vec3f(w, w,x)
    val wwy: vec3f get() = vec3f(w, w,y)
    val wwz: vec3f get() = vec3f(w, w,z)
    val www: vec3f get() = vec3f(w, w,w)

    /**
     * Four-component swizzles return a new vec4f even for xyzw, so xyzw acts as a copy of this
     * vector.
     */
    val xxxx: vec4f get() = vec4f(x, x,x,x)
    val xxxy: vec4f get() = vec4f(x, x,x,y)
    val xxxz: vec4f get() = vec4f(x, x,x,z)
    val xxxw: vec4f get() = vec4f(x, x,x,w)
    val xxyx: vec4f get() = vec4f(x, x,y,x)
    val xxyy: vec4f get() = vec4f(x, x,y,y)
    val xxyz: vec4f get() = vec4f(x, x,y,z)
    val xxyw: vec4f get() = vec4f(x, x,y,w)
    val xxzx: vec4f get() = vec4f(x, x,z,x)
    val xxzy: vec4f get() = vec4f(x, x,z,y)
    val xxzz: vec4f get() = vec4f(x, x,z,z)
    val xxzw: vec4f get() = vec4f(x, x,z,w)
    val xxwx: vec4f get() = vec4f(x, x,w,x)
    val xxwy: vec4f get() = vec4f(x, x,w,y)
    val xxwz: vec4f get() = vec4f(x, x,w,z)
    val xxww: vec4f get() = vec4f(x, x,w,w)
    val xyxx: vec4f get() = vec4f(x, y,x,x)
    val xyxy: vec4f get() = vec4f(x, y,x,y)
    val xyxz: vec4f get() = vec4f(x, y,x,z)
    val xyxw: vec4f get() = vec4f(x, y,x,w)
    val xyyx: vec4f get() = vec4f(x, y,y,x)
    val xyyy: vec4f get() = vec4f(x, y,y,y)
    val xyyz: vec4f get() = vec4f(x, y,y,z)
    val xyyw: vec4f get() = vec4f(x, y,y,w)
    val xyzx: vec4f get() = vec4f(x, y,z,x)
    val xyzy: vec4f get() = vec4f(x, y,z,y)
    val xyzz: vec4f get() = vec4f(x, y,z,z)
    val xyzw: vec4f get() = vec4f(x, y,z,w)
    val xywx: vec4f get() = vec4f(x, y,w,x)
    val xywy: vec4f get() = vec4f(x, y,w,y)
    val xywz: vec4f get() = vec4f(x, y,w,z)
    val xyww: vec4f get() = vec4f(x, y,w,w)
    val xzxx: vec4f get() = vec4f(x, z,x,x)
    val xzxy: vec4f get() = vec4f(x, z,x,y)
    val xzxz: vec4f get() = vec4f(x, z,x,z)
    val xzxw: vec4f get() = vec4f(x, z,x,w)
    val xzyx: vec4f get() = vec4f(x, z,y,x)
    val xzyy: vec4f get() = vec4f(x, z,y,y)
    val xzyz: vec4f get() = vec4f(x, z,y,z)
    val xzyw: vec4f get() = vec4f(x, z,y,w)
    val xzzx: vec4f get() = vec4f(x, z,z,x)
    val xzzy: vec4f get() = vec4f(x, z,z,y)
    val xzzz: vec4f get() = vec4f(x, z,z,z)
    val xzzw: vec4f get() = vec4f(x, z,z,w)
    val xzwx: vec4f get() = vec4f(x, z,w,x)
    val xzwy: vec4f get() = vec4f(x, z,w,y)
    val xzwz: vec4f get() = vec4f(x, z,w,z)
    val xzww: vec4f get() = vec4f(x, z,w,w)
    val xwxx: vec4f get() = vec4f(x, w,x,x)
    val xwxy: vec4f get() = vec4f(x, w,x,y)
    val xwxz: vec4f get() = vec4f(x, w,x,z)
    val xwxw: vec4f get() = vec4f(x, w,x,w)
    val xwyx: vec4f get() = vec4f(x, w,y,x)
    val xwyy: vec4f get() = vec4f(x, w,y,y)
    val xwyz: vec4f get() = vec4f(x, w,y,z)
    val xwyw: vec4f get() = vec4f(x, w,y,w)
    val xwzx: vec4f get() = vec4f(x, w,z,x)
    val xwzy: vec4f get() = vec4f(x, w,z,y)
    val xwzz: vec4f get() = vec4f(x, w,z,z)
    val xwzw: vec4f get() = vec4f(x, w,z,w)
    val xwwx: vec4f get() = vec4f(x, w,w,x)
    val xwwy: vec4f get() = vec4f(x, w,w,y)
    val xwwz: vec4f get() = vec4f(x, w,w,z)
    val xwww: vec4f get() = vec4f(x, w,w,w)
    val yxxx: vec4f get() = vec4f(y, x,x,x)
    val yxxy: vec4f get() = vec4f(y, x,x,y)
    val yxxz: vec4f get() = vec4f(y, x,x,z)
    val yxxw: vec4f get() = vec4f(y, x,x,w)
    val yxyx: vec4f get() = vec4f(y, x,y,x)
    val yxyy: vec4f get() = vec4f(y, x,y,y)
    val yxyz: vec4f get() = vec4f(y, x,y,z)
    val yxyw: vec4f get() = vec4f(y, x,y,w)
    val yxzx: vec4f get() = vec4f(y, x,z,x)
    val yxzy: vec4f get() = vec4f(y, x,z,y)
    val yxzz: vec4f get() = vec4f(y, x,z,z)
    val yxzw: vec4f get() = vec4f(y, x,z,w)
    val yxwx: vec4f get() = vec4f(y, x,w,x)
    val yxwy: vec4f get() = vec4f(y, x,w,y)
    val yxwz: vec4f get() = vec4f(y, x,w,z)
    val yxww: vec4f get() = vec4f(y, x,w,w)
    val yyxx: vec4f get() = vec4f(y, y,x,x)
    val yyxy: vec4f get() = vec4f(y, y,x,y)
    val yyxz: vec4f get() = vec4f(y, y,x,z)
    val yyxw: vec4f get() = vec4f(y, y,x,w)
    val yyyx: vec4f get() = vec4f(y, y,y,x)
    val yyyy: vec4f get() = vec4f(y, y,y,y)
    val yyyz: vec4f get() = vec4f(y, y,y,z)
    val yyyw: vec4f get() = vec4f(y, y,y,w)
    val yyzx: vec4f get() = vec4f(y, y,z,x)
    val yyzy: vec4f get() = vec4f(y, y,z,y)
    val yyzz: vec4f get() = vec4f(y, y,z,z)
    val yyzw: vec4f get() = vec4f(y, y,z,w)
    val yywx: vec4f get() = vec4f(y, y,w,x)
    val yywy: vec4f get() = vec4f(y, y,w,y)
    val yywz: vec4f get() = vec4f(y, y,w,z)
    val yyww: vec4f get() = vec4f(y, y,w,w)
    val yzxx: vec4f get() = vec4f(y, z,x,x)
    val yzxy: vec4f get() = vec4f(y, z,x,y)
    val yzxz: vec4f get() = vec4f(y, z,x,z)
    val yzxw: vec4f get() = vec4f(y, z,x,w)
    val yzyx: vec4f get() = vec4f(y, z,y,x)
    val yzyy: vec4f get() = vec4f(y, z,y,y)
    val yzyz: vec4f get() = vec4f(y, z,y,z)
    val yzyw: vec4f get() = vec4f(y, z,y,w)
    val yzzx: vec4f get() = vec4f(y, z,z,x)
    val yzzy: vec4f get() = vec4f(y, z,z,y)
    val yzzz: vec4f get() = vec4f(y, z,z,z)
    val yzzw: vec4f get() = vec4f(y, z,z,w)
    val yzwx: vec4f get() = vec4f(y, z,w,x)
    val yzwy: vec4f get() = vec4f(y, z,w,y)
    val yzwz: vec4f get() = vec4f(y, z,w,z)
    val yzww: vec4f get() = vec4f(y, z,w,w)
    val ywxx: vec4f get() = vec4f(y, w,x,x)
    val ywxy: vec4f get() = vec4f(y, w,x,y)
    val ywxz: vec4f get() = vec4f(y, w,x,z)
    val ywxw: vec4f get() = vec4f(y, w,x,w)
    val ywyx: vec4f get() = vec4f(y, w,y,x)
    val ywyy: vec4f get() = vec4f(y, w,y,y)
    val ywyz: vec4f get() = vec4f(y, w,y,z)
    val ywyw: vec4f get() = vec4f(y, w,y,w)
    val ywzx: vec4f get() = vec4f(y, w,z,x)
    val ywzy: vec4f get() = vec4f(y, w,z,y)
    val ywzz: vec4f get() = vec4f(y, w,z,z)
    val ywzw: vec4f get() = vec4f(y, w,z,w)
    val ywwx: vec4f get() = vec4f(y, w,w,x)
    val ywwy: vec4f get() = vec4f(y, w,w,y)
    val ywwz: vec4f get() = vec4f(y, w,w,z)
    val ywww: vec4f get() = vec4f(y, w,w,w)
    val zxxx: vec4f get() = vec4f(z, x,x,x)
    val zxxy: vec4f get() = vec4f(z, x,x,y)
    val zxxz: vec4f get() = vec4f(z, x,x,z)
    val zxxw: vec4f get() = vec4f(z, x,x,w)
    val zxyx: vec4f get() = vec4f(z, x,y,x)
    val zxyy: vec4f get() = vec4f(z, x,y,y)
    val zxyz: vec4f get() = vec4f(z, x,y,z)
    val zxyw: vec4f get() = vec4f(z, x,y,w)
    val zxzx: vec4f get() = vec4f(z, x,z,x)
    val zxzy: vec4f get() = vec4f(z, x,z,y)
    val zxzz: vec4f get() = vec4f(z, x,z,z)
    val zxzw: vec4f get() = vec4f(z, x,z,w)
    val zxwx: vec4f get() = vec4f(z, x,w,x)
    val zxwy: vec4f get() = vec4f(z, x,w,y)
    val zxwz: vec4f get() = vec4f(z, x,w,z)
    val zxww: vec4f get() = vec4f(z, x,w,w)
    val zyxx: vec4f get() = vec4f(z, y,x,x)
    val zyxy: vec4f get() = vec4f(z, y,x,y)
    val zyxz: vec4f get() = vec4f(z, y,x,z)
    val zyxw: vec4f get() = vec4f(z, y,x,w)
    val zyyx: vec4f get() = vec4f(z, y,y,x)
    val zyyy: vec4f get() = vec4f(z, y,y,y)
    val zyyz: vec4f get() = vec4f(z, y,y,z)
    val zyyw: vec4f get() = vec4f(z, y,y,w)
    val zyzx: vec4f get() = vec4f(z, y,z,x)
    val zyzy: vec4f get() = vec4f(z, y,z,y)
    val zyzz: vec4f get() = vec4f(z, y,z,z)
    val zyzw: vec4f get() = vec4f(z, y,z,w)
    val zywx: vec4f get() = vec4f(z, y,w,x)
    val zywy: vec4f get() = vec4f(z, y,w,y)
    val zywz: vec4f get() = vec4f(z, y,w,z)
    val zyww: vec4f get() = vec4f(z, y,w,w)
    val zzxx: vec4f get() = vec4f(z, z,x,x)
    val zzxy: vec4f get() = vec4f(z, z,x,y)
    val zzxz: vec4f get() = vec4f(z, z,x,z)
    val zzxw: vec4f get() = vec4f(z, z,x,w)
    val zzyx: vec4f get() = vec4f(z, z,y,x)
    val zzyy: vec4f get() = vec4f(z, z,y,y)
    val zzyz: vec4f get() = vec4f(z, z,y,z)
    val zzyw: vec4f get() = vec4f(z, z,y,w)
    val zzzx: vec4f get() = vec4f(z, z,z,x)
    val zzzy: vec4f get() = vec4f(z, z,z,y)
    val zzzz: vec4f get() = vec4f(z, z,z,z)
    val zzzw: vec4f get() = vec4f(z, z,z,w)
    val zzwx: vec4f get() = vec4f(z, z,w,x)
    val zzwy: vec4f get() = vec4f(z, z,w,y)
    val zzwz: vec4f get() = vec4f(z, z,w,z)
    val zzww: vec4f get() = vec4f(z, z,w,w)
    val zwxx: vec4f get() = vec4f(z, w,x,x)
    val zwxy: vec4f get() = vec4f(z, w,x,y)
    val zwxz: vec4f get() = vec4f(z, w,x,z)
    val zwxw: vec4f get() = vec4f(z, w,x,w)
    val zwyx: vec4f get() = vec4f(z, w,y,x)
    val zwyy: vec4f get() = vec4f(z, w,y,y)
    val zwyz: vec4f get() = vec4f(z, w,y,z)
    val zwyw: vec4f get() = vec4f(z, w,y,w)
    val zwzx: vec4f get() = vec4f(z, w,z,x)
    val zwzy: vec4f get() = vec4f(z, w,z,y)
    val zwzz: vec4f get() = vec4f(z, w,z,z)
    val zwzw: vec4f get() = vec4f(z, w,z,w)
    val zwwx: vec4f get() = vec4f(z, w,w,x)
    val zwwy: vec4f get() = vec4f(z, w,w,y)
    val zwwz: vec4f get() = vec4f(z, w,w,z)
    val zwww: vec4f get() = vec4f(z, w,w,w)
    val wxxx: vec4f get() = vec4f(w, x,x,x)
    val wxxy: vec4f get() = vec4f(w, x,x,y)
    val wxxz: vec4f get() = vec4f(w, x,x,z)
    val wxxw: vec4f get() = vec4f(w, x,x,w)
    val wxyx: vec4f get() = vec4f(w, x,y,x)
    val wxyy: vec4f get() = vec4f(w, x,y,y)
    val wxyz: vec4f get() = vec4f(w, x,y,z)
    val wxyw: vec4f get() = vec4f(w, x,y,w)
    val wxzx: vec4f get() = vec4f(w, x,z,x)
    val wxzy: vec4f get() = vec4f(w, x,z,y)
    val wxzz: vec4f get() = vec4f(w, x,z,z)
    val wxzw: vec4f get() = vec4f(w, x,z,w)
    val wxwx: vec4f get() = vec4f(w, x,w,x)
    val wxwy: vec4f get() = vec4f(w, x,w,y)
    val wxwz: vec4f get() = vec4f(w, x,w,z)
    val wxww: vec4f get() = vec4f(w, x,w,w)
    val wyxx: vec4f get() = vec4f(w, y,x,x)
    val wyxy: vec4f get() = vec4f(w, y,x,y)
    val wyxz: vec4f get() = vec4f(w, y,x,z)
    val wyxw: vec4f get() = vec4f(w, y,x,w)
    val wyyx: vec4f get() = vec4f(w, y,y,x)
    val wyyy: vec4f get() = vec4f(w, y,y,y)
    val wyyz: vec4f get() = vec4f(w, y,y,z)
    val wyyw: vec4f get() = vec4f(w, y,y,w)
    val wyzx: vec4f get() = vec4f(w, y,z,x)
    val wyzy: vec4f get() = vec4f(w, y,z,y)
    val wyzz: vec4f get() = vec4f(w, y,z,z)
    val wyzw: vec4f get() = vec4f(w, y,z,w)
    val wywx: vec4f get() = vec4f(w, y,w,x)
    val wywy: vec4f get() = vec4f(w, y,w,y)
    val wywz: vec4f get() = vec4f(w, y,w,z)
    val wyww: vec4f get() = vec4f(w, y,w,w)
    val wzxx: vec4f get() = vec4f(w, z,x,x)
    val wzxy: vec4f get() = vec4f(w, z,x,y)
    val wzxz: vec4f get() = vec4f(w, z,x,z)
    val wzxw: vec4f get() = vec4f(w, z,x,w)
    val wzyx: vec4f get() = vec4f(w, z,y,x)
    val wzyy: vec4f get() = vec4f(w, z,y,y)
    val wzyz: vec4f get() = vec4f(w, z,y,z)
    val wzyw: vec4f get() = vec4f(w, z,y,w)
    val wzzx: vec4f get() = vec4f(w, z,z,x)
    val wzzy: vec4f get() = vec4f(w, z,z,y)
    val wzzz: vec4f get() = vec4f(w, z,z,z)
    val wzzw: vec4f get() = vec4f(w, z,z,w)
    val wzwx: vec4f get() = vec4f(w, z,w,x)
    val wzwy: vec4f get() = vec4f(w, z,w,y)
    val wzwz: vec4f get() = vec4f(w, z,w,z)
    val wzww: vec4f get() = vec4f(w, z,w,w)
    val wwxx: vec4f get() = vec4f(w, w,x,x)
    val wwxy: vec4f get() = vec4f(w, w,x,y)
    val wwxz: vec4f get() = vec4f(w, w,x,z)
    val wwxw: vec4f get() = vec4f(w, w,x,w)
    val wwyx: vec4f get() = vec4f(w, w,y,x)
    val wwyy: vec4f get() = vec4f(w, w,y,y)
    val wwyz: vec4f get() = vec4f(w, w,y,z)
    val wwyw: vec4f get() = vec4f(w, w,y,w)
    val wwzx: vec4f get() = vec4f(w, w,z,x)
    val wwzy: vec4f get() = vec4f(w, w,z,y)
    val wwzz: vec4f get() = vec4f(w, w,z,z)
    val wwzw: vec4f get() = vec4f(w, w,z,w)
    val wwwx: vec4f get() = vec4f(w, w,w,x)
    val wwwy: vec4f get() = vec4f(w, w,w,y)
    val wwwz: vec4f get() = vec4f(w, w,w,z)
    val wwww: vec4f get() = vec4f(w, w,w,w)

    /**
     * x, y, z and w are views onto slots 0 to 3 of values. r/g/b/a and left/top/right/bottom below
     * name the same slots, so setting r also changes x and left.
     */
    var x: Float
        get() = values[0]
        set(x) {
            values[0] = x
        }
    var y: Float
        get() = values[1]
        set(y) {
            values[1] = y
        }
    var z: Float
        get() = values[2]
        set(z) {
            values[2] = z
        }
    var w: Float
        get() = values[3]
        set(w) {
            values[3] = w
        }
    var r: Float
        get() = values[0]
        set(r) {
            values[0] = r
        }
    var g: Float
        get() = values[1]
        set(g) {
            values[1] = g
        }
    var b: Float
        get() = values[2]
        set(b) {
            values[2] = b
        }
    var a: Float
        get() = values[3]
        set(a) {
            values[3] = a
        }

    /**
     * In the rectangle view, left/top is the first corner (x, y) and right/bottom the second (z,
     * w). The getters go through x..w while the setters write the array directly, which reaches
     * the same slots.
     */
    var left: Float
        get() = x
        set(l) {
            values[0] = l
        }
    var top: Float
        get() = y
        set(t) {
            values[1] = t
        }
    var right: Float
        get() = z
        set(r) {
            values[2] = r
        }
    var bottom: Float
        get() = w
        set(r) {
            values[3] = r
        }

    /**
     * Edge order is not enforced, so an inverted rectangle gives a negative width, e.g.
     * (10,20,50,80) gives 40 and (50,20,10,80) gives -40.
     */
    fun rectWidth(): Float {
        return right - left
    }

    fun rectHeight(): Float {
        return bottom - top
    }

    /**
     * Computed as the corner difference zw - xy through vec2f arithmetic, without calling
     * rectWidth or rectHeight.
     */
    fun rectSize(): vec2f {
        return zw - xy
    }

    /**
     * Zero-size rectangles count as empty because the test uses <=, e.g. (5,5,5,9) is empty, and
     * so is a default all-zero vec4f.
     */
    fun rectEmpty(): Boolean {
        return right <= left || bottom <= top
    }

    /**
     * Halves the sum of the two corners using vec2f operators.
     */
    fun rectCenter(): vec2f {
        return (xy + zw) / 2f
    }

    /**
     * An empty side is dropped and a copy of the other returned, even when that other is also
     * empty. Only two non-empty rectangles go through minmax. Every path returns a new vector.
     */
    fun rectUnion(other: vec4f): vec4f {
        if (rectEmpty()) return vec4f(other)
        if (other.rectEmpty()) return vec4f(this)
        return minmax(other)
    }

    /**
     * amount gives per-edge growth: amount.xy is subtracted from the left/top corner and amount.zw
     * is added to the right/bottom corner through vec2f operators.
     */
    fun rectEnlarge(amount: vec4f): vec4f {
        return vec4f(xy - amount.xy, zw + amount.zw)
    }

    /**
     * This mirrors rectEnlarge. Shrinking past the opposite edge is not checked and can leave a
     * rectangle that rectEmpty reports as empty.
     */
    fun rectShrink(amount: vec4f): vec4f {
        return vec4f(xy + amount.xy, zw - amount.zw)
    }

    /**
     * When either rectangle is empty the result is the all-zero vector. Otherwise the maxmin
     * result is returned as is, so run rectEmpty on it to detect inputs that do not overlap.
     */
    fun rectIntersect(other: vec4f): vec4f {
        if (!rectEmpty() && !other.rectEmpty()) {
            return maxmin(other)
        }
        return vec4f()
    }

    /**
     * The test is half-open: the left and top edges are inside and the right and bottom edges are
     * outside, so (0,0,10,10) contains (0,0) but not (10,5). An empty rectangle contains no point.
     */
    fun rectContains(point: vec2f): Boolean {
        return (point.x >= left && point.x < right
                && point.y >= top && point.y < bottom)
    }

    /**
     * Both corners move by the same delta, so the size is kept.
     */
    fun rectMove(delta: vec2f): vec4f {
        return vec4f(xy + delta, zw + delta)
    }

    /**
     * Unlike the component-wise plus overloads, adding a vec2f moves the rectangle by adding delta
     * to both corners, just as rectMove does.
     */
    operator fun plus(delta: vec2f): vec4f {
        return vec4f(xy + delta, zw + delta)
    }

    /**
     * Combines vec2f.min of the left/top corners with vec2f.max of the right/bottom corners.
     * rectUnion relies on this pairing.
     */
    fun minmax(other: vec4f): vec4f {
        return vec4f(xy.min(other.xy), zw.max(other.zw))
    }

    /**
     * Uses the opposite pairing, max of the first corners and min of the second, and rectIntersect
     * relies on it.
     */
    fun maxmin(other: vec4f): vec4f {
        return vec4f(xy.max(other.xy), zw.min(other.zw))
    }

    /**
     * Builds a new vector and leaves this one unchanged. floor rounds toward negative infinity, so
     * -1.5 becomes -2.
     */
    fun floor(): vec4f {
        val out = vec4f()
        for (i in values.indices) {
            out[i] = floor(get(i))
        }
        return out
    }

    /**
     * ceil rounds toward positive infinity, so -1.5 becomes -1 and 1.2 becomes 2.
     */
    fun ceil(): vec4f {
        val out = vec4f()
        for (i in values.indices) {
            out[i] = ceil(get(i))
        }
        return out
    }

    /**
     * kotlin.math.round sends ties to the even neighbour, so 2.5 becomes 2 and 3.5 becomes 4.
     */
    fun round(): vec4f {
        val out = vec4f()
        for (i in values.indices) {
            out[i] = round(get(i))
        }
        return out
    }

    /**
     * The comparison runs in Double after widening this vector's components, and the result is a
     * vec4d. As with Math.min, a NaN on either side gives NaN.
     */
    fun min(v: vec4d): vec4d {
        val hi = vec4d()
        for (i in 0..3) {
            hi[i] = min(this[i].toDouble(), v[i])
        }
        return hi
    }

    fun max(v: vec4d): vec4d {
        val hi = vec4d()
        for (i in 0..3) {
            hi[i] = max(this[i].toDouble(), v[i])
        }
        return hi
    }

    /**
     * Takes the element-wise minimum into a new vector, e.g. (1,5,3,0) and (2,4,3,-1) give
     * (1,4,3,-1).
     */
    fun min(v: vec4f): vec4f {
        val hi = vec4f()
        for (i in 0..3) {
            hi[i] = min(this[i], v[i])
        }
        return hi
    }

    /**
     * Takes the element-wise maximum, e.g. (1,5,3,0) and (2,4,3,-1) give (2,5,3,0).
     */
    fun max(v: vec4f): vec4f {
        val hi = vec4f()
        for (i in 0..3) {
            hi[i] = max(this[i], v[i])
        }
        return hi
    }

    /**
     * Long components are converted to Float before comparing, so large values are compared after
     * rounding. The int overloads below do the same.
     */
    fun min(v: vec4l): vec4f {
        val hi = vec4f()
        for (i in 0..3) {
            hi[i] = min(this[i], v[i].toFloat())
        }
        return hi
    }

    fun max(v: vec4l): vec4f {
        val hi = vec4f()
        for (i in 0..3) {
            hi[i] = max(this[i], v[i].toFloat())
        }
        return hi
    }

    fun min(v: vec4i): vec4f {
        val hi = vec4f()
        for (i in 0..3) {
            hi[i] = min(this[i], v[i].toFloat())
        }
        return hi
    }

    fun max(v: vec4i): vec4f {
        val hi = vec4f()
        for (i in 0..3) {
            hi[i] = max(this[i], v[i].toFloat())
        }
        return hi
    }

    /**
     * Negative components give NaN, and -0f stays -0f.
     */
    fun sqrt(): vec4f {
        val vec4f = vec4f()
        for (i in values.indices) {
            vec4f[i] = sqrt(get(i))
        }
        return vec4f
    }

    /**
     * Arguments are in radians, e.g. sin of 0 is 0.
     */
    fun sin(): vec4f {
        val vec4f = vec4f()
        for (i in values.indices) {
            vec4f[i] = sin(get(i))
        }
        return vec4f
    }

    /**
     * cos of 0 is 1, and large arguments lose accuracy in float.
     */
    fun cos(): vec4f {
        val vec4f = vec4f()
        for (i in values.indices) {
            vec4f[i] = cos(get(i))
        }
        return vec4f
    }

    /**
     * Each power is computed in Double and narrowed back to Float, e.g. (2,9,4,-8) raised to
     * (3,0.5,0,1) gives (8,3,1,-8). A negative base with a fractional exponent gives NaN, and
     * results beyond the float range become Infinity.
     */
    fun pow(exp: vec4f): vec4f {
        val vec4f = vec4f()
        for (i in values.indices) {
            vec4f[i] = get(i).toDouble().pow(exp[i].toDouble()).toFloat()
        }
        return vec4f
    }
}
