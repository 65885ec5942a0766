/*
 * A 3x3 integer matrix kept as nine Ints in one flat array, with arithmetic against double, float,
 * long and int matrices and vectors. Matrix-with-matrix and matrix-with-vector operations allocate
 * the result object in Kotlin and pass its backing array, together with this matrix's array and
 * the operand's array, to external functions that fill it. The in-place variants hand this
 * matrix's own array to an external function to overwrite. Scalar operations instead convert the
 * matrix to the scalar's type and loop in Kotlin. The companion initializer calls Loader.init()
 * when the class is first initialized, ahead of any external call made by an instance.
 */
package de.brilaro.android_native.vut_jni

class mat3i {
    /**
     * The nine elements, with the diagonal at indices 0, 4 and 8. When the copying constructors
     * are bypassed (copy = false, or several vararg values), this is the caller's array itself, so
     * in-place changes here are visible to whoever else holds it.
     */
    lateinit var values: IntArray

    companion object {
        init {
            Loader.init()
        }
    }


    /**
     * Creates a zero-filled array. Constructors that copy must call this before set(), because
     * writing to the uninitialized lateinit field throws.
     */
    private fun alloc() {
        values = IntArray(9)
    }

    /**
     * Delegates to the vararg constructor with the single value 1, which yields the identity
     * matrix.
     */
    constructor() : this(1)

    /**
     * With copy = true, the first nine entries are copied: extra entries are ignored, and fewer
     * than nine throw an index error. With copy = false, the array is adopted as-is and its length
     * is not checked.
     */
    constructor(values: IntArray, copy: Boolean = true) {
        if (copy) {
            alloc()
            set(values)
        } else {
            this.values = values
        }
    }

    /**
     * A single value v gives a diagonal matrix, so mat3i(5) holds 5 at indices 0, 4 and 8 and zero
     * elsewhere. Any other count keeps the vararg array unchecked, so callers must pass exactly
     * nine values.
     */
    constructor(vararg values: Int) {
        if (values.size == 1) {
            // a single value fills the diagonal
            alloc()
            for (i in 0..2) {
                this.values[i * 3 + i] = values[0]
            }
        } else {
            this.values = values
        }
    }

    /**
     * Each element is negated with Int wrap-around, so Int.MIN_VALUE stays Int.MIN_VALUE. The
     * fresh array is wrapped without a second copy.
     */
    operator fun unaryMinus(): mat3i {
        val result = IntArray(9)
        for (i in 0..8) {
            result[i] = -values[i]
        }
        return mat3i(result, false)
    }

    /**
     * Returns an independent copy, so changes to the result never reach this matrix.
     */
    operator fun unaryPlus(): mat3i {
        val result = IntArray(9)
        for (i in 0..8) {
            result[i] = values[i]
        }
        return mat3i(result, false)
    }

    /**
     * Clears all nine entries and then writes 1 on the diagonal in place. It returns this so calls
     * can be chained.
     */
    public fun setIdentity(): mat3i {
        for (i in 0..8) {
            values[i] = 0
        }
        for (i in 0..2) {
            values[i * 3 + i] = 1
        }
        return this
    }

    /**
     * Flat indexing from 0 to 8. Any other index throws from the underlying array.
     */
    operator fun get(index: Int): Int {
        return values[index]
    }

    operator fun set(index: Int, value: Int) {
        this.values[index] = value
    }

    /**
     * A comma goes before every element after the first, and a space follows it at i = 3 and i =
     * 6. The identity therefore prints as mat3i(1,0,0, 0,1,0, 0,0,1).
     */
    override fun toString(): String {
        val builder: StringBuilder = StringBuilder("mat3i(")

        for (i in 0..8) {
            if (i > 0) {
                builder.append(',')
                if ((i % 3 == 0)) {
                    builder.append(' ')
                }

            }
            builder.append(values[i].toString())
        }
        return builder.append(")").toString()
    }

