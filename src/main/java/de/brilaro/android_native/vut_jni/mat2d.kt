/*
 * Represents a 2x2 double matrix as a flat four-element DoubleArray and routes matrix-matrix
 * addition, subtraction and multiplication, matrix-vector multiplication and inversion to external
 * (native) functions. Scalar arithmetic, copying, comparison and formatting are done in Kotlin.
 * Operand matrices may hold double, float, long or int elements; float, long and int inputs are
 * converted to double when copied in. Non-assigning operators allocate a fresh result matrix and
 * let the native call fill it. The Assign, add, subtract and multiply variants overwrite
 * this.values and return this so calls can be chained.
 */
package de.brilaro.android_native.vut_jni

@Suppress("unused")
class mat2d {
    /**
     * In every call below, the first array is the one written. The non-assigning forms get a fresh
     * result array, then the left operand, then the right operand. The Assign forms get
     * this.values as both output and left operand.
     */
    private external fun mat2dplusmat2d(arr0: DoubleArray, arr1: DoubleArray, arr2: DoubleArray)
    private external fun mat2dplusmat2dAssign(arr1: DoubleArray, arr2: DoubleArray)
    private external fun mat2dplusmat2f(arr0: DoubleArray, arr1: DoubleArray, arr2: FloatArray)
    private external fun mat2dplusmat2fAssign(arr1: DoubleArray, arr2: FloatArray)
    private external fun mat2dplusmat2l(arr0: DoubleArray, arr1: DoubleArray, arr2: LongArray)
    private external fun mat2dplusmat2lAssign(arr1: DoubleArray, arr2: LongArray)
    private external fun mat2dplusmat2i(arr0: DoubleArray, arr1: DoubleArray, arr2: IntArray)
    private external fun mat2dplusmat2iAssign(arr1: DoubleArray, arr2: IntArray)
    private external fun mat2dminusmat2d(arr0: DoubleArray, arr1: DoubleArray, arr2: DoubleArray)
    private external fun mat2dminusmat2dAssign(arr1: DoubleArray, arr2: DoubleArray)
    private external fun mat2dminusmat2f(arr0: DoubleArray, arr1: DoubleArray, arr2: FloatArray)
    private external fun mat2dminusmat2fAssign(arr1: DoubleArray, arr2: FloatArray)
    private external fun mat2dminusmat2l(arr0: DoubleArray, arr1: DoubleArray, arr2: LongArray)
    private external fun mat2dminusmat2lAssign(arr1: DoubleArray, arr2: LongArray)
    private external fun mat2dminusmat2i(arr0: DoubleArray, arr1: DoubleArray, arr2: IntArray)
    private external fun mat2dminusmat2iAssign(arr1: DoubleArray, arr2: IntArray)
    private external fun mat2dtimesmat2d(arr0: DoubleArray, arr1: DoubleArray, arr2: DoubleArray)
    private external fun mat2dtimesmat2dAssign(arr1: DoubleArray, arr2: DoubleArray)
    private external fun mat2dtimesmat2f(arr0: DoubleArray, arr1: DoubleArray, arr2: FloatArray)
    private external fun mat2dtimesmat2fAssign(arr1: DoubleArray, arr2: FloatArray)
    private external fun mat2dtimesmat2l(arr0: DoubleArray, arr1: DoubleArray, arr2: LongArray)
    private external fun mat2dtimesmat2lAssign(arr1: DoubleArray, arr2: LongArray)
    private external fun mat2dtimesmat2i(arr0: DoubleArray, arr1: DoubleArray, arr2: IntArray)
    private external fun mat2dtimesmat2iAssign(arr1: DoubleArray, arr2: IntArray)

    /**
     * Here the result array comes from a new vec2d. The matrix and the vector are inputs only, so
     * neither is modified by the Kotlin side.
     */
    private external fun mat2dtimesvec2d(r: DoubleArray, m: DoubleArray, v: DoubleArray)
    private external fun mat2dtimesvec2f(r: DoubleArray, m: DoubleArray, v: FloatArray)
    private external fun mat2dtimesvec2l(r: DoubleArray, m: DoubleArray, v: LongArray)
    private external fun mat2dtimesvec2i(r: DoubleArray, m: DoubleArray, v: IntArray)

    /**
     * Unlike the other natives, this returns a newly produced array rather than writing into one,
     * and may return null. invert() passes that null on.
     */
    private external fun mat2dinvert(arr: DoubleArray): DoubleArray?

