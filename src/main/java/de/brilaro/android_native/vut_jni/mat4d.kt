/*
 * A 4×4 matrix of doubles kept as one flat 16-entry array, with constructors that fill it, wrap a
 * caller's array, or widen float, long and int matrices and arrays. Scalar plus, minus and times
 * run in Kotlin on a copy. Matrix-matrix and matrix-vector arithmetic and inversion are passed to
 * native functions as raw arrays. Binary operators give a new result object whose array is the
 * native output, while the Assign variants and add/subtract/multiply write into this.values and
 * return this for chaining.
 */
package de.brilaro.android_native.vut_jni

class mat4d {
    /**
     * Diagonal entries sit at index i*4+i. It is lateinit because each constructor either
     * allocates it or adopts a caller's array, and an adopted array stays shared with the caller.
     */
    lateinit var values: DoubleArray

    private fun alloc() {
        // Gives a zero-filled 16-entry array. Every copying constructor calls it first, because
        // set writes through this[i] and would fail on the uninitialized lateinit field.
        this.values = DoubleArray(16, { it -> 0.0 })
    }

    /// Creates an identity matrix
    constructor() {
        alloc()
        // Must follow alloc(): setIdentity writes into values and does not allocate it.
        this.setIdentity()
    }


    /// Wraps existing values, creates a copy if wanted
    constructor(values: DoubleArray, copy: Boolean = true) {
        // With copy=false the caller's array becomes this matrix's storage, so writes through
        // either are visible in both. Its size is not checked, and every 0..15 loop needs at least
        // 16 entries.
        if (copy) {
            alloc()
            this.set(values)
        } else {
            this.values = values
        }
    }


    /// Creates a diagonal matrix
    constructor(vararg values: Double) {
        // A single value fills only the diagonal: mat4d(2.0) puts 2.0 at indices 0, 5, 10 and 15
        // and leaves zeros elsewhere.
        if (values.size == 1) {
            alloc()
            for (i in 0..4 - 1) {
                this.values[i * 4 + i] = values[0]
            }
        } else {
            // Any other call must pass exactly 16 values, which become the storage directly.
            // Kotlin's assert is only checked when JVM assertions are enabled.
            assert(values.size == 16)
            this.values = values
        }
    }

    operator fun unaryMinus(): mat4d {
        // The negated values go into a fresh array, so wrapping it without a copy shares nothing
        // with this matrix.
        val vals = DoubleArray(16)
        for (i in 0..16 - 1) {
            vals[i] = -this.values[i]
        }
        return mat4d(vals, false)
    }

    /**
     * Returns an independent copy with the same values, so later changes to either matrix do not
     * affect the other.
     */
    operator fun unaryPlus(): mat4d {
        val vals = DoubleArray(16)
        for (i in 0..16 - 1) {
            vals[i] = +this.values[i]
        }
        return mat4d(vals, false)
    }

    /**
     * Zeroes all 16 entries, then writes 1.0 at indices 0, 5, 10 and 15. It mutates in place and
     * returns this for chaining.
     */
    fun setIdentity(): mat4d {
        for (i in 0..16 - 1) {
            this.values[i] = 0.0
        }
        for (i in 0..4 - 1) {
            this.values[i * 4 + i] = 1.0
        }
        return this
    }

    /**
     * The index is flat, 0..15, and only the array bounds are enforced.
     */
    operator fun get(index: Int): Double {
        return values[index]
    }

    operator fun set(index: Int, value: Double) {
        values[index] = value
    }


    /**
     * Groups of four are separated by ", " and entries within a group by ",", so identity prints
     * as "mat4d(1.0,0.0,0.0,0.0, 0.0,1.0,0.0,0.0, ...)".
     */
    override fun toString(): String {
        val sb = StringBuilder("mat4d(")
        for (i in 0..16 - 1) {
            if (i > 0) {
                sb.append(',')
                if (i % 4 == 0) {
                    sb.append(' ')
                }
            }
            sb.append("" + values[i])
        }
        sb.append(")")
        return sb.toString()
    }

    /**
     * Compares contents, not identity. On the JVM this uses Arrays.equals semantics for doubles,
     * so NaN equals NaN while 0.0 and -0.0 differ.
     */
    override fun equals(other: Any?): Boolean {
        val m = other as? mat4d ?: return false
        return this.values.contentEquals(m.values)
    }

    override fun hashCode(): Int {
        // Derived from the content hash, so matrices that are equal under equals also hash equal.
        return 2673 * this.values.contentHashCode()
    }

    /**
     * Copies the first 16 arguments. With fewer, it throws ArrayIndexOutOfBoundsException after
     * the earlier entries have already been overwritten, and extra arguments are ignored.
     */
    fun setv(vararg other: Double) {
        for (i in 0..16 - 1) {
            this[i] = other[i]
        }
    }