    /**
     * Equality compares element contents, not array identity, so two matrices built from different
     * arrays with the same numbers are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is mat3i) {
            return this.values.contentEquals(other.values)
        }
        return false
    }

    /**
     * Derived from the same contents as equals, so equal matrices always produce equal hashes.
     */
    override fun hashCode(): Int {
        return 2673 * values.contentHashCode()
    }

    /**
     * Float.toInt truncates toward zero and clamps to the Int range: 2.7f becomes 2, -2.7f becomes
     * -2, and NaN becomes 0. The argument needs at least nine values.
     */
    private fun setv(vararg other: Float) {
        for (i in 0..8) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: FloatArray) {
        for (i in 0..8) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: mat3f) {
        this.set(other.values)
    }

    /**
     * alloc() must come first, because set() writes into values element by element.
     */
    constructor(other: mat3f) {
        alloc()
        this.set(other)
    }

    constructor(other: FloatArray) {
        alloc()
        this.set(other)
    }


    /**
     * Same truncation and clamping as the Float version: 1e12 becomes Int.MAX_VALUE.
     */
    private fun setv(vararg other: Double) {
        for (i in 0..8) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: DoubleArray) {
        for (i in 0..8) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: mat3d) {
        this.set(other.values)
    }

    constructor(other: mat3d) {
        alloc()
        this.set(other)
    }

    constructor(other: DoubleArray) {
        alloc()
        this.set(other)
    }


    /**
     * Long.toInt keeps only the low 32 bits, so 4294967297L becomes 1 and 2147483648L becomes
     * Int.MIN_VALUE.
     */
    private fun setv(vararg other: Long) {
        for (i in 0..8) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: LongArray) {
        for (i in 0..8) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: mat3l) {
        this.set(other.values)
    }

    constructor(other: mat3l) {
        alloc()
        this.set(other)
    }

    constructor(other: LongArray) {
        alloc()
        this.set(other)
    }


    /**
     * Copies exactly nine values into the existing array. Fewer than nine throws partway through,
     * leaving the earlier entries already overwritten.
     */
    fun setv(vararg other: Int) {
        for (i in 0..8) {
            values[i] = other[i]
        }
    }

    fun set(other: IntArray) {
        for (i in 0..8) {
            values[i] = other[i]
        }
    }

    /**
     * Copies contents rather than sharing the array. Passing this matrix to itself leaves it
     * unchanged.
     */
    fun set(other: mat3i) {
        this.set(other.values)
    }

    /**
     * Produces a matrix with its own array, independent of other.
     */
    constructor(other: mat3i) {
        alloc()
        this.set(other)
    }


    /**
     * The result takes the wider mat3d type. The external function receives the fresh result array
     * and fills it from both operands.
     */
    operator fun plus(other: mat3d): mat3d {
        val result = mat3d()
        mat3iplusmat3d(result.values, this.values, other.values)
        return result
    }

    /**
     * Not marked operator, so += does not resolve to it and it must be called by name. It
     * overwrites this matrix's Int array through the external function and returns this. add is an
     * identical alias.
     */
    fun plusAssign(other: mat3d): mat3i {
        mat3iplusmat3dAssign(this.values, other.values)
        return this
    }

    fun add(other: mat3d): mat3i {
        mat3iplusmat3dAssign(this.values, other.values)
        return this
    }

