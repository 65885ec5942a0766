/*
 * Wraps a 2×2 float matrix whose four entries live in one FloatArray, so the array can be handed
 * directly to native functions. Constructors either fill a freshly allocated array or adopt a
 * caller's array. Binary operators allocate a result matrix or vector and pass its array, together
 * with this.values and the operand's array, to a private external function. The Assign and infix
 * variants pass this.values and return this. Mixing in a mat2d or a Double scalar yields a mat2d;
 * mixing in float, long or int operands yields a mat2f. The companion's initializer calls
 * Loader.init() before any instance exists.
 */
package de.brilaro.android_native.vut_jni

/**
 * A mat2f is just a collection of four floats. So it is compatible to a FloatArray on the jni side.
 */
class mat2f {
    /**
     * Every constructor assigns this, so it is never uninitialized after construction; alloc()
     * makes it four floats long, but an adopted array keeps whatever length the caller gave it.
     */
    lateinit var values: FloatArray

    /**
     * Delegates to the vararg constructor with the single value 1, which fills only the diagonal,
     * so the result is the identity matrix.
     */
    constructor() : this(1f)

    /**
     * With copy = true the first four elements are copied into a new array. With copy = false the
     * caller's array is adopted as is, so later writes through either reference are seen by both.
     */
    constructor(values: FloatArray, copy: Boolean = true) {
        if (copy) {
            alloc()
            set(values)
        } else {
            this.values = values
        }
    }

    /**
     * A single argument goes on the diagonal, e.g. mat2f(5f) gives [5, 0, 0, 5]. Any other count
     * is stored as the vararg array itself, so mat2f(1f, 2f, 3f, 4f) holds those four entries in
     * that order.
     */
    constructor(vararg values: Float) {
        if (values.size == 1) {
            alloc()
            for (i in 0..1) {
                // (i * 2) + i gives indices 0 and 3, the two diagonal slots; the other slots keep
                // the zeros of the new array.
                this.values[(i * 2) + i] = values[0]
            }
        } else {
            this.values = values
        }
    }

    /**
     * Allocates a fresh zero-filled array of four floats, so the copying constructors never share
     * storage with their source.
     */
    private fun alloc() {
        this.values = FloatArray(2 * 2)
    }

    constructor(other: mat2f) {
        alloc();
        set(other)
    }

    /**
     * The mat2d, mat2l and mat2i overloads, and their raw-array counterparts, read four elements
     * and narrow each one with toFloat(); large long or double values can lose precision.
     */
    constructor(other: mat2d) {
        alloc();
        set(other)
    }

    constructor(other: DoubleArray) {
        alloc();
        set(other)
    }

    constructor(other: mat2l) {
        alloc();
        set(other)
    }

    constructor(other: LongArray) {
        alloc();
        set(other)
    }

    constructor(other: mat2i) {
        alloc();
        set(other)
    }

    constructor(other: IntArray) {
        alloc();
        set(other)
    }

    /**
     * First zeroes all four entries and then writes 1 to indices 0 and 3, so earlier contents
     * never survive. apply returns this, which allows chaining.
     */
    fun setIdentity() = apply {
        for (i in 0 until 2 * 2) values[i] = 0f
        for (i in 0..1) {
            values[(i * 2) + i] = 1f
        }
    }

    /**
     * Raw flat access by index 0..3. Indices outside the array throw
     * ArrayIndexOutOfBoundsException.
     */
    operator fun get(index: Int) = values[index]
    operator fun set(index: Int, value: Float) {
        values[index] = value
    }

    /**
     * Prints the entries in storage order with a comma between each pair and an extra space before
     * every second pair, e.g. [1, 2, 3, 4] gives "mat2f(1.0,2.0, 3.0,4.0)".
     */
    override fun toString(): String {
        val sb = StringBuilder()

        sb.append("mat2f(");
        for (i in 0 until 2 * 2) {
            if (i > 0) {
                sb.append(',')
                if (i % 2 == 0) {
                    sb.append(' ')
                }
            }
            sb.append("" + values[i])
        }
        sb.append(")");

        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        // Any non-mat2f, including null, makes the elvis branch return false. Otherwise the arrays
        // are compared element by element, so two instances with different arrays can still be
        // equal.
        return this.values.contentEquals((other as? mat2f)?.values ?: return false)
    }

    override fun hashCode(): Int {
        // Derived from the array contents, matching equals, so equal matrices hash alike.
        return values.contentHashCode() * 2673
    }
    /**
     * Copies exactly the first four arguments; fewer than four throws
     * ArrayIndexOutOfBoundsException and extra ones are ignored. The array is written in place,
     * never replaced, so any array adopted without copying sees the change.
     */
    fun setv(vararg other: Float) {
        for (i in 0 until 2 * 2) {
            this.values[i] = other[i];
        }
    }