    lateinit var values: DoubleArray

    companion object {
        /**
         * Loader.init() runs once, during class initialization, before any constructor body
         * executes. Whatever it prepares is therefore in place before an external method can first
         * be called.
         */
        init {
            Loader.init()
        }
    }

    /**
     * Delegates to the vararg constructor with one value, so a default matrix has 1.0 on the
     * diagonal and 0.0 elsewhere, the identity.
     */
    constructor() : this(1.0)

    /**
     * With copy = true, the first four elements are copied into a new array; a shorter input
     * throws an index exception. With copy = false, the caller's array becomes the storage itself,
     * so later writes through either reference are visible to both.
     */
    constructor(values: DoubleArray, copy: Boolean = true) {
        if (copy) {
            this.values = DoubleArray(4)
            this.set(values)
        } else {
            this.values = values
        }
    }

    /**
     * Exactly one argument fills indices 0 and 3 (i * 2 + i for i = 0, 1) and leaves the
     * off-diagonal at 0.0: mat2d(5.0) gives 5,0,0,5. With any other count, the vararg array itself
     * becomes the storage with whatever length was passed.
     */
    constructor(vararg values: Double) {
        if (values.size == 1) {
            // a single value fills the diagonal
            this.values = DoubleArray(4)
            for (i in 0 until 2) {
                this.values[i * 2 + i] = values[0]
            }
        } else {
            this.values = values
        }

    }

    /**
     * Builds a fresh negated array, so the result never shares storage with this matrix.
     */
    operator fun unaryMinus(): mat2d {
        return mat2d(DoubleArray(4) { -this.values[it] }, copy = false)
    }

    /**
     * Returns a new matrix with copied values rather than this, so mutating the result leaves the
     * original unchanged.
     */
    operator fun unaryPlus(): mat2d {
        return mat2d(DoubleArray(4) { (this.values[it]) }, copy = false)
    }

    /**
     * Zeroes all four elements first so stale off-diagonal values are cleared, then sets indices 0
     * and 3 to 1.0. Returns this for chaining.
     */
    fun setIdentity(): mat2d {
        for (i in (0)..3) {
            this.values[i] = 0.0
        }
        for (i in 0 until 2) {
            this.values[i * 2 + i] = 1.0
        }
        return this
    }

    /**
     * Indexes the flat array directly; valid indices for a four-element matrix are 0..3, and
     * anything else throws from the array access.
     */
    operator fun get(index: Int): Double {
        return this.values[index]
    }

    operator fun set(index: Int, value: Double) {
        this.values[index] = value
    }

    /**
     * A comma separates every pair of elements, and a space is added only before index 2, which
     * splits the output into two pairs. The identity prints as mat2d(1.0,0.0, 0.0,1.0).
     */
    override fun toString(): String {
        val sb = StringBuilder("mat2d(")
        for (i in 0 until 4) {
            if (i > 0) {
                sb.append(',')
                if (i % 2 == 0) {
                    sb.append(' ')
                }
            }
            sb.append("" + values[i])
        }
        sb.append(")")
        return sb.toString()
    }

    /**
     * Only another mat2d can be equal; a mat2f with the same numbers is not. Comparison is element
     * by element over the whole arrays.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is mat2d) {
            this.values.contentEquals(other.values)
        } else {
            false
        }
    }

    /**
     * Derived from the same array contents that equals compares, so equal matrices always produce
     * equal hash codes.
     */
    override fun hashCode(): Int {
        return 2673 * values.contentHashCode()
    }

    /**
     * Copies exactly the first four arguments. Extra arguments are ignored, and fewer than four
     * throw an index exception partway through, leaving the earlier elements already overwritten.
     */
    fun setv(vararg other: Double) {
        for (i in 0 until 4) {
            this.values[i] = other[i]
        }
    }

    fun set(other: DoubleArray) {
        for (i in 0 until 4) {
            this.values[i] = other[i]
        }
    }

    fun set(other: mat2d) {
        set(other.values)
    }

    /**
     * Copy constructor: allocates its own four-element array, so the new matrix does not alias
     * other.values.
     */
    constructor(other: mat2d) {
        this.values = DoubleArray(4)
        this.set(other)
    }

    private fun setv(vararg other: Float) {
        for (i in 0 until 4) {
            this.values[i] = other[i].toDouble()
        }
    }

