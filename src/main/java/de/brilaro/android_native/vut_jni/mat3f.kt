/*
 * Holds a 3x3 float matrix as a flat nine-element array and provides arithmetic, conversion and 2D
 * transform helpers, most of whose math runs in JNI external functions. The plus, minus and times
 * operators allocate a fresh matrix or vector and pass its array to native code to fill. The
 * Assign, add, subtract, multiply, scale, rotate, translate and mapRect methods pass this matrix's
 * own array to native code for in-place update and return this for chaining. Scalar arithmetic
 * runs in Kotlin, element by element. Constructors taking double, long or int data narrow each
 * entry to Float.
 */
package de.brilaro.android_native.vut_jni

import java.util.Arrays

class mat3f {


    /**
     * Nine entries with the diagonal at indices 0, 4 and 8 (i * 3 + i). Every set, setv and native
     * call reads or writes the first nine slots without checking the length, so a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    lateinit var values: FloatArray

    companion object {
        /**
         * The companion is initialized together with the class, so Loader.init() runs before any
         * instance exists and before any external function can be reached.
         */
        init {
            Loader.init()
        }
    }

    private fun alloc() {
        values = FloatArray(9)
    }

    /**
     * Delegates to the vararg constructor with a single 1f, which produces the identity matrix.
     */
    constructor() : this(1f)

    /**
     * With copy true, a fresh array receives the first nine entries of values. With copy false,
     * the caller's array is used directly, so later writes through either reference are seen by
     * both.
     */
    constructor(values: FloatArray, copy: Boolean = true) {
        if(copy) {
            alloc()
            set(values)
        } else {
            this.values = values
        }
    }

    constructor(vararg values: Float) {
        // a single value fills the diagonal
        if(values.size == 1){
            // FloatArray starts all zero, so only the diagonal needs writing. For example,
            // mat3f(2f) gives 2,0,0, 0,2,0, 0,0,2.
            alloc()
            for (i in 0..2){
                this.values[i * 3 + i] = values[0]
            }
        }else{
            // Any count other than one keeps the vararg array as is, with no length check, so
            // fewer than nine values fail on first access.
            this.values = values
        }
    }

    operator fun unaryMinus(): mat3f {
        // Fills a fresh array, so the result can wrap it with copy false without sharing storage
        // with this matrix.
        val tmp = FloatArray(9)
        for (i in 0 until 9) {
            tmp[i] = -values[i]
        }
        return mat3f(tmp, false)
    }

    operator fun unaryPlus(): mat3f {
        // Produces an independent copy with equal entries. Changing the result does not affect
        // this matrix.
        val tmp = FloatArray(9)
        for (i in 0 until 9) {
            tmp[i] = values[i]
        }
        return mat3f(tmp, false)
    }

    fun setIdentity(): mat3f {
        // Clears every entry first so off-diagonal values left from earlier writes do not survive.
        // Then the loop below sets indices 0, 4 and 8 to 1.
        for (i in 0 until 9) {
            values[i] = 0f
        }
        for (i in 0..2) {
            values[3 * i + i] = 1f
        }
        return this
    }

    operator fun get(index: Int): Float {
        return values[index]
    }

    operator fun set(index: Int, value: Float) {
        values[index] = value
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("mat3f(")
        // A comma follows each entry and a space comes before indices 3 and 6, so the identity
        // prints as mat3f(1.0,0.0,0.0, 0.0,1.0,0.0, 0.0,0.0,1.0).
        for (i in 0 until 9) {
            if (i > 0) {
                sb.append(',')
                if (i % 3 == 0) {
                    sb.append(' ')
                }
            }
            sb.append("" + values[i])
        }
        sb.append(")")
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (other is mat3f) {
            // Arrays.equals compares floats by their bit patterns, so NaN equals NaN but 0.0f and
            // -0.0f differ. Matrices of other element types are never equal to a mat3f.
            return Arrays.equals(values, other.values)
        }
        return false
    }

    override fun hashCode(): Int {
        // Scaling Arrays.hashCode by a constant keeps equal matrices on equal hashes, consistent
        // with equals above.
        return Arrays.hashCode(values) * 2673
    }

    /**
     * Needs at least nine arguments. Extra ones are ignored and fewer throw.
     */
    fun setv(vararg other: Float) {
        for (i in 0 until 9) {
            this.values[i] = other[i]
        }
    }

    /**
     * Copies element by element, so this matrix never aliases other, and other may be longer than
     * nine.
     */
    fun set(other: FloatArray) {
        for (i in 0 until 9) {
            values[i] = other[i]
        }
    }

    fun set(other: mat3f) {
        set(other.values)
    }

    /**
     * Allocates a fresh array before copying, so the new matrix is independent of other.
     */
    constructor(other: mat3f) {
        alloc()
        set(other)
    }

    private fun setv(vararg other: Double) {
        for (i in 0 until 9) {
            // Each double is narrowed with toFloat, so precision beyond float is lost.
            this.values[i] = other[i].toFloat()
        }
    }

    private fun set(other: DoubleArray) {
        for (i in 0 until 9) {
            values[i] = other[i].toFloat()
        }
    }

    private fun set(other: mat3d) {
        set(other.values)
    }

    /**
     * Converts a mat3d by narrowing each entry through the private set overloads.
     */
    constructor(other: mat3d) {
        alloc()
        set(other)
    }

    constructor(other: DoubleArray) {
        alloc()
        set(other)
    }

    private fun setv(vararg other: Long) {
        for (i in 0 until 9) {
            // Longs beyond 2^24 may round. For example, 16777217 becomes 16777216f.
            this.values[i] = other[i].toFloat()
        }
    }

    private fun set(other: LongArray) {
        for (i in 0 until 9) {
            values[i] = other[i].toFloat()
        }
    }

    private fun set(other: mat3l) {
        set(other.values)
    }

    constructor(other: mat3l) {
        alloc()
        set(other)
    }

    constructor(other: LongArray) {
        alloc()
        set(other)
    }

    private fun setv(vararg other: Int) {
        for (i in 0 until 9) {
            // Ints above 2^24 in magnitude may round when narrowed, as with longs above.
            this.values[i] = other[i].toFloat()
        }
    }

    private fun set(other: IntArray) {
        for (i in 0 until 9) {
            values[i] = other[i].toFloat()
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


    private external fun mat3fplusmat3d(dst: DoubleArray, lhs: FloatArray, rhs: DoubleArray)
    private external fun mat3fplusmat3dAssign(lhs: FloatArray, rhs: DoubleArray)
    /**
     * The result is a new mat3d filled by native code from this float matrix and the double one,
     * so the sum keeps double storage.
     */
    operator fun plus(other: mat3d): mat3d {
        val dst = mat3d()
        mat3fplusmat3d(dst.values, values, other.values)
        return dst
    }

    /**
     * The native routine writes into this matrix's float array, so the sum with the double matrix
     * is stored at float precision. Returns this for chaining.
     */
    fun plusAssign(other: mat3d): mat3f {
        mat3fplusmat3dAssign(values, other.values)
        return this
    }

    /**
     * Same native call as plusAssign, under a different name.
     */
    fun add(other: mat3d): mat3f {
        mat3fplusmat3dAssign(values, other.values)
        return this
    }

    operator fun plus(other: Double): mat3d {
        // Builds a mat3d from this matrix, then adds the scalar to all nine entries rather than
        // only the diagonal. For example, identity + 0.5 gives 1.5 on the diagonal and 0.5
        // elsewhere.
        val dst = mat3d(this)
        for (i in dst.values.indices) {
            dst.values[i] += other
        }
        return dst
    }

    private external fun mat3fminusmat3d(dst: DoubleArray, lhs: FloatArray, rhs: DoubleArray)
    private external fun mat3fminusmat3dAssign(lhs: FloatArray, rhs: DoubleArray)
    operator fun minus(other: mat3d): mat3d {
        val dst = mat3d()
        mat3fminusmat3d(dst.values, values, other.values)
        return dst
    }

    fun minusAssign(other: mat3d): mat3f {
        mat3fminusmat3dAssign(values, other.values)
        return this
    }

    fun subtract(other: mat3d): mat3f {
        mat3fminusmat3dAssign(values, other.values)
        return this
    }

    operator fun minus(other: Double): mat3d {
        // Subtracts the scalar from all nine entries of a double copy. This matrix is untouched.
        val dst = mat3d(this)
        for (i in dst.values.indices) {
            dst.values[i] -= other
        }
        return dst
    }

    private external fun mat3ftimesmat3d(dst: DoubleArray, lhs: FloatArray, rhs: DoubleArray)
    private external fun mat3ftimesmat3dAssign(lhs: FloatArray, rhs: DoubleArray)
    operator fun times(other: mat3d): mat3d {
        val dst = mat3d()
        mat3ftimesmat3d(dst.values, values, other.values)
        return dst
    }


    /**
     * In-place product through native code. The result replaces this matrix's entries, so any
     * earlier references to this instance see the change.
     */
    fun timesAssign(other: mat3d): mat3f {
        mat3ftimesmat3dAssign(values, other.values)
        return this
    }

    fun multiply(other: mat3d): mat3f {
        mat3ftimesmat3dAssign(values, other.values)
        return this
    }

    operator fun times(other: Double): mat3d {
        // Scales each entry by the scalar. This is element-wise scaling, not a matrix product.
        val dst = mat3d(this)
        for (i in dst.values.indices) {
            dst.values[i] *= other
        }
        return dst
    }

    private external fun mat3fplusmat3f(dst: FloatArray, lhs: FloatArray, rhs: FloatArray)
    private external fun mat3fplusmat3fAssign(lhs: FloatArray, rhs: FloatArray)
    operator fun plus(other: mat3f): mat3f {
        // The no-argument constructor starts dst as identity, but the native routine is given
        // dst.values to fill with the sum.
        val dst = mat3f()
        mat3fplusmat3f(dst.values, values, other.values)
        return dst
    }

    fun plusAssign(other: mat3f): mat3f {
        mat3fplusmat3fAssign(values, other.values)
        return this
    }

    fun add(other: mat3f): mat3f {
        mat3fplusmat3fAssign(values, other.values)
        return this
    }

    operator fun plus(other: Float): mat3f {
        // Copies this matrix first so the in-place loop below changes only the copy.
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            dst.values[i] += other
        }
        return dst
    }

    private external fun mat3fminusmat3f(dst: FloatArray, lhs: FloatArray, rhs: FloatArray)
    private external fun mat3fminusmat3fAssign(lhs: FloatArray, rhs: FloatArray)
    operator fun minus(other: mat3f): mat3f {
        val dst = mat3f()
        mat3fminusmat3f(dst.values, values, other.values)
        return dst
    }

    fun minusAssign(other: mat3f): mat3f {
        mat3fminusmat3fAssign(values, other.values)
        return this
    }

    fun subtract(other: mat3f): mat3f {
        mat3fminusmat3fAssign(values, other.values)
        return this
    }

    operator fun minus(other: Float): mat3f {
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            dst.values[i] -= other
        }
        return dst
    }

    private external fun mat3ftimesmat3f(dst: FloatArray, lhs: FloatArray, rhs: FloatArray)
    private external fun mat3ftimesmat3fAssign(lhs: FloatArray, rhs: FloatArray)
    operator fun times(other: mat3f): mat3f {
        val dst = mat3f()
        mat3ftimesmat3f(dst.values, values, other.values)
        return dst
    }

    fun timesAssign(other: mat3f): mat3f {
        mat3ftimesmat3fAssign(values, other.values)
        return this
    }

    fun multiply(other: mat3f): mat3f {
        mat3ftimesmat3fAssign(values, other.values)
        return this
    }

    operator fun times(other: Float): mat3f {
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            dst.values[i] *= other
        }
        return dst
    }

    /**
     * Writes the sum with a long matrix into a fresh float matrix, so the long entries end up as
     * float results.
     */
    fun plus(other: mat3l): mat3f {
        val dst = mat3f()
        mat3fplusmat3l(dst.values, values, other.values)
        return dst
    }

    private external fun mat3fplusmat3l(dst: FloatArray, lhs: FloatArray, rhs: LongArray)
    private external fun mat3fplusmat3lAssign(lhs: FloatArray, rhs: LongArray)
    fun plusAssign(other: mat3l): mat3f {
        mat3fplusmat3lAssign(values, other.values)
        return this
    }

    fun add(other: mat3l): mat3f {
        mat3fplusmat3lAssign(values, other.values)
        return this
    }

    operator fun plus(other: Long): mat3f {
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            // Float plus Long yields a Float, so the scalar is converted before each addition.
            dst.values[i] += other
        }
        return dst
    }

    private external fun mat3fminusmat3l(dst: FloatArray, lhs: FloatArray, rhs: LongArray)
    private external fun mat3fminusmat3lAssign(lhs: FloatArray, rhs: LongArray)
    operator fun minus(other: mat3l): mat3f {
        val dst = mat3f()
        mat3fminusmat3l(dst.values, values, other.values)
        return dst
    }

    fun minusAssign(other: mat3l): mat3f {
        mat3fminusmat3lAssign(values, other.values)
        return this
    }

    fun subtract(other: mat3l): mat3f {
        mat3fminusmat3lAssign(values, other.values)
        return this
    }

    operator fun minus(other: Long): mat3f {
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            dst.values[i] -= other
        }
        return dst
    }

    private external fun mat3ftimesmat3l(dst: FloatArray, lhs: FloatArray, rhs: LongArray)
    private external fun mat3ftimesmat3lAssign(lhs: FloatArray, rhs: LongArray)
    operator fun times(other: mat3l): mat3f {
        val dst = mat3f()
        mat3ftimesmat3l(dst.values, values, other.values)
        return dst
    }

    fun timesAssign(other: mat3l): mat3f {
        mat3ftimesmat3lAssign(values, other.values)
        return this
    }

    fun multiply(other: mat3l): mat3f {
        mat3ftimesmat3lAssign(values, other.values)
        return this
    }

    operator fun times(other: Long): mat3f {
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            // Multiplies each entry by the long scalar, keeping the float result type.
            dst.values[i] *= other
        }
        return dst
    }

    private external fun mat3fplusmat3i(dst: FloatArray, lhs: FloatArray, rhs: IntArray)
    private external fun mat3fplusmat3iAssign(lhs: FloatArray, rhs: IntArray)
    operator fun plus(other: mat3i): mat3f {
        val dst = mat3f()
        mat3fplusmat3i(dst.values, values, other.values)
        return dst
    }

    fun plusAssign(other: mat3i): mat3f {
        mat3fplusmat3iAssign(values, other.values)
        return this
    }

    fun add(other: mat3i): mat3f {
        mat3fplusmat3iAssign(values, other.values)
        return this
    }

    operator fun plus(other: Int): mat3f {
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            dst.values[i] += other
        }
        return dst
    }

    private external fun mat3fminusmat3i(dst: FloatArray, lhs: FloatArray, rhs: IntArray)
    private external fun mat3fminusmat3iAssign(lhs: FloatArray, rhs: IntArray)
    operator fun minus(other: mat3i): mat3f {
        val dst = mat3f()
        mat3fminusmat3i(dst.values, values, other.values)
        return dst
    }

    fun minusAssign(other: mat3i): mat3f {
        mat3fminusmat3iAssign(values, other.values)
        return this
    }

    fun subtract(other: mat3i): mat3f {
        mat3fminusmat3iAssign(values, other.values)
        return this
    }

    operator fun minus(other: Int): mat3f {
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            dst.values[i] -= other
        }
        return dst
    }

    private external fun mat3ftimesmat3i(dst: FloatArray, lhs: FloatArray, rhs: IntArray)
    private external fun mat3ftimesmat3iAssign(lhs: FloatArray, rhs: IntArray)
    operator fun times(other: mat3i): mat3f {
        val dst = mat3f()
        mat3ftimesmat3i(dst.values, values, other.values)
        return dst
    }

    fun timesAssign(other: mat3i): mat3f {
        mat3ftimesmat3iAssign(values, other.values)
        return this
    }

    fun multiply(other: mat3i): mat3f {
        mat3ftimesmat3iAssign(values, other.values)
        return this
    }

    operator fun times(other: Int): mat3f {
        val dst = mat3f(this)
        for (i in dst.values.indices) {
            // Multiplies each entry of a float copy by the int scalar.
            dst.values[i] *= other
        }
        return dst
    }


    private external fun mat3ftimesvec3d(result: DoubleArray, matrix: FloatArray, vector: DoubleArray)
    operator fun times(v: vec3d): vec3d {
        // A fresh vec3d is passed to native code as the output buffer. Neither this matrix nor v
        // is modified on the Kotlin side.
        val result = vec3d()
        mat3ftimesvec3d(result.values, values, v.values)
        return result
    }


    private external fun mat3ftimesvec3f(result: FloatArray, matrix: FloatArray, vector: FloatArray)
    operator fun times(v: vec3f): vec3f {
        val result = vec3f()
        mat3ftimesvec3f(result.values, values, v.values)
        return result
    }


    private external fun mat3ftimesvec3l(result: FloatArray, matrix: FloatArray, vector: LongArray)
    /**
     * Integer-element vectors yield a float vector, matching this matrix's element type.
     */
    operator fun times(v: vec3l): vec3f {
        val result = vec3f()
        mat3ftimesvec3l(result.values, values, v.values)
        return result
    }


    private external fun mat3ftimesvec3i(result: FloatArray, matrix: FloatArray, vector: IntArray)
    operator fun times(v: vec3i): vec3f {
        val result = vec3f()
        mat3ftimesvec3i(result.values, values, v.values)
        return result
    }

    private external fun mat3ftimesvec2d(result: DoubleArray, matrix: FloatArray, vector: DoubleArray)
    operator fun times(v: vec2d): vec2d {
        // Native code fills a fresh two-component vector from this 3x3 matrix and v.
        val result = vec2d()
        mat3ftimesvec2d(result.values, values, v.values)
        return result
    }


    private external fun mat3ftimesvec2f(result: FloatArray, matrix: FloatArray, vector: FloatArray)
    operator fun times(v: vec2f): vec2f {
        val result = vec2f()
        mat3ftimesvec2f(result.values, values, v.values)
        return result
    }


    private external fun mat3ftimesvec2l(result: FloatArray, matrix: FloatArray, vector: LongArray)
    operator fun times(v: vec2l): vec2f {
        val result = vec2f()
        mat3ftimesvec2l(result.values, values, v.values)
        return result
    }


    private external fun mat3ftimesvec2i(result: FloatArray, matrix: FloatArray, vector: IntArray)
    operator fun times(v: vec2i): vec2f {
        val result = vec2f()
        mat3ftimesvec2i(result.values, values, v.values)
        return result
    }

    /**
     * Receives enum ordinals instead of enum values, so the native side depends on the declaration
     * order of FitMode and FitGravity. Reordering their constants changes the mapping.
     */
    private external fun mapRect(values: FloatArray, target: FloatArray, source: FloatArray, fitMode: Int, gravX: Int, gravy: Int)
    /**
     * Overwrites this matrix with whatever the native routine computes from the two vec4f
     * rectangles and the fit settings. Gravity defaults to MID on both axes.
     */
    fun mapRect(target: vec4f, source: vec4f, fitMode: FitMode, gravityX: FitGravity = FitGravity.MID, gravityY: FitGravity = FitGravity.MID): mat3f {
        mapRect(values, target.values, source.values, fitMode.ordinal, gravityX.ordinal, gravityY.ordinal)
        return this
    }

    /**
     * Forwards with MID gravity on both axes.
     */
    fun mapRect(target: vec4f, source: vec4f, fitMode: FitMode): mat3f {
        return mapRect(target, source, fitMode, FitGravity.MID, FitGravity.MID)
    }

    /**
     * Forwards with MID gravity on the y axis.
     */
    fun mapRect(target: vec4f, source: vec4f, fitMode: FitMode, gravityX: FitGravity): mat3f {
        return mapRect(target, source, fitMode, gravityX, FitGravity.MID)
    }

    private external fun Nscale(values: FloatArray, x: Float, y: Float, px: Float, py: Float)
    /**
     * Changes this matrix in place through native code. The pivot defaults to the origin.
     */
    fun scale(factors: vec2f, pivot: vec2f = vec2f(0)): mat3f {
        Nscale(values, factors.x, factors.y, pivot.x, pivot.y)
        return this
    }

    fun scale(factors: vec2f): mat3f {
        return scale(factors, vec2f(0))
    }

    private external fun Nrotate(values: FloatArray, rad: Float, px: Float, py: Float)
    fun rotate(deg: Float, pivot: vec2f = vec2f(0)): mat3f {
        // Converts degrees to radians before the native call. For example, 90 becomes 90 *
        // 3.1415927 / 180, about 1.5708. Math.PI is narrowed to float first.
        Nrotate(values, deg * Math.PI.toFloat() / 180f, pivot.x, pivot.y)
        return this
    }

    fun rotate(deg: Float): mat3f {
        return rotate(deg, vec2f(0))
    }

    private external fun Ntranslate(values: FloatArray, px: Float, py: Float)
    /**
     * Updates this matrix in place with the x and y offsets.
     */
    fun translate(offset: vec2f): mat3f {
        Ntranslate(values, offset.x, offset.y)
        return this
    }

    private external fun mat3finvert(values: FloatArray): FloatArray?
    fun invert(): mat3f? {
        // A null from native code makes invert return null. Otherwise the returned array is
        // wrapped without copying, so the result owns it. Nothing here assigns to this matrix's
        // values.
        val tmp = mat3finvert(values)
        return if (tmp != null) mat3f(tmp, false) else null
    }


}