    /**
     * Converts to mat3d first, so the addition happens in double. For example, the identity plus
     * 0.5 gives 1.5 on the diagonal and 0.5 elsewhere.
     */
    operator fun plus(scalar: Double): mat3d {
        val result = mat3d(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] += scalar
        }
        return result
    }


    operator fun minus(other: mat3d): mat3d {
        val result = mat3d()
        mat3iminusmat3d(result.values, this.values, other.values)
        return result
    }

    /**
     * Overwrites this matrix in place through the external function and returns this. subtract is
     * an identical alias.
     */
    fun minusAssign(other: mat3d): mat3i {
        mat3iminusmat3dAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat3d): mat3i {
        mat3iminusmat3dAssign(this.values, other.values)
        return this
    }

    /**
     * The subtraction happens in double on a converted copy, so this matrix is left untouched.
     */
    operator fun minus(scalar: Double): mat3d {
        val result = mat3d(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] -= scalar
        }
        return result
    }


    /**
     * Both operand arrays go unchanged to the external function, which writes into the new mat3d's
     * array.
     */
    operator fun times(other: mat3d): mat3d {
        val result = mat3d()
        mat3itimesmat3d(result.values, this.values, other.values)
        return result
    }

    /**
     * In-place counterpart that overwrites this matrix's array and returns this. multiply is an
     * identical alias.
     */
    fun timesAssign(other: mat3d): mat3i {
        mat3itimesmat3dAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat3d): mat3i {
        mat3itimesmat3dAssign(this.values, other.values)
        return this
    }

    /**
     * Every element is scaled in double on a converted copy: scaling by 0.5 turns 3 into 1.5
     * instead of truncating it.
     */
    operator fun times(scalar: Double): mat3d {
        val result = mat3d(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] *= scalar
        }
        return result
    }


    /**
     * Same pattern as the mat3d overloads, but the result is a mat3f and the external function
     * works on float arrays.
     */
    operator fun plus(other: mat3f): mat3f {
        val result = mat3f()
        mat3iplusmat3f(result.values, this.values, other.values)
        return result
    }

    fun plusAssign(other: mat3f): mat3i {
        mat3iplusmat3fAssign(this.values, other.values)
        return this
    }

    fun add(other: mat3f): mat3i {
        mat3iplusmat3fAssign(this.values, other.values)
        return this
    }

    /**
     * The arithmetic happens in float, so element values beyond 2^24 can lose precision in the
     * result.
     */
    operator fun plus(scalar: Float): mat3f {
        val result = mat3f(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] += scalar
        }
        return result
    }


    operator fun minus(other: mat3f): mat3f {
        val result = mat3f()
        mat3iminusmat3f(result.values, this.values, other.values)
        return result
    }

    fun minusAssign(other: mat3f): mat3i {
        mat3iminusmat3fAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat3f): mat3i {
        mat3iminusmat3fAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Float): mat3f {
        val result = mat3f(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] -= scalar
        }
        return result
    }


    operator fun times(other: mat3f): mat3f {
        val result = mat3f()
        mat3itimesmat3f(result.values, this.values, other.values)
        return result
    }

    fun timesAssign(other: mat3f): mat3i {
        mat3itimesmat3fAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat3f): mat3i {
        mat3itimesmat3fAssign(this.values, other.values)
        return this
    }

    operator fun times(scalar: Float): mat3f {
        val result = mat3f(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] *= scalar
        }
        return result
    }


    /**
     * Same pattern with long arrays, so the result is a mat3l.
     */
    operator fun plus(other: mat3l): mat3l {
        val result = mat3l()
        mat3iplusmat3l(result.values, this.values, other.values)
        return result
    }

    fun plusAssign(other: mat3l): mat3i {
        mat3iplusmat3lAssign(this.values, other.values)
        return this
    }

    fun add(other: mat3l): mat3i {
        mat3iplusmat3lAssign(this.values, other.values)
        return this
    }

    /**
     * Adding in Long avoids Int overflow: Int.MAX_VALUE plus 1L gives 2147483648 in the result.
     */
    operator fun plus(scalar: Long): mat3l {
        val result = mat3l(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] += scalar
        }
        return result
    }


    operator fun minus(other: mat3l): mat3l {
        val result = mat3l()
        mat3iminusmat3l(result.values, this.values, other.values)
        return result
    }

    fun minusAssign(other: mat3l): mat3i {
        mat3iminusmat3lAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat3l): mat3i {
        mat3iminusmat3lAssign(this.values, other.values)
        return this
    }

    operator fun minus(scalar: Long): mat3l {
        val result = mat3l(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] -= scalar
        }
        return result
    }


    operator fun times(other: mat3l): mat3l {
        val result = mat3l()
        mat3itimesmat3l(result.values, this.values, other.values)
        return result
    }

    fun timesAssign(other: mat3l): mat3i {
        mat3itimesmat3lAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat3l): mat3i {
        mat3itimesmat3lAssign(this.values, other.values)
        return this
    }

    /**
     * Scaling in Long keeps the full products, for example 100000 times 100000L gives 10000000000.
     */
    operator fun times(scalar: Long): mat3l {
        val result = mat3l(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] *= scalar
        }
        return result
    }


    /**
     * Both operands are int, so the result stays a mat3i.
     */
    operator fun plus(other: mat3i): mat3i {
        val result = mat3i()
        mat3iplusmat3i(result.values, this.values, other.values)
        return result
    }

    fun plusAssign(other: mat3i): mat3i {
        mat3iplusmat3iAssign(this.values, other.values)
        return this
    }

    fun add(other: mat3i): mat3i {
        mat3iplusmat3iAssign(this.values, other.values)
        return this
    }

    /**
     * Plain Int addition on a copy, which wraps on overflow: Int.MAX_VALUE + 1 gives
     * Int.MIN_VALUE.
     */
    operator fun plus(scalar: Int): mat3i {
        val result = mat3i(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] += scalar
        }
        return result
    }


    operator fun minus(other: mat3i): mat3i {
        val result = mat3i()
        mat3iminusmat3i(result.values, this.values, other.values)
        return result
    }

    fun minusAssign(other: mat3i): mat3i {
        mat3iminusmat3iAssign(this.values, other.values)
        return this
    }

    fun subtract(other: mat3i): mat3i {
        mat3iminusmat3iAssign(this.values, other.values)
        return this
    }

    /**
     * Subtracts on a copy with Int wrap-around, so this matrix is left untouched.
     */
    operator fun minus(scalar: Int): mat3i {
        val result = mat3i(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] -= scalar
        }
        return result
    }


    operator fun times(other: mat3i): mat3i {
        val result = mat3i()
        mat3itimesmat3i(result.values, this.values, other.values)
        return result
    }

    fun timesAssign(other: mat3i): mat3i {
        mat3itimesmat3iAssign(this.values, other.values)
        return this
    }

    fun multiply(other: mat3i): mat3i {
        mat3itimesmat3iAssign(this.values, other.values)
        return this
    }

    /**
     * Int multiplication wraps: 65536 times 65536 gives 0.
     */
    operator fun times(scalar: Int): mat3i {
        val result = mat3i(this)
        for (i in 0..result.values.size - 1) {
            result.values[i] *= scalar
        }
        return result
    }


    /**
     * The result vector is freshly allocated and filled by the external function from this
     * matrix's nine values and the vector's components.
     */
    operator fun times(v: vec3d): vec3d {
        val result = vec3d()
        mat3itimesvec3d(result.values, this.values, v.values)
        return result
    }

    operator fun times(v: vec3f): vec3f {
        val result = vec3f()
        mat3itimesvec3f(result.values, this.values, v.values)
        return result
    }

    operator fun times(v: vec3l): vec3l {
        val result = vec3l()
        mat3itimesvec3l(result.values, this.values, v.values)
        return result
    }

    operator fun times(v: vec3i): vec3i {
        val result = vec3i()
        mat3itimesvec3i(result.values, this.values, v.values)
        return result
    }

    /**
     * Same pattern with two-component vector types. The result keeps the vector's type and size.
     */
    operator fun times(v: vec2d): vec2d {
        val result = vec2d()
        mat3itimesvec2d(result.values, this.values, v.values)
        return result
    }

    operator fun times(v: vec2f): vec2f {
        val result = vec2f()
        mat3itimesvec2f(result.values, this.values, v.values)
        return result
    }

    operator fun times(v: vec2l): vec2l {
        val result = vec2l()
        mat3itimesvec2l(result.values, this.values, v.values)
        return result
    }

    operator fun times(v: vec2i): vec2i {
        val result = vec2i()
        mat3itimesvec2i(result.values, this.values, v.values)
        return result
    }

    /**
     * Convention for the external functions: r is the caller-allocated result array, m is this
     * matrix's values and other is the operand. Arrays are passed by reference, so native writes
     * to r show up directly in the Kotlin result object.
     */
    private external fun mat3iplusmat3d(r: DoubleArray, m: IntArray, other: DoubleArray)

    private external fun mat3iminusmat3d(r: DoubleArray, m: IntArray, other: DoubleArray)

    private external fun mat3itimesmat3d(r: DoubleArray, m: IntArray, other: DoubleArray)

    /**
     * The Assign variants take l, this matrix's own Int array, and overwrite it with the combined
     * result.
     */
    private external fun mat3iplusmat3dAssign(l: IntArray, other: DoubleArray)

    private external fun mat3iminusmat3dAssign(l: IntArray, other: DoubleArray)

    private external fun mat3itimesmat3dAssign(l: IntArray, other: DoubleArray)


    private external fun mat3iplusmat3f(r: FloatArray, m: IntArray, other: FloatArray)

    private external fun mat3iminusmat3f(r: FloatArray, m: IntArray, other: FloatArray)

    private external fun mat3itimesmat3f(r: FloatArray, m: IntArray, other: FloatArray)

    private external fun mat3iplusmat3fAssign(l: IntArray, other: FloatArray)

    private external fun mat3iminusmat3fAssign(l: IntArray, other: FloatArray)

    private external fun mat3itimesmat3fAssign(l: IntArray, other: FloatArray)


    private external fun mat3iplusmat3l(r: LongArray, m: IntArray, other: LongArray)

    private external fun mat3iminusmat3l(r: LongArray, m: IntArray, other: LongArray)

    private external fun mat3itimesmat3l(r: LongArray, m: IntArray, other: LongArray)

    private external fun mat3iplusmat3lAssign(l: IntArray, other: LongArray)

    private external fun mat3iminusmat3lAssign(l: IntArray, other: LongArray)

    private external fun mat3itimesmat3lAssign(l: IntArray, other: LongArray)


    private external fun mat3iplusmat3i(r: IntArray, m: IntArray, other: IntArray)

    private external fun mat3iminusmat3i(r: IntArray, m: IntArray, other: IntArray)

    private external fun mat3itimesmat3i(r: IntArray, m: IntArray, other: IntArray)

    private external fun mat3iplusmat3iAssign(l: IntArray, other: IntArray)

    private external fun mat3iminusmat3iAssign(l: IntArray, other: IntArray)

    private external fun mat3itimesmat3iAssign(l: IntArray, other: IntArray)


    /**
     * Matrix-vector externals: r receives the product, m is this matrix's array and v holds the
     * vector's components.
     */
    private external fun mat3itimesvec3d(r: DoubleArray, m: IntArray, v: DoubleArray)


    private external fun mat3itimesvec3f(r: FloatArray, m: IntArray, v: FloatArray)


    private external fun mat3itimesvec3l(r: LongArray, m: IntArray, v: LongArray)


    private external fun mat3itimesvec3i(r: IntArray, m: IntArray, v: IntArray)


    private external fun mat3itimesvec2d(r: DoubleArray, m: IntArray, v: DoubleArray)


    private external fun mat3itimesvec2f(r: FloatArray, m: IntArray, v: FloatArray)


    private external fun mat3itimesvec2l(r: LongArray, m: IntArray, v: LongArray)


    private external fun mat3itimesvec2i(r: IntArray, m: IntArray, v: IntArray)


}