    /**
     * Each float is widened to double. The widened value is exact for the float but not for its
     * decimal literal: 0.1f becomes 0.10000000149011612.
     */
    private fun set(other: FloatArray) {
        for (i in 0 until 4) {
            this.values[i] = other[i].toDouble()
        }
    }

    private fun set(other: mat2f) {
        set(other.values)
    }

    constructor(other: mat2f) {
        this.values = DoubleArray(4)
        this.set(other)
    }

    constructor(other: FloatArray) {
        this.values = DoubleArray(4)
        this.set(other)
    }

    private fun setv(vararg other: Long) {
        for (i in 0 until 4) {
            this.values[i] = other[i].toDouble()
        }
    }

    /**
     * Longs above 2^53 in magnitude may round when converted, for example 2^53 + 1 becomes 2^53.
     */
    private fun set(other: LongArray) {
        for (i in 0 until 4) {
            this.values[i] = other[i].toDouble()
        }
    }

    private fun set(other: mat2l) {
        set(other.values)
    }

    constructor(other: mat2l) {
        this.values = DoubleArray(4)
        this.set(other)
    }

    constructor(other: LongArray) {
        this.values = DoubleArray(4)
        this.set(other)
    }

    private fun setv(vararg other: Int) {
        for (i in 0 until 4) {
            this.values[i] = other[i].toDouble()
        }
    }

    private fun set(other: IntArray) {
        for (i in 0 until 4) {
            this.values[i] = other[i].toDouble()
        }
    }

    private fun set(other: mat2i) {
        set(other.values)
    }

    constructor(other: mat2i) {
        this.values = DoubleArray(4)
        this.set(other)
    }

    constructor(other: IntArray) {
        this.values = DoubleArray(4)
        this.set(other)
    }

    /**
     * The result starts as the identity from mat2d(), then the native call writes into res.values.
     * Neither this nor other is modified.
     */
    operator fun plus(other: mat2d): mat2d {
        val res = mat2d()
        mat2dplusmat2d(res.values, this.values, other.values)
        return res
    }

    /**
     * Performs the same work as add. Because plusAssign is not marked operator, a += b does not
     * call it: on a var, Kotlin rewrites it to a = a + b, allocating a new matrix and rebinding
     * the variable.
     */
    fun plusAssign(other: mat2d): mat2d {
        mat2dplusmat2dAssign(this.values, other.values)
        return this
    }

    fun add(other: mat2d): mat2d {
        mat2dplusmat2dAssign(this.values, other.values)
        return this
    }

