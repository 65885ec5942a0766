/*
 * A 3x3 matrix of Long values kept as a flat nine-element array, with arithmetic against matrices
 * and vectors of other element types. Constructors fill that array by copying, converting, placing
 * a value on the diagonal, or adopting a caller's array. Matrix-by-matrix and matrix-by-vector
 * work goes to external functions that write into a fresh result array or into this matrix's own
 * array. Scalar operations are done in Kotlin on a converted copy. The companion initializer runs
 * Loader.init() when the class is first initialized, ahead of any external call.
 */
package de.brilaro.android_native.vut_jni

class mat3l {

    companion object {
        init {
            Loader.init()
        }
    }

    operator fun unaryMinus(): mat3l {
        // Builds a fresh array and hands it over with copy=false, so it is not copied a second
        // time. Long.MIN_VALUE negates to itself.
        return mat3l(LongArray(9) { -values[it] }, false)
    }

    operator fun unaryPlus(): mat3l {
        // Returns an independent copy, so changing it leaves this matrix alone.
        return mat3l(LongArray(9) { values[it] }, false)
    }

    /**
     * Writes 1 at flat indexes 0, 4 and 8 and 0 everywhere else. That is the diagonal whether the
     * array is read by rows or by columns. Returns this so calls can be chained.
     */
    fun setIdentity(): mat3l {
        values.fill(0x0)
        for (i in 0 until 3) {
            values[i * 3 + i] = 1
        }
        return this
    }

    /**
     * Every constructor assigns this, so it is always set once construction ends. With copy=false,
     * or with the vararg form of two or more values, it is the caller's own array, and changes
     * show through both ways.
     */
    lateinit var values: LongArray

    /**
     * Flat index 0..8; any other index throws ArrayIndexOutOfBoundsException.
     */
    operator fun get(index: Int): Long {
        return values[index]
    }

    operator fun set(index: Int, value: Long) {
        values[index] = value
    }

    private fun alloc() {
        values = LongArray(9)
    }

    /**
     * Delegates with 1L, so the no-argument form gives the identity matrix.
     */
    constructor() : this(1L)

    // A single value is placed on the diagonal; otherwise the given array is used as is.
    constructor(vararg values: Long) {
        // With one value v the result is v on the diagonal and 0 elsewhere. With two or more
        // values they are kept as given, and lengths other than nine are not checked: anything
        // shorter than nine makes later index-based methods throw.
        if (values.size == 1) {
            alloc()
            for (i in 0 until 3) {
                this.values[3 * i + i] = values[0]
            }
        } else {
            this.values = values
        }
    }

    /**
     * With copy=true only the first nine entries are read. A shorter array throws during set, and
     * extra entries are ignored.
     */
    constructor(values: LongArray, copy: Boolean = true) {
        if (copy) {
            alloc()
            set(values)
        } else {
            this.values = values
        }
    }

    /**
     * A comma separates entries and a space follows every third one, so the identity prints as
     * "mat3l(1,0,0, 0,1,0, 0,0,1)".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("mat3l(")
        for (i in 0 until 9) {
            if (i > 0) {
                sb.append(',')
                if (i % 3 == 0) {
                    sb.append(' ')
                }
            }
            sb.append("${values[i]}")
        }
        sb.append(")")
        return sb.toString()
    }

    /**
     * Equal only to another mat3l with the same elements in the same order; any other type or null
     * gives false.
     */
    override fun equals(other: Any?): Boolean {
        val o = other as? mat3l
        if (o != null) {
            return values.contentEquals(o.values)
        }
        return false
    }

    /**
     * Hashes the same contents that equals compares, so equal matrices get equal hashes.
     */
    override fun hashCode(): Int {
        return 2673 * values.contentHashCode()
    }

    /**
     * Float to Long truncates toward zero: 2.9f becomes 2, -2.9f becomes -2, NaN becomes 0, and
     * values beyond the Long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
     */
    private fun setv(vararg other: Float) {
        for (i in 0 until 9) {
            values[i] = other[i].toLong()
        }
    }

    private fun set(other: FloatArray) {
        for (i in 0 until 9) {
            values[i] = other[i].toLong()
        }
    }

    private fun set(other: mat3f) {
        set(other.values)
    }

    /**
     * Converts each Float element with the truncating rule above, so fractional parts are lost.
     */
    constructor(other: mat3f) {
        alloc()
        set(other)
    }