    /**
     * Copies entries 0..15. A shorter array fails partway with earlier entries already changed.
     */
    fun set(other: DoubleArray) {
        for (i in 0..16 - 1) {
            this[i] = other[i]
        }
    }

    /**
     * Copies values element by element, so this matrix keeps its own array afterwards.
     */
    fun set(other: mat4d) {
        set(other.values)
    }

    constructor(other: mat4d) {
        // Allocates first so the new matrix owns an independent array rather than sharing other's.
        alloc()
        this.set(other)
    }

    /**
     * Each float is widened to Double, which is exact.
     */
    private fun setv(vararg other: Float) {
        for (i in 0..16 - 1) {
            this[i] = other[i].toDouble()
        }
    }

    private fun set(other: FloatArray) {
        for (i in 0..16 - 1) {
            this[i] = other[i].toDouble()
        }
    }

    private fun set(other: mat4f) {
        set(other.values)
    }

    constructor(other: mat4f) {
        // The mat4f and FloatArray constructors allocate, then widen each entry through the
        // private setters.
        alloc()
        this.set(other)
    }

    constructor(other: FloatArray) {
        alloc()
        this.set(other)
    }

    /**
     * Long to Double can round above 2^53: 2^53+1 becomes 2^53.
     */
    private fun setv(vararg other: Long) {
        for (i in 0..16 - 1) {
            this[i] = other[i].toDouble()
        }
    }

    private fun set(other: LongArray) {
        for (i in 0..16 - 1) {
            this[i] = other[i].toDouble()
        }
    }

    private fun set(other: mat4l) {
        set(other.values)
    }

    constructor(other: mat4l) {
        alloc()
        this.set(other)
    }

    constructor(other: LongArray) {
        alloc()
        this.set(other)
    }

    /**
     * Every Int fits exactly in a Double, so these conversions are lossless.
     */
    private fun setv(vararg other: Int) {
        for (i in 0..16 - 1) {
            this[i] = other[i].toDouble()
        }
    }

    private fun set(other: IntArray) {
        for (i in 0..16 - 1) {
            this[i] = other[i].toDouble()
        }
    }

    private fun set(other: mat4i) {
        set(other.values)
    }

    constructor(other: mat4i) {
        alloc()
        this.set(other)
    }

    constructor(other: IntArray) {
        alloc()
        this.set(other)
    }

    operator fun plus(other: mat4d): mat4d {
        // The freshly allocated result (initially identity) is passed as the out array, and
        // this.values and other.values go to native code as operands a and b.
        val res = mat4d()
        mat4dplusmat4d(res.values, this.values, other.values)
        return res
    }

    /**
     * This lacks the operator modifier, so `m += x` on a var resolves to plus and rebinds m to a
     * new object, while a direct call mutates m in place.
     */
    fun plusAssign(other: mat4d): mat4d {
        mat4dplusmat4dAssign(this.values, other.values)
        return this
    }

    /**
     * Same effect as plusAssign: it mutates this.values and returns this.
     */
    fun add(other: mat4d): mat4d {
        mat4dplusmat4dAssign(this.values, other.values)
        return this
    }