    /**
     * Adds the scalar to every element, off-diagonal included, rather than only to the diagonal.
     * The identity plus 2.0 gives 3,2,2,3.
     */
    operator fun plus(scalar: Double): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] + scalar
        }
        return res
    }

    operator fun minus(other: mat2d): mat2d {
        val res = mat2d()
        mat2dminusmat2d(res.values, this.values, other.values)
        return res
    }

    fun minusAssign(other: mat2d): mat2d {
        mat2dminusmat2dAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat2d): mat2d {
        mat2dminusmat2dAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Double): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] - scalar
        }
        return res
    }

    operator fun times(other: mat2d): mat2d {
        val res = mat2d()
        mat2dtimesmat2d(res.values, this.values, other.values)
        return res
    }

    fun timesAssign(other: mat2d): mat2d {
        mat2dtimesmat2dAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat2d): mat2d {
        mat2dtimesmat2dAssign(this.values, other.values)
        return this
    }

    /**
     * Scales every element of a copy; the receiver is untouched.
     */
    operator fun times(scalar: Double): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] * scalar
        }
        return res
    }

    operator fun plus(other: mat2f): mat2d {
        val res = mat2d()
        mat2dplusmat2f(res.values, this.values, other.values)
        return res
    }

    fun plusAssign(other: mat2f): mat2d {
        mat2dplusmat2fAssign(this.values, other.values)
        return this
    }

    fun add(other: mat2f): mat2d {
        mat2dplusmat2fAssign(this.values, other.values)
        return this
    }

    /**
     * The float scalar is widened to double before each addition, so 0.1f adds 0.10000000149011612
     * rather than 0.1.
     */
    operator fun plus(scalar: Float): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] + scalar
        }
        return res
    }

    operator fun minus(other: mat2f): mat2d {
        val res = mat2d()
        mat2dminusmat2f(res.values, this.values, other.values)
        return res
    }

    fun minusAssign(other: mat2f): mat2d {
        mat2dminusmat2fAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat2f): mat2d {
        mat2dminusmat2fAssign(this.values, other.values)
        return this
    }

    /**
     * Subtracts the widened scalar from all four elements of a copy, the same element-wise pattern
     * as the double version.
     */
    operator fun minus(scalar: Float): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] - scalar
        }
        return res
    }

    operator fun times(other: mat2f): mat2d {
        val res = mat2d()
        mat2dtimesmat2f(res.values, this.values, other.values)
        return res
    }

    fun timesAssign(other: mat2f): mat2d {
        mat2dtimesmat2fAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat2f): mat2d {
        mat2dtimesmat2fAssign(this.values, other.values)
        return this
    }

    operator fun times(scalar: Float): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] * scalar
        }
        return res
    }

    operator fun plus(other: mat2l): mat2d {
        val res = mat2d()
        mat2dplusmat2l(res.values, this.values, other.values)
        return res
    }

    fun plusAssign(other: mat2l): mat2d {
        mat2dplusmat2lAssign(this.values, other.values)
        return this
    }

    fun add(other: mat2l): mat2d {
        mat2dplusmat2lAssign(this.values, other.values)
        return this
    }

    operator fun plus(scalar: Long): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] + scalar
        }
        return res
    }

    operator fun minus(other: mat2l): mat2d {
        val res = mat2d()
        mat2dminusmat2l(res.values, this.values, other.values)
        return res
    }

    fun minusAssign(other: mat2l): mat2d {
        mat2dminusmat2lAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat2l): mat2d {
        mat2dminusmat2lAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Long): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] - scalar
        }
        return res
    }

    operator fun times(other: mat2l): mat2d {
        val res = mat2d()
        mat2dtimesmat2l(res.values, this.values, other.values)
        return res
    }

    fun timesAssign(other: mat2l): mat2d {
        mat2dtimesmat2lAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat2l): mat2d {
        mat2dtimesmat2lAssign(this.values, other.values)
        return this
    }

    /**
     * Each element of a copy is multiplied by the long converted to double, so very large longs
     * can lose precision before the multiplication.
     */
    operator fun times(scalar: Long): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] * scalar
        }
        return res
    }

    operator fun plus(other: mat2i): mat2d {
        val res = mat2d()
        mat2dplusmat2i(res.values, this.values, other.values)
        return res
    }

    fun plusAssign(other: mat2i): mat2d {
        mat2dplusmat2iAssign(this.values, other.values)
        return this
    }

    fun add(other: mat2i): mat2d {
        mat2dplusmat2iAssign(this.values, other.values)
        return this
    }

    operator fun plus(scalar: Int): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] + scalar
        }
        return res
    }

    operator fun minus(other: mat2i): mat2d {
        val res = mat2d()
        mat2dminusmat2i(res.values, this.values, other.values)
        return res
    }

    fun minusAssign(other: mat2i): mat2d {
        mat2dminusmat2iAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat2i): mat2d {
        mat2dminusmat2iAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Int): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] - scalar
        }
        return res
    }

    operator fun times(other: mat2i): mat2d {
        val res = mat2d()
        mat2dtimesmat2i(res.values, this.values, other.values)
        return res
    }

    fun timesAssign(other: mat2i): mat2d {
        mat2dtimesmat2iAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat2i): mat2d {
        mat2dtimesmat2iAssign(this.values, other.values)
        return this
    }

    operator fun times(scalar: Int): mat2d {
        val res = mat2d(this)
        for (i in res.values.indices) {
            res.values[i] = res.values[i] * scalar
        }
        return res
    }

    /**
     * Returns a new vec2d whose storage the native call fills from this matrix and v. The result
     * is a double vector whatever the element type of the input vector.
     */
    operator fun times(v: vec2d): vec2d {
        val res = vec2d()
        mat2dtimesvec2d(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec2f): vec2d {
        val res = vec2d()
        mat2dtimesvec2f(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec2l): vec2d {
        val res = vec2d()
        mat2dtimesvec2l(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec2i): vec2d {
        val res = vec2d()
        mat2dtimesvec2i(res.values, this.values, v.values)
        return res
    }

    /**
     * The array returned by the native call is adopted without copying, so the new matrix owns it
     * exclusively. When the native call returns null, null is returned instead of a matrix, and
     * this matrix is left as it was on the Kotlin side.
     */
    fun invert(): mat2d? {
        val res = mat2dinvert(this.values)
        return if (res != null) {
            mat2d(res, copy = false)
        } else {
            null
        }
    }

}