    constructor(other: FloatArray) {
        alloc()
        set(other)
    }

    /**
     * Double to Long follows the same rule: truncation toward zero, NaN to 0, out-of-range values
     * clamped.
     */
    private fun setv(vararg other: Double) {
        for (i in 0 until 9) {
            values[i] = other[i].toLong()
        }
    }

    private fun set(other: DoubleArray) {
        for (i in 0 until 9) {
            values[i] = other[i].toLong()
        }
    }

    private fun set(other: mat3d) {
        set(other.values)
    }

    /**
     * Converts each Double element by truncation; for example 1.75 becomes 1.
     */
    constructor(other: mat3d) {
        alloc()
        set(other)
    }

    constructor(other: DoubleArray) {
        alloc()
        set(other)
    }

    /**
     * Reads exactly nine arguments; fewer throw, and more are ignored.
     */
    fun setv(vararg other: Long) {
        for (i in 0 until 9) {
            values[i] = other[i]
        }
    }

    /**
     * Copies element by element into the existing array rather than replacing it, so any array
     * shared through copy=false sees the new values.
     */
    fun set(other: LongArray) {
        for (i in 0 until 9) {
            values[i] = other[i]
        }
    }

    fun set(other: mat3l) {
        set(other.values)
    }

    /**
     * A copy constructor: the new matrix gets its own array.
     */
    constructor(other: mat3l) {
        alloc()
        set(other)
    }

    /**
     * Int to Long widening is exact, so no value is lost.
     */
    private fun setv(vararg other: Int) {
        for (i in 0 until 9) {
            values[i] = other[i].toLong()
        }
    }

    private fun set(other: IntArray) {
        for (i in 0 until 9) {
            values[i] = other[i].toLong()
        }
    }

    private fun set(other: mat3i) {
        set(other.values)
    }

    constructor(other: mat3i) {
        alloc()
        set(other)
    }

    constructor(other: IntArray) {
        alloc()
        set(other)
    }

    /**
     * The result array is new, so it never aliases this matrix or the operand. The external
     * function writes into r.values.
     */
    operator fun plus(other: mat3d): de.brilaro.android_native.vut_jni.mat3d {
        val r = de.brilaro.android_native.vut_jni.mat3d()
        mat3lplusmat3d(r.values, values, other.values)
        return r
    }

    /**
     * Not marked operator, so it is reached only by name. The external call changes this.values in
     * place, and the method returns this for chaining; add is the same call under another name.
     */
    fun plusAssign(other: mat3d): mat3l {
        mat3lplusmat3dAssign(values, other.values)
        return this
    }

    fun add(other: mat3d): mat3l {
        mat3lplusmat3dAssign(values, other.values)
        return this
    }

    /**
     * Runs in Kotlin, not native code. It converts to a Double matrix and then adds the scalar to
     * all nine entries, off-diagonal included. The identity plus 2.5 gives 3.5 on the diagonal and
     * 2.5 elsewhere.
     */
    operator fun plus(scalar: Double): de.brilaro.android_native.vut_jni.mat3d {
        val m = de.brilaro.android_native.vut_jni.mat3d(this)
        for (i in 0 until m.values.size) {
            m.values[i] += scalar
        }
        return m
    }

    /**
     * Same pattern as plus: a fresh mat3d result is filled by the external call.
     */
    operator fun minus(other: mat3d): de.brilaro.android_native.vut_jni.mat3d {
        val r = de.brilaro.android_native.vut_jni.mat3d()
        mat3lminusmat3d(r.values, values, other.values)
        return r
    }

    /**
     * Changes this matrix in place; subtract below makes the same call.
     */
    fun minusAssign(other: mat3d): mat3l {
        mat3lminusmat3dAssign(values, other.values)
        return this
    }

    fun subtract(other: mat3d): mat3l {
        mat3lminusmat3dAssign(values, other.values)
        return this
    }

    /**
     * Subtracts the scalar from every entry, not only the diagonal, on a Double copy.
     */
    operator fun minus(scalar: Double): de.brilaro.android_native.vut_jni.mat3d {
        val m = de.brilaro.android_native.vut_jni.mat3d(this)
        for (i in 0 until m.values.size) {
            m.values[i] -= scalar
        }
        return m
    }