    fun set(other: FloatArray) {
        for (i in 0 until 2 * 2) {
            this.values[i] = other[i];
        }
    }

    fun set(other: mat2f) = set(other.values)

    /**
     * The private double, long and int setters narrow each of the first four values with toFloat()
     * and are used only by the converting constructors.
     */
    private fun setv(vararg other: Double) {
        for (i in 0 until 2 * 2) {
            this.values[i] = other[i].toFloat();
        }
    }

    private fun set(other: DoubleArray) {
        for (i in 0 until 2 * 2) {
            this.values[i] = other[i].toFloat();
        }
    }

    private fun set(other: mat2d) = set(other.values)

    private fun setv(vararg other: Long) {
        for (i in 0 until 2 * 2) {
            this.values[i] = other[i].toFloat();
        }
    }

    private fun set(other: LongArray) {
        for (i in 0 until 2 * 2) {
            this.values[i] = other[i].toFloat();
        }
    }

    private fun set(other: mat2l) = set(other.values)

    private fun setv(vararg other: Int) {
        for (i in 0 until 2 * 2) {
            this.values[i] = other[i].toFloat();
        }
    }

    private fun set(other: IntArray) {
        for (i in 0 until 2 * 2) {
            this.values[i] = other[i].toFloat();
        }
    }

    private fun set(other: mat2i) = set(other.values)

    /**
     * Returns a new mat2d. Its array goes to the native function as the first argument and
     * this.values as the second, so this matrix is not touched by the Kotlin code.
     */
    operator fun plus(other: mat2d): mat2d {
        val result = mat2d()
        mat2fplusmat2d(result.values, this.values, other.values)
        return result
    }

    /**
     * Hands this.values to the native function along with the operand's array and returns this, so
     * calls can be chained. It is a plain method, not declared as an operator.
     */
    fun plusAssign(other: mat2d): mat2f {
        mat2fplusmat2dAssign(this.values, other.values)
        return this
    }

    /**
     * Same native call as plusAssign, offered as an infix form, e.g. m add other.
     */
    infix fun add(other: mat2d): mat2f {
        mat2fplusmat2dAssign(this.values, other.values)
        return this
    }


    operator fun plus(scalar: Double): mat2d {
        // Builds a mat2d from this and adds the scalar to each of its entries, so every element is
        // offset, not just the diagonal; this matrix itself is left unchanged.
        val result = mat2d(this)
        for (i in result.values.indices) {
            result.values[i] += scalar
        }
        return result
    }

    operator fun minus(other: mat2d): mat2d {
        val result = mat2d()
        mat2fminusmat2d(result.values, this.values, other.values)
        return result
    }

    fun minusAssign(other: mat2d): mat2f {
        mat2fminusmat2dAssign(this.values, other.values)
        return this
    }

    infix fun subtract(other: mat2d): mat2f {
        mat2fminusmat2dAssign(this.values, other.values)
        return this
    }

    
    operator fun minus(scalar: Double): mat2d {
        val result = mat2d(this)
        for (i in result.values.indices) {
            result.values[i] -= scalar
        }
        return result
    }

    operator fun times(other: mat2d): mat2d {
        val result = mat2d()
        mat2ftimesmat2d(result.values, this.values, other.values)
        return result
    }

    fun timesAssign(other: mat2d): mat2f {
        mat2ftimesmat2dAssign(this.values, other.values)
        return this
    }

    infix fun multiply(other: mat2d): mat2f {
        mat2ftimesmat2dAssign(this.values, other.values)
        return this
    }


    operator fun times(scalar: Double): mat2d {
        val result = mat2d(this)
        for (i in result.values.indices) {
            result.values[i] *= scalar
        }
        return result
    }

    /**
     * Float with float keeps the result a mat2f, allocated as the identity and then passed as the
     * first native argument.
     */
    operator fun plus(other: mat2f): mat2f {
        val result = mat2f()
        mat2fplusmat2f(result.values, this.values, other.values)
        return result
    }

    fun plusAssign(other: mat2f): mat2f {
        mat2fplusmat2fAssign(this.values, other.values)
        return this
    }

    infix fun add(other: mat2f): mat2f {
        mat2fplusmat2fAssign(this.values, other.values)
        return this
    }