    /**
     * The scalar is added to every entry, not only the diagonal: identity + 1.0 has 2.0 on the
     * diagonal and 1.0 elsewhere.
     */
    operator fun plus(scalar: Double): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] + scalar
        }
        return res
    }

    operator fun minus(other: mat4d): mat4d {
        // Operand order is this then other, so a - b passes a.values as a and b.values as b.
        val res = mat4d()
        mat4dminusmat4d(res.values, this.values, other.values)
        return res
    }

    fun minusAssign(other: mat4d): mat4d {
        mat4dminusmat4dAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat4d): mat4d {
        mat4dminusmat4dAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Double): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] - scalar
        }
        return res
    }

    /**
     * this.values is passed first and other.values second. Swapping them changes the result for
     * non-commuting matrices.
     */
    operator fun times(other: mat4d): mat4d {
        val res = mat4d()
        mat4dtimesmat4d(res.values, this.values, other.values)
        return res
    }

    fun timesAssign(other: mat4d): mat4d {
        // this.values is both an operand and the target array of the native call.
        mat4dtimesmat4dAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat4d): mat4d {
        mat4dtimesmat4dAssign(this.values, other.values)
        return this
    }

    /**
     * Scales every entry of a copy. The receiver is unchanged.
     */
    operator fun times(scalar: Double): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] * scalar
        }
        return res
    }

    /**
     * Mixed-type operations pass the float array unconverted to native code, and the result is
     * always a mat4d.
     */
    operator fun plus(other: mat4f): mat4d {
        val res = mat4d()
        mat4dplusmat4f(res.values, this.values, other.values)
        return res
    }

    fun plusAssign(other: mat4f): mat4d {
        mat4dplusmat4fAssign(this.values, other.values)
        return this
    }

    fun add(other: mat4f): mat4d {
        mat4dplusmat4fAssign(this.values, other.values)
        return this
    }

    /**
     * The Float scalar is promoted to Double in each addition.
     */
    operator fun plus(scalar: Float): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] + scalar
        }
        return res
    }

    operator fun minus(other: mat4f): mat4d {
        val res = mat4d()
        mat4dminusmat4f(res.values, this.values, other.values)
        return res
    }

    fun minusAssign(other: mat4f): mat4d {
        mat4dminusmat4fAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat4f): mat4d {
        mat4dminusmat4fAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Float): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] - scalar
        }
        return res
    }

    operator fun times(other: mat4f): mat4d {
        val res = mat4d()
        mat4dtimesmat4f(res.values, this.values, other.values)
        return res
    }

    fun timesAssign(other: mat4f): mat4d {
        mat4dtimesmat4fAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat4f): mat4d {
        mat4dtimesmat4fAssign(this.values, other.values)
        return this
    }

    operator fun times(scalar: Float): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] * scalar
        }
        return res
    }

    operator fun plus(other: mat4l): mat4d {
        val res = mat4d()
        mat4dplusmat4l(res.values, this.values, other.values)
        return res
    }

    fun plusAssign(other: mat4l): mat4d {
        mat4dplusmat4lAssign(this.values, other.values)
        return this
    }

    fun add(other: mat4l): mat4d {
        mat4dplusmat4lAssign(this.values, other.values)
        return this
    }

    /**
     * The Long scalar is converted to Double in each addition, so values above 2^53 can round.
     */
    operator fun plus(scalar: Long): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] + scalar
        }
        return res
    }

    operator fun minus(other: mat4l): mat4d {
        val res = mat4d()
        mat4dminusmat4l(res.values, this.values, other.values)
        return res
    }

    fun minusAssign(other: mat4l): mat4d {
        mat4dminusmat4lAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat4l): mat4d {
        mat4dminusmat4lAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Long): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] - scalar
        }
        return res
    }

    operator fun times(other: mat4l): mat4d {
        val res = mat4d()
        mat4dtimesmat4l(res.values, this.values, other.values)
        return res
    }

    fun timesAssign(other: mat4l): mat4d {
        mat4dtimesmat4lAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat4l): mat4d {
        mat4dtimesmat4lAssign(this.values, other.values)
        return this
    }

    operator fun times(scalar: Long): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] * scalar
        }
        return res
    }

    operator fun plus(other: mat4i): mat4d {
        val res = mat4d()
        mat4dplusmat4i(res.values, this.values, other.values)
        return res
    }

    fun plusAssign(other: mat4i): mat4d {
        mat4dplusmat4iAssign(this.values, other.values)
        return this
    }

    fun add(other: mat4i): mat4d {
        mat4dplusmat4iAssign(this.values, other.values)
        return this
    }

    /**
     * The Int scalar converts to Double exactly.
     */
    operator fun plus(scalar: Int): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] + scalar
        }
        return res
    }

    operator fun minus(other: mat4i): mat4d {
        val res = mat4d()
        mat4dminusmat4i(res.values, this.values, other.values)
        return res
    }

    fun minusAssign(other: mat4i): mat4d {
        mat4dminusmat4iAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat4i): mat4d {
        mat4dminusmat4iAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Int): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] - scalar
        }
        return res
    }

    operator fun times(other: mat4i): mat4d {
        val res = mat4d()
        mat4dtimesmat4i(res.values, this.values, other.values)
        return res
    }

    fun timesAssign(other: mat4i): mat4d {
        mat4dtimesmat4iAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat4i): mat4d {
        mat4dtimesmat4iAssign(this.values, other.values)
        return this
    }

    operator fun times(scalar: Int): mat4d {
        val res = mat4d(this)
        for (i in 0..res.values.size - 1) {
            res.values[i] = res.values[i] * scalar
        }
        return res
    }

    operator fun times(v: vec4d): vec4d {
        // A new vec4d is allocated and its array passed as the native output. The vector itself is
        // not modified.
        val res = vec4d()
        mat4dtimesvec4d(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec4f): vec4d {
        val res = vec4d()
        mat4dtimesvec4f(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec4l): vec4d {
        val res = vec4d()
        mat4dtimesvec4l(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec4i): vec4d {
        val res = vec4d()
        mat4dtimesvec4i(res.values, this.values, v.values)
        return res
    }

    /**
     * The three-component variants pair the 16-entry matrix with a three-entry vector and return a
     * vec3d.
     */
    operator fun times(v: vec3d): vec3d {
        val res = vec3d()
        mat4dtimesvec3d(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec3f): vec3d {
        val res = vec3d()
        mat4dtimesvec3f(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec3l): vec3d {
        val res = vec3d()
        mat4dtimesvec3l(res.values, this.values, v.values)
        return res
    }

    operator fun times(v: vec3i): vec3d {
        val res = vec3d()
        mat4dtimesvec3i(res.values, this.values, v.values)
        return res
    }


    /// if the matrix is not degenerate, returns the inverse matrix, else null
    fun invert(): mat4d? {
        // The native call returns null for a degenerate matrix. Otherwise its new array is wrapped
        // without a copy, and this matrix is left unchanged.
        val ret = mat4dinvert(this.values)
        if (ret != null) {
            return mat4d(ret, false)
        }
        return null
    }


    companion object {
        init {
            // Runs during class initialization, before any constructor body executes, so whatever
            // Loader.init sets up is in place before an instance calls an external function.
            Loader.init()
        }
    }

    /**
     * These functions take raw arrays: out, target and result arrays are written in place, and the
     * others are read as operands.
     */
    private external fun mat4dinvert(matrix: DoubleArray): DoubleArray?

    private external fun mat4dminusmat4d(out: DoubleArray, a: DoubleArray, b: DoubleArray)
    private external fun mat4dminusmat4dAssign(target: DoubleArray, other: DoubleArray)
    private external fun mat4dminusmat4f(out: DoubleArray, a: DoubleArray, b: FloatArray)
    private external fun mat4dminusmat4fAssign(target: DoubleArray, other: FloatArray)
    private external fun mat4dminusmat4l(out: DoubleArray, a: DoubleArray, b: LongArray)
    private external fun mat4dminusmat4lAssign(target: DoubleArray, other: LongArray)
    private external fun mat4dminusmat4i(out: DoubleArray, a: DoubleArray, b: IntArray)
    private external fun mat4dminusmat4iAssign(target: DoubleArray, other: IntArray)
    private external fun mat4dplusmat4d(out: DoubleArray, a: DoubleArray, b: DoubleArray)
    private external fun mat4dplusmat4dAssign(target: DoubleArray, other: DoubleArray)
    private external fun mat4dplusmat4f(out: DoubleArray, a: DoubleArray, b: FloatArray)
    private external fun mat4dplusmat4fAssign(target: DoubleArray, other: FloatArray)
    private external fun mat4dplusmat4l(out: DoubleArray, a: DoubleArray, b: LongArray)
    private external fun mat4dplusmat4lAssign(target: DoubleArray, other: LongArray)
    private external fun mat4dplusmat4i(out: DoubleArray, a: DoubleArray, b: IntArray)
    private external fun mat4dplusmat4iAssign(target: DoubleArray, other: IntArray)
    private external fun mat4dtimesmat4d(out: DoubleArray, a: DoubleArray, b: DoubleArray)
    private external fun mat4dtimesmat4dAssign(target: DoubleArray, other: DoubleArray)
    private external fun mat4dtimesmat4f(out: DoubleArray, a: DoubleArray, b: FloatArray)
    private external fun mat4dtimesmat4fAssign(target: DoubleArray, other: FloatArray)
    private external fun mat4dtimesmat4l(out: DoubleArray, a: DoubleArray, b: LongArray)
    private external fun mat4dtimesmat4lAssign(target: DoubleArray, other: LongArray)
    private external fun mat4dtimesmat4i(out: DoubleArray, a: DoubleArray, b: IntArray)
    private external fun mat4dtimesmat4iAssign(target: DoubleArray, other: IntArray)
    private external fun mat4dtimesvec4d(result: DoubleArray, matrix: DoubleArray, vector: DoubleArray)
    private external fun mat4dtimesvec4f(result: DoubleArray, matrix: DoubleArray, vector: FloatArray)
    private external fun mat4dtimesvec4l(result: DoubleArray, matrix: DoubleArray, vector: LongArray)
    private external fun mat4dtimesvec4i(result: DoubleArray, matrix: DoubleArray, vector: IntArray)
    private external fun mat4dtimesvec3d(result: DoubleArray, matrix: DoubleArray, vector: DoubleArray)
    private external fun mat4dtimesvec3f(result: DoubleArray, matrix: DoubleArray, vector: FloatArray)
    private external fun mat4dtimesvec3l(result: DoubleArray, matrix: DoubleArray, vector: LongArray)
    private external fun mat4dtimesvec3i(result: DoubleArray, matrix: DoubleArray, vector: IntArray)

}