    /**
     * The product goes into a new mat3d, so this matrix and the operand stay unchanged.
     */
    operator fun times(other: mat3d): de.brilaro.android_native.vut_jni.mat3d {
        val r = de.brilaro.android_native.vut_jni.mat3d()
        mat3ltimesmat3d(r.values, values, other.values)
        return r
    }

    /**
     * The product is written back into this matrix's Long array, and this is returned.
     */
    fun timesAssign(other: mat3d): mat3l {
        mat3ltimesmat3dAssign(values, other.values)
        return this
    }

    fun multiply(other: mat3d): mat3l {
        mat3ltimesmat3dAssign(values, other.values)
        return this
    }

    /**
     * Scales all nine entries of a Double copy; this matrix is left unchanged.
     */
    operator fun times(scalar: Double): de.brilaro.android_native.vut_jni.mat3d {
        val m = de.brilaro.android_native.vut_jni.mat3d(this)
        for (i in 0 until m.values.size) {
            m.values[i] *= scalar
        }
        return m
    }

    /**
     * With a Float operand the result is a mat3f, filled by the external function.
     */
    operator fun plus(other: mat3f): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3lplusmat3f(r.values, values, other.values)
        return r
    }

    /**
     * In-place sum stored back into this Long array; add is the same call.
     */
    fun plusAssign(other: mat3f): mat3l {
        mat3lplusmat3fAssign(values, other.values)
        return this
    }

    fun add(other: mat3f): mat3l {
        mat3lplusmat3fAssign(values, other.values)
        return this
    }

    /**
     * Works on a Float copy of this matrix and adds the scalar to every entry.
     */
    operator fun plus(scalar: Float): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] += scalar
        }
        return m
    }

    /**
     * A fresh mat3f receives the difference.
     */
    operator fun minus(other: mat3f): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3lminusmat3f(r.values, values, other.values)
        return r
    }

    /**
     * In-place difference stored back into this Long array; subtract is the same call.
     */
    fun minusAssign(other: mat3f): mat3l {
        mat3lminusmat3fAssign(values, other.values)
        return this
    }

    fun subtract(other: mat3f): mat3l {
        mat3lminusmat3fAssign(values, other.values)
        return this
    }

    /**
     * Subtracts the scalar from every entry of a Float copy.
     */
    operator fun minus(scalar: Float): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] -= scalar
        }
        return m
    }

    /**
     * A fresh mat3f receives the product.
     */
    operator fun times(other: mat3f): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3ltimesmat3f(r.values, values, other.values)
        return r
    }

    /**
     * In-place product stored back into this Long array; multiply is the same call.
     */
    fun timesAssign(other: mat3f): mat3l {
        mat3ltimesmat3fAssign(values, other.values)
        return this
    }

    fun multiply(other: mat3f): mat3l {
        mat3ltimesmat3fAssign(values, other.values)
        return this
    }

    /**
     * Scales every entry of a Float copy.
     */
    operator fun times(scalar: Float): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] *= scalar
        }
        return m
    }

    /**
     * Two Long matrices also produce a mat3f here, with the external function writing into its
     * Float array.
     */
    operator fun plus(other: mat3l): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3lplusmat3l(r.values, values, other.values)
        return r
    }

    /**
     * The Long-by-Long in-place form stores the sum in this matrix's own array.
     */
    fun plusAssign(other: mat3l): mat3l {
        mat3lplusmat3lAssign(values, other.values)
        return this
    }

    fun add(other: mat3l): mat3l {
        mat3lplusmat3lAssign(values, other.values)
        return this
    }

    /**
     * Each Float entry gets the Long scalar added through Kotlin's mixed Float and Long
     * arithmetic, which yields a Float.
     */
    operator fun plus(scalar: Long): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] += scalar
        }
        return m
    }

    /**
     * The difference of two Long matrices is returned as a fresh mat3f.
     */
    operator fun minus(other: mat3l): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3lminusmat3l(r.values, values, other.values)
        return r
    }

    /**
     * In-place difference kept in this Long array; subtract is the same call.
     */
    fun minusAssign(other: mat3l): mat3l {
        mat3lminusmat3lAssign(values, other.values)
        return this
    }

    fun subtract(other: mat3l): mat3l {
        mat3lminusmat3lAssign(values, other.values)
        return this
    }

    /**
     * Subtracts the Long scalar from every entry of a Float copy.
     */
    operator fun minus(scalar: Long): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] -= scalar
        }
        return m
    }

    /**
     * The product of two Long matrices is returned as a fresh mat3f.
     */
    operator fun times(other: mat3l): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3ltimesmat3l(r.values, values, other.values)
        return r
    }

    /**
     * In-place product kept in this Long array; multiply is the same call.
     */
    fun timesAssign(other: mat3l): mat3l {
        mat3ltimesmat3lAssign(values, other.values)
        return this
    }

    fun multiply(other: mat3l): mat3l {
        mat3ltimesmat3lAssign(values, other.values)
        return this
    }

    /**
     * Multiplies every entry of a Float copy by the Long scalar.
     */
    operator fun times(scalar: Long): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] *= scalar
        }
        return m
    }

    /**
     * Int operands also produce a mat3f result.
     */
    operator fun plus(other: mat3i): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3lplusmat3i(r.values, values, other.values)
        return r
    }

    /**
     * In-place sum with an Int matrix, stored in this Long array; add is the same call.
     */
    fun plusAssign(other: mat3i): mat3l {
        mat3lplusmat3iAssign(values, other.values)
        return this
    }

    fun add(other: mat3i): mat3l {
        mat3lplusmat3iAssign(values, other.values)
        return this
    }

    /**
     * Adds the Int scalar to every entry of a Float copy.
     */
    operator fun plus(scalar: Int): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] += scalar
        }
        return m
    }

    /**
     * A fresh mat3f receives the difference with an Int matrix.
     */
    operator fun minus(other: mat3i): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3lminusmat3i(r.values, values, other.values)
        return r
    }

    /**
     * In-place difference kept in this Long array; subtract is the same call.
     */
    fun minusAssign(other: mat3i): mat3l {
        mat3lminusmat3iAssign(values, other.values)
        return this
    }

    fun subtract(other: mat3i): mat3l {
        mat3lminusmat3iAssign(values, other.values)
        return this
    }

    /**
     * Subtracts the Int scalar from every entry of a Float copy.
     */
    operator fun minus(scalar: Int): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] -= scalar
        }
        return m
    }

    /**
     * A fresh mat3f receives the product with an Int matrix.
     */
    operator fun times(other: mat3i): de.brilaro.android_native.vut_jni.mat3f {
        val r = de.brilaro.android_native.vut_jni.mat3f()
        mat3ltimesmat3i(r.values, values, other.values)
        return r
    }

    /**
     * In-place product kept in this Long array; multiply is the same call.
     */
    fun timesAssign(other: mat3i): mat3l {
        mat3ltimesmat3iAssign(values, other.values)
        return this
    }

    fun multiply(other: mat3i): mat3l {
        mat3ltimesmat3iAssign(values, other.values)
        return this
    }

    /**
     * Multiplies every entry of a Float copy by the Int scalar.
     */
    operator fun times(scalar: Int): de.brilaro.android_native.vut_jni.mat3f {
        val m = de.brilaro.android_native.vut_jni.mat3f(this)
        for (i in 0 until m.values.size) {
            m.values[i] *= scalar
        }
        return m
    }

    /**
     * The vector result has the operand's element type, and the external call fills a newly built
     * vec3d.
     */
    operator fun times(v: vec3d): de.brilaro.android_native.vut_jni.vec3d {
        val r = de.brilaro.android_native.vut_jni.vec3d()
        mat3ltimesvec3d(r.values, values, v.values)
        return r
    }

    operator fun times(v: vec3f): de.brilaro.android_native.vut_jni.vec3f {
        val r = de.brilaro.android_native.vut_jni.vec3f()
        mat3ltimesvec3f(r.values, values, v.values)
        return r
    }

    operator fun times(v: vec3l): de.brilaro.android_native.vut_jni.vec3l {
        val r = de.brilaro.android_native.vut_jni.vec3l()
        mat3ltimesvec3l(r.values, values, v.values)
        return r
    }

    /**
     * With an Int vector the result holds Long values in a vec3l.
     */
    operator fun times(v: vec3i): de.brilaro.android_native.vut_jni.vec3l {
        val r = de.brilaro.android_native.vut_jni.vec3l()
        mat3ltimesvec3i(r.values, values, v.values)
        return r
    }

    /**
     * A 3x3 matrix combined with a two-component vector gives a vec2d; the external function fixes
     * how the sizes are matched.
     */
    operator fun times(v: vec2d): de.brilaro.android_native.vut_jni.vec2d {
        val r = de.brilaro.android_native.vut_jni.vec2d()
        mat3ltimesvec2d(r.values, values, v.values)
        return r
    }

    operator fun times(v: vec2f): de.brilaro.android_native.vut_jni.vec2f {
        val r = de.brilaro.android_native.vut_jni.vec2f()
        mat3ltimesvec2f(r.values, values, v.values)
        return r
    }

    operator fun times(v: vec2l): de.brilaro.android_native.vut_jni.vec2l {
        val r = de.brilaro.android_native.vut_jni.vec2l()
        mat3ltimesvec2l(r.values, values, v.values)
        return r
    }

    /**
     * An Int two-component vector gives a vec2l result.
     */
    operator fun times(v: vec2i): de.brilaro.android_native.vut_jni.vec2l {
        val r = de.brilaro.android_native.vut_jni.vec2l()
        mat3ltimesvec2i(r.values, values, v.values)
        return r
    }

    /**
     * In these declarations r is the result the caller reads, m0 is this matrix, and m1 or v is
     * the operand. The Assign forms take no r, so the Kotlin callers depend on the result being
     * written into m0.
     */
    private external fun mat3lminusmat3d(r: DoubleArray, m0: LongArray, m1: DoubleArray)
    private external fun mat3lminusmat3dAssign(m0: LongArray, m1: DoubleArray)
    private external fun mat3lminusmat3f(r: FloatArray, m0: LongArray, m1: FloatArray)
    private external fun mat3lminusmat3fAssign(m0: LongArray, m1: FloatArray)
    private external fun mat3lminusmat3i(r: FloatArray, m0: LongArray, m1: IntArray)
    private external fun mat3lminusmat3iAssign(m0: LongArray, m1: IntArray)
    private external fun mat3lminusmat3l(r: FloatArray, m0: LongArray, m1: LongArray)
    private external fun mat3lminusmat3lAssign(m0: LongArray, m1: LongArray)
    private external fun mat3lplusmat3d(r: DoubleArray, m0: LongArray, m1: DoubleArray)
    private external fun mat3lplusmat3dAssign(m0: LongArray, m1: DoubleArray)
    private external fun mat3lplusmat3f(r: FloatArray, m0: LongArray, m1: FloatArray)
    private external fun mat3lplusmat3fAssign(m0: LongArray, m1: FloatArray)
    private external fun mat3lplusmat3i(r: FloatArray, m0: LongArray, m1: IntArray)
    private external fun mat3lplusmat3iAssign(m0: LongArray, m1: IntArray)
    private external fun mat3lplusmat3l(r: FloatArray, m0: LongArray, m1: LongArray)
    private external fun mat3lplusmat3lAssign(m0: LongArray, m1: LongArray)
    private external fun mat3ltimesmat3d(r: DoubleArray, m0: LongArray, m1: DoubleArray)
    private external fun mat3ltimesmat3dAssign(m0: LongArray, m1: DoubleArray)
    private external fun mat3ltimesmat3f(r: FloatArray, m0: LongArray, m1: FloatArray)
    private external fun mat3ltimesmat3fAssign(m0: LongArray, m1: FloatArray)
    private external fun mat3ltimesmat3i(r: FloatArray, m0: LongArray, m1: IntArray)
    private external fun mat3ltimesmat3iAssign(m0: LongArray, m1: IntArray)
    private external fun mat3ltimesmat3l(r: FloatArray, m0: LongArray, m1: LongArray)
    private external fun mat3ltimesmat3lAssign(m0: LongArray, m1: LongArray)
    private external fun mat3ltimesvec2d(r: DoubleArray, m: LongArray, v: DoubleArray)
    private external fun mat3ltimesvec2f(r: FloatArray, m: LongArray, v: FloatArray)
    private external fun mat3ltimesvec2i(r: LongArray, m: LongArray, v: IntArray)
    private external fun mat3ltimesvec2l(r: LongArray, m: LongArray, v: LongArray)
    private external fun mat3ltimesvec3d(r: DoubleArray, m: LongArray, v: DoubleArray)
    private external fun mat3ltimesvec3f(r: FloatArray, m: LongArray, v: FloatArray)
    private external fun mat3ltimesvec3i(r: LongArray, m: LongArray, v: IntArray)
    private external fun mat3ltimesvec3l(r: LongArray, m: LongArray, v: LongArray)
}