    operator fun plus(scalar: Float): mat2f {
        // The copy constructor gives a separate array, so the loop adds the scalar to every entry
        // of the copy only, e.g. [1, 0, 0, 1] + 2f gives [3, 2, 2, 3].
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] += scalar
        }
        return result
    }

    operator fun minus(other: mat2f): mat2f {
        val result = mat2f()
        mat2fminusmat2f(result.values, this.values, other.values)
        return result
    }

    fun minusAssign(other: mat2f): mat2f {
        mat2fminusmat2fAssign(this.values, other.values)
        return this
    }

    infix fun subtract(other: mat2f): mat2f {
        mat2fminusmat2fAssign(this.values, other.values)
        return this
    }


    operator fun minus(scalar: Float): mat2f {
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] -= scalar
        }
        return result
    }

    operator fun times(other: mat2f): mat2f {
        val result = mat2f()
        mat2ftimesmat2f(result.values, this.values, other.values)
        return result
    }

    fun timesAssign(other: mat2f): mat2f {
        mat2ftimesmat2fAssign(this.values, other.values)
        return this
    }

    infix fun multiply(other: mat2f): mat2f {
        mat2ftimesmat2fAssign(this.values, other.values)
        return this
    }


    operator fun times(scalar: Float): mat2f {
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] *= scalar
        }
        return result
    }

    /**
     * A long-typed operand still yields a mat2f, because the result array is float.
     */
    operator fun plus(other: mat2l): mat2f {
        val result = mat2f()
        mat2fplusmat2l(result.values, this.values, other.values)
        return result
    }

    fun plusAssign(other: mat2l): mat2f {
        mat2fplusmat2lAssign(this.values, other.values)
        return this
    }

    infix fun add(other: mat2l): mat2f {
        mat2fplusmat2lAssign(this.values, other.values)
        return this
    }


    operator fun plus(scalar: Long): mat2f {
        // Each step evaluates Float plus Long, which Kotlin computes as a Float, so the entries
        // stay single precision.
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] += scalar
        }
        return result
    }

    operator fun minus(other: mat2l): mat2f {
        val result = mat2f()
        mat2fminusmat2l(result.values, this.values, other.values)
        return result
    }

    fun minusAssign(other: mat2l): mat2f {
        mat2fminusmat2lAssign(this.values, other.values)
        return this
    }

    infix fun subtract(other: mat2l): mat2f {
        mat2fminusmat2lAssign(this.values, other.values)
        return this
    }


    operator fun minus(scalar: Long): mat2f {
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] -= scalar
        }
        return result
    }

    operator fun times(other: mat2l): mat2f {
        val result = mat2f()
        mat2ftimesmat2l(result.values, this.values, other.values)
        return result
    }

    fun timesAssign(other: mat2l): mat2f {
        mat2ftimesmat2lAssign(this.values, other.values)
        return this
    }

    infix fun multiply(other: mat2l): mat2f {
        mat2ftimesmat2lAssign(this.values, other.values)
        return this
    }


    operator fun times(scalar: Long): mat2f {
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] *= scalar
        }
        return result
    }

    /**
     * An int-typed operand also produces a mat2f through the same allocate-then-call pattern as
     * the long overloads.
     */
    operator fun plus(other: mat2i): mat2f {
        val result = mat2f()
        mat2fplusmat2i(result.values, this.values, other.values)
        return result
    }

    fun plusAssign(other: mat2i): mat2f {
        mat2fplusmat2iAssign(this.values, other.values)
        return this
    }

    infix fun add(other: mat2i): mat2f {
        mat2fplusmat2iAssign(this.values, other.values)
        return this
    }


    operator fun plus(scalar: Int): mat2f {
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] += scalar
        }
        return result
    }

    operator fun minus(other: mat2i): mat2f {
        val result = mat2f()
        mat2fminusmat2i(result.values, this.values, other.values)
        return result
    }

    fun minusAssign(other: mat2i): mat2f {
        mat2fminusmat2iAssign(this.values, other.values)
        return this
    }

    infix fun subtract(other: mat2i): mat2f {
        mat2fminusmat2iAssign(this.values, other.values)
        return this
    }


    operator fun minus(scalar: Int): mat2f {
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] -= scalar
        }
        return result
    }

    operator fun times(other: mat2i): mat2f {
        val result = mat2f()
        mat2ftimesmat2i(result.values, this.values, other.values)
        return result
    }

    fun timesAssign(other: mat2i): mat2f {
        mat2ftimesmat2iAssign(this.values, other.values)
        return this
    }

    infix fun multiply(other: mat2i): mat2f {
        mat2ftimesmat2iAssign(this.values, other.values)
        return this
    }


    operator fun times(scalar: Int): mat2f {
        val result = mat2f(this)
        for (i in result.values.indices) {
            result.values[i] *= scalar
        }
        return result
    }

    /**
     * The result vector's type follows the same rule as the matrices: a vec2d operand gives a
     * vec2d result.
     */
    operator fun times(v: vec2d): vec2d {
        val result = vec2d()
        mat2ftimesvec2d(result.values, this.values, v.values)
        return result
    }

    operator fun times(v: vec2f): vec2f {
        val result = vec2f()
        mat2ftimesvec2f(result.values, this.values, v.values)
        return result
    }

    /**
     * Long and int vectors give a vec2f result, since the matrix side is float.
     */
    operator fun times(v: vec2l): vec2f {
        val result = vec2f()
        mat2ftimesvec2l(result.values, this.values, v.values)
        return result
    }

    operator fun times(v: vec2i): vec2f {
        val result = vec2f()
        mat2ftimesvec2i(result.values, this.values, v.values)
        return result
    }

    /**
     * A null from the native call is passed through as null. A non-null array is wrapped without
     * copying, so the returned matrix owns that array and this matrix is unchanged.
     */
    fun invert(): mat2f? {
        return mat2finvert(this.values)?.let { mat2f(it, false) }
    }

    /**
     * Builds a new four-element array of negated entries and adopts it without a second copy.
     */
    operator fun unaryMinus(): mat2f {
        val result = FloatArray(2 * 2)
        for (i in 0 until 2 * 2) {
            result[i] = -values[i]
        }
        return mat2f(result, false)
    }

    /**
     * Returns an independent copy with equal entries, so writes to the result do not reach this
     * matrix.
     */
    operator fun unaryPlus(): mat2f {
        val result = FloatArray(2 * 2)
        for (i in 0 until 2 * 2) {
            result[i] = values[i]
        }
        return mat2f(result, false)
    }
    /**
     * Throughout these declarations the first array of a three-array call receives the result, the
     * next is this.values and the last is the operand. The two-array Assign forms take this.values
     * first.
     */
    private external fun mat2finvert(arr: FloatArray): FloatArray?
    private external fun mat2fminusmat2d(arr0: DoubleArray, arr1: FloatArray, arr2: DoubleArray)
    private external fun mat2fminusmat2dAssign(arr1: FloatArray, arr2: DoubleArray)
    private external fun mat2fminusmat2f(arr0: FloatArray, arr1: FloatArray, arr2: FloatArray)
    private external fun mat2fminusmat2fAssign(arr1: FloatArray, arr2: FloatArray)
    private external fun mat2fminusmat2i(arr0: FloatArray, arr1: FloatArray, arr2: IntArray)
    private external fun mat2fminusmat2iAssign(arr1: FloatArray, arr2: IntArray)
    private external fun mat2fminusmat2l(arr0: FloatArray, arr1: FloatArray, arr2: LongArray)
    private external fun mat2fminusmat2lAssign(arr1: FloatArray, arr2: LongArray)
    private external fun mat2fplusmat2d(arr0: DoubleArray, arr1: FloatArray, arr2: DoubleArray)
    private external fun mat2fplusmat2dAssign(arr1: FloatArray, arr2: DoubleArray)
    private external fun mat2fplusmat2f(arr0: FloatArray, arr1: FloatArray, arr2: FloatArray)
    private external fun mat2fplusmat2fAssign(arr1: FloatArray, arr2: FloatArray)
    private external fun mat2fplusmat2i(arr0: FloatArray, arr1: FloatArray, arr2: IntArray)
    private external fun mat2fplusmat2iAssign(arr1: FloatArray, arr2: IntArray)
    private external fun mat2fplusmat2l(arr0: FloatArray, arr1: FloatArray, arr2: LongArray)
    private external fun mat2fplusmat2lAssign(arr1: FloatArray, arr2: LongArray)
    private external fun mat2ftimesmat2d(arr0: DoubleArray, arr1: FloatArray, arr2: DoubleArray)
    private external fun mat2ftimesmat2dAssign(arr1: FloatArray, arr2: DoubleArray)
    private external fun mat2ftimesmat2f(arr0: FloatArray, arr1: FloatArray, arr2: FloatArray)
    private external fun mat2ftimesmat2fAssign(arr1: FloatArray, arr2: FloatArray)
    private external fun mat2ftimesmat2i(arr0: FloatArray, arr1: FloatArray, arr2: IntArray)
    private external fun mat2ftimesmat2iAssign(arr1: FloatArray, arr2: IntArray)
    private external fun mat2ftimesmat2l(arr0: FloatArray, arr1: FloatArray, arr2: LongArray)
    private external fun mat2ftimesmat2lAssign(arr1: FloatArray, arr2: LongArray)
    private external fun mat2ftimesvec2d(r: DoubleArray, m: FloatArray, v: DoubleArray)
    private external fun mat2ftimesvec2f(r: FloatArray, m: FloatArray, v: FloatArray)
    private external fun mat2ftimesvec2i(r: FloatArray, m: FloatArray, v: IntArray)
    private external fun mat2ftimesvec2l(r: FloatArray, m: FloatArray, v: LongArray)


    companion object {
        // Runs during the class's static initialization, so Loader.init() is called before the
        // first constructor and therefore before any external function is reached from an
        // instance.
        init {
            Loader.init()
        }
    }
}
