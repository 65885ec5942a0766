package de.brilaro.android_native.vut_jni

import java.util.Arrays

/**
 * A 4x4 Int matrix stored as one flat IntArray of 16 entries. The diagonal sits at indices i*4+i.
 * Arithmetic with other matrices and vectors goes through native methods, while scalar arithmetic
 * stays in Kotlin.
 */
class mat4i {
    lateinit var values : IntArray

    companion object {
        init {
            // The native library must be loaded before any external method is called. Putting this
            // in the companion init runs it once, when the class is first initialized, before any
            // instance exists.
            Loader.init()
        }
    }

    /**
     * Every copying constructor calls this before set, because values is lateinit and set writes
     * into it by index. Reading it before assignment throws.
     */
    private fun alloc(){
        values = IntArray(4*4)
    }

    /**
     * The no-argument form calls the single-value vararg constructor with 1, so a new matrix
     * starts as the identity rather than all zeros. Results built by mat4i() therefore hold the
     * identity until the native call fills them.
     */
    constructor() : this(1){
    }

    // A single value fills the diagonal, otherwise the given array is used directly
    constructor(vararg values : Int) {
        // A single argument writes only the diagonal, at indices 0, 5, 10 and 15. The other twelve
        // entries keep the zeros from the new IntArray, so mat4i(3) gives 3 on the diagonal and 0
        // elsewhere.
        if (values.size == 1) {
            alloc()
            for (i in 0..3) {
                this.values[i*4+i] = values[0]
            }
        } else {
            // The vararg array is kept as the backing storage with no length check. Any count
            // other than one is stored as is, so a count other than 16 leaves a matrix that later
            // 16-element loops will index past.
            this.values = values
        }
    }

    /**
     * The default copy = true allocates fresh storage and copies the first 16 entries, so a longer
     * source is cut to 16 and a shorter one throws.
     */
    constructor(values : IntArray, copy : Boolean = true) {
        if (copy) {
            alloc()
            set(values)
        } else {
            // With copy false the caller's array becomes the backing storage. Later writes through
            // either reference are seen by both, and the length is not checked.
            this.values = values
        }
    }

    // toString: Returns a string representation of the object.
    override fun toString(): String {
        val sb = StringBuilder("mat4i(")
        for (i in 0..4*4-1) {
            if (i > 0) {
                sb.append(',')
                // A space follows the comma before every fourth element, grouping the output in
                // runs of four. For example: mat4i(1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1).
                if (i % 4 == 0) {
                    sb.append(' ')
                }
            }
            sb.append(""+values[i])
        }

        // Close the parenthesis
        sb.append(")")

        return sb.toString()
    }

    // equals: Overrides the equals method to find out if two matrices have the same content
    override fun equals(other : Any?) : Boolean {
        // Any object that is not a mat4i, including null, compares unequal. Two matrices are equal
        // only when every element matches in order.
        val otherVal = other as? mat4i
        if (otherVal != null) {
            return values.contentEquals(otherVal.values)
        }
        return false
    }

    // hashCode: Content hash code of the values, scaled by a constant
    override fun hashCode() : Int {
        // This is based on the same contents that equals compares, so equal matrices always give
        // equal hash codes. The multiply wraps on overflow, which is harmless here. Mutating
        // values changes the hash, so a matrix used as a map key or set element must not be
        // modified.
        return Arrays.hashCode(values) * 2673
    }

    private fun setv(vararg other: Float) {
        for (i in 0..4*4-1) {
            // Float.toInt rounds toward zero, maps NaN to 0 and clamps to
            // Int.MIN_VALUE..Int.MAX_VALUE. For example, -2.7f becomes -2 and 3e10f becomes
            // 2147483647.
            values[i] = other[i].toInt()
        }
    }
    private fun set(other: FloatArray) {
        for (i in 0..4*4-1) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: mat4f) {
        this.set(other.values)
    }

    constructor(other: mat4f) {
        alloc()
        set(other)
    }

    constructor(other: FloatArray) {
        alloc()
        set(other)
    }
    private fun setv(vararg other: Double) {
        for (i in 0..4*4-1) {
            // Double.toInt follows the same rules: it rounds toward zero, maps NaN to 0 and clamps
            // to the Int range. For example, 1.99 becomes 1.
            values[i] = other[i].toInt()
        }
    }
    private fun set(other: DoubleArray) {
        for (i in 0..4*4-1) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: mat4d) {
        this.set(other.values)
    }

    constructor(other: mat4d) {
        alloc()
        set(other)
    }

    constructor(other: DoubleArray) {
        alloc()
        set(other)
    }
    private fun setv(vararg other: Long) {
        for (i in 0..4*4-1) {
            // Long.toInt keeps only the low 32 bits instead of clamping. For example, 4294967297L
            // becomes 1 and 2147483648L becomes -2147483648.
            values[i] = other[i].toInt()
        }
    }
    private fun set(other: LongArray) {
        for (i in 0..4*4-1) {
            values[i] = other[i].toInt()
        }
    }

    private fun set(other: mat4l) {
        this.set(other.values)
    }

    constructor(other: mat4l) {
        alloc()
        set(other)
    }

    constructor(other: LongArray) {
        alloc()
        set(other)
    }
    /**
     * This needs at least 16 arguments, only the first 16 are used, and fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    fun setv(vararg other: Int) {
        for (i in 0..4*4-1) {
            values[i] = other[i]
        }
    }

    /**
     * Only the first 16 elements are copied, and a shorter array throws partway through, leaving
     * earlier entries already overwritten.
     */
    fun set(other: IntArray) {
        for (i in 0..4*4-1) {
            values[i] = other[i]
        }
    }

    fun set(other: mat4i) {
        this.set(other.values)
    }

    constructor(other: mat4i) {
        alloc()
        set(other)
    }

    /**
     * The three arrays are passed separately, which keeps result storage distinct from the
     * operands for the non-assigning forms.
     */
    private external fun mat4iplusmat4d(result : DoubleArray, values : IntArray, other: DoubleArray)

    private external fun mat4iplusmat4dAssign(values : IntArray, other: DoubleArray)

    // plus: Binary plus operator of this object and another vector extra, returns a new object
    fun plus(other : mat4d): mat4d {
        var result = mat4d()
        // The native call fills result.values in place and the Kotlin side keeps nothing else, so
        // the returned mat4d holds the whole result.
        mat4iplusmat4d(result.values, this.values, other.values)
        return result
    }

    // plusAssign: Plus assigns a vector extra to this object's vector, modifies the vector of this object
    fun plusAssign(other : mat4d): mat4i {
        // The sum from the native call is written back into this object's IntArray, so the double
        // results end up as ints in place. Unlike plus, this returns this mat4i and not a mat4d.
        mat4iplusmat4dAssign(this.values, other.values)
        return this
    }

    // add: Adds a vector extra to this object's vector, modifies the vector of this object
    fun add(other : mat4d): mat4i {
        // This is the same in-place native call as plusAssign and also returns this for chaining.
        mat4iplusmat4dAssign(this.values, other.values)
        return this
    }

    // array-like lookup operator of this object, returns value[index]
    operator fun get(index: Int) : Int {
        // index is a flat position from 0 to 15, and anything outside that range throws.
        return values[index]
    }


    fun plus(scalar: Double): mat4d {
        // The scalar is applied after converting to a mat4d, so it is added in double precision
        // and nothing is truncated to int.
        var result = mat4d(this)
        for (i in 0..result.values.size-1) {
            result.values[i] += scalar
        }
        return result
    }
    private external fun mat4iminusmat4d(result : DoubleArray, values : IntArray, other: DoubleArray)

    private external fun mat4iminusmat4dAssign(values : IntArray, other: DoubleArray)

    // minus: Binary minus operator of this object and another vector extra, returns a new object
    fun minus(other : mat4d): mat4d {
        var result = mat4d()
        mat4iminusmat4d(result.values, this.values, other.values)
        return result
    }

    // minusAssign: Minus assigns a vector extra to this object's vector, modifies the vector of this object
    fun minusAssign(other : mat4d): mat4i {
        mat4iminusmat4dAssign(this.values, other.values)
        return this
    }

    // subtract: Subtracts a vector extra to this object's vector, modifies the vector of this object
    fun subtract(other : mat4d): mat4i {
        mat4iminusmat4dAssign(this.values, other.values)
        return this
    }


    fun minus(scalar: Double): mat4d {
        var result = mat4d(this)
        for (i in 0..result.values.size-1) {
            result.values[i] -= scalar
        }
        return result
    }
    private external fun mat4itimesmat4d(result : DoubleArray, values : IntArray, other: DoubleArray)

    private external fun mat4itimesmat4dAssign(values : IntArray, other: DoubleArray)

    // times: Binary times operator of this object and another vector extra, returns a new object
    fun times(other : mat4d): mat4d {
        var result = mat4d()
        mat4itimesmat4d(result.values, this.values, other.values)
        return result
    }

    // timesAssign: Times assigns a vector extra to this object's vector, modifies the vector of this object
    fun timesAssign(other : mat4d): mat4i {
        mat4itimesmat4dAssign(this.values, other.values)
        return this
    }

    // multiply: Multiplies a vector extra to this object's vector, modifies the vector of this object
    fun multiply(other : mat4d): mat4i {
        mat4itimesmat4dAssign(this.values, other.values)
        return this
    }


    fun times(scalar: Double): mat4d {
        var result = mat4d(this)
        for (i in 0..result.values.size-1) {
            result.values[i] *= scalar
        }
        return result
    }
    private external fun mat4iplusmat4f(result : FloatArray, values : IntArray, other: FloatArray)

    private external fun mat4iplusmat4fAssign(values : IntArray, other: FloatArray)

    // plus: Binary plus operator of this object and another vector extra, returns a new object
    fun plus(other : mat4f): mat4f {
        var result = mat4f()
        mat4iplusmat4f(result.values, this.values, other.values)
        return result
    }

    // plusAssign: Plus assigns a vector extra to this object's vector, modifies the vector of this object
    fun plusAssign(other : mat4f): mat4i {
        mat4iplusmat4fAssign(this.values, other.values)
        return this
    }

    // add: Adds a vector extra to this object's vector, modifies the vector of this object
    fun add(other : mat4f): mat4i {
        mat4iplusmat4fAssign(this.values, other.values)
        return this
    }


    fun plus(scalar: Float): mat4f {
        var result = mat4f(this)
        for (i in 0..result.values.size-1) {
            result.values[i] += scalar
        }
        return result
    }
    private external fun mat4iminusmat4f(result : FloatArray, values : IntArray, other: FloatArray)

    private external fun mat4iminusmat4fAssign(values : IntArray, other: FloatArray)

    // minus: Binary minus operator of this object and another vector extra, returns a new object
    fun minus(other : mat4f): mat4f {
        var result = mat4f()
        mat4iminusmat4f(result.values, this.values, other.values)
        return result
    }

    // minusAssign: Minus assigns a vector extra to this object's vector, modifies the vector of this object
    fun minusAssign(other : mat4f): mat4i {
        mat4iminusmat4fAssign(this.values, other.values)
        return this
    }

    // subtract: Subtracts a vector extra to this object's vector, modifies the vector of this object
    fun subtract(other : mat4f): mat4i {
        mat4iminusmat4fAssign(this.values, other.values)
        return this
    }


    fun minus(scalar: Float): mat4f {
        var result = mat4f(this)
        for (i in 0..result.values.size-1) {
            result.values[i] -= scalar
        }
        return result
    }
    private external fun mat4itimesmat4f(result : FloatArray, values : IntArray, other: FloatArray)

    private external fun mat4itimesmat4fAssign(values : IntArray, other: FloatArray)

    // times: Binary times operator of this object and another vector extra, returns a new object
    fun times(other : mat4f): mat4f {
        var result = mat4f()
        mat4itimesmat4f(result.values, this.values, other.values)
        return result
    }

    // timesAssign: Times assigns a vector extra to this object's vector, modifies the vector of this object
    fun timesAssign(other : mat4f): mat4i {
        mat4itimesmat4fAssign(this.values, other.values)
        return this
    }

    // multiply: Multiplies a vector extra to this object's vector, modifies the vector of this object
    fun multiply(other : mat4f): mat4i {
        mat4itimesmat4fAssign(this.values, other.values)
        return this
    }


    fun times(scalar: Float): mat4f {
        var result = mat4f(this)
        for (i in 0..result.values.size-1) {
            result.values[i] *= scalar
        }
        return result
    }
    private external fun mat4iplusmat4l(result : LongArray, values : IntArray, other: LongArray)

    private external fun mat4iplusmat4lAssign(values : IntArray, other: LongArray)

    // plus: Binary plus operator of this object and another vector extra, returns a new object
    fun plus(other : mat4l): mat4l {
        var result = mat4l()
        mat4iplusmat4l(result.values, this.values, other.values)
        return result
    }

    // plusAssign: Plus assigns a vector extra to this object's vector, modifies the vector of this object
    fun plusAssign(other : mat4l): mat4i {
        mat4iplusmat4lAssign(this.values, other.values)
        return this
    }

    // add: Adds a vector extra to this object's vector, modifies the vector of this object
    fun add(other : mat4l): mat4i {
        mat4iplusmat4lAssign(this.values, other.values)
        return this
    }


    fun plus(scalar: Long): mat4l {
        var result = mat4l(this)
        for (i in 0..result.values.size-1) {
            result.values[i] += scalar
        }
        return result
    }
    private external fun mat4iminusmat4l(result : LongArray, values : IntArray, other: LongArray)

    private external fun mat4iminusmat4lAssign(values : IntArray, other: LongArray)

    // minus: Binary minus operator of this object and another vector extra, returns a new object
    fun minus(other : mat4l): mat4l {
        var result = mat4l()
        mat4iminusmat4l(result.values, this.values, other.values)
        return result
    }

    // minusAssign: Minus assigns a vector extra to this object's vector, modifies the vector of this object
    fun minusAssign(other : mat4l): mat4i {
        mat4iminusmat4lAssign(this.values, other.values)
        return this
    }

    // subtract: Subtracts a vector extra to this object's vector, modifies the vector of this object
    fun subtract(other : mat4l): mat4i {
        mat4iminusmat4lAssign(this.values, other.values)
        return this
    }


    fun minus(scalar: Long): mat4l {
        var result = mat4l(this)
        for (i in 0..result.values.size-1) {
            result.values[i] -= scalar
        }
        return result
    }
    private external fun mat4itimesmat4l(result : LongArray, values : IntArray, other: LongArray)

    private external fun mat4itimesmat4lAssign(values : IntArray, other: LongArray)

    // times: Binary times operator of this object and another vector extra, returns a new object
    fun times(other : mat4l): mat4l {
        var result = mat4l()
        mat4itimesmat4l(result.values, this.values, other.values)
        return result
    }

    // timesAssign: Times assigns a vector extra to this object's vector, modifies the vector of this object
    fun timesAssign(other : mat4l): mat4i {
        mat4itimesmat4lAssign(this.values, other.values)
        return this
    }

    // multiply: Multiplies a vector extra to this object's vector, modifies the vector of this object
    fun multiply(other : mat4l): mat4i {
        mat4itimesmat4lAssign(this.values, other.values)
        return this
    }


    fun times(scalar: Long): mat4l {
        var result = mat4l(this)
        for (i in 0..result.values.size-1) {
            result.values[i] *= scalar
        }
        return result
    }
    private external fun mat4iplusmat4i(result : IntArray, values : IntArray, other: IntArray)

    private external fun mat4iplusmat4iAssign(values : IntArray, other: IntArray)

    // plus: Binary plus operator of this object and another vector extra, returns a new object
    fun plus(other : mat4i): mat4i {
        var result = mat4i()
        mat4iplusmat4i(result.values, this.values, other.values)
        return result
    }

    // plusAssign: Plus assigns a vector extra to this object's vector, modifies the vector of this object
    fun plusAssign(other : mat4i): mat4i {
        mat4iplusmat4iAssign(this.values, other.values)
        return this
    }

    // add: Adds a vector extra to this object's vector, modifies the vector of this object
    fun add(other : mat4i): mat4i {
        mat4iplusmat4iAssign(this.values, other.values)
        return this
    }

    // array-like store operator of this object, equivalent to value[index] = value
    operator fun set(index: Int, value: Int) {
        // value is already an Int, so toInt changes nothing. The index is a flat 0..15 position
        // into values.
        values[index] = value.toInt()
    }


    fun plus(scalar: Int): mat4i {
        var result = mat4i(this)
        for (i in 0..result.values.size-1) {
            // Int addition wraps on overflow, so Int.MAX_VALUE + 1 gives Int.MIN_VALUE. The scalar
            // is added to every element, including the off-diagonal zeros.
            result.values[i] += scalar
        }
        return result
    }
    private external fun mat4iminusmat4i(result : IntArray, values : IntArray, other: IntArray)

    private external fun mat4iminusmat4iAssign(values : IntArray, other: IntArray)

    // minus: Binary minus operator of this object and another vector extra, returns a new object
    fun minus(other : mat4i): mat4i {
        var result = mat4i()
        mat4iminusmat4i(result.values, this.values, other.values)
        return result
    }

    // minusAssign: Minus assigns a vector extra to this object's vector, modifies the vector of this object
    fun minusAssign(other : mat4i): mat4i {
        mat4iminusmat4iAssign(this.values, other.values)
        return this
    }

    // subtract: Subtracts a vector extra to this object's vector, modifies the vector of this object
    fun subtract(other : mat4i): mat4i {
        mat4iminusmat4iAssign(this.values, other.values)
        return this
    }


    fun minus(scalar: Int): mat4i {
        var result = mat4i(this)
        for (i in 0..result.values.size-1) {
            result.values[i] -= scalar
        }
        return result
    }
    private external fun mat4itimesmat4i(result : IntArray, values : IntArray, other: IntArray)

    private external fun mat4itimesmat4iAssign(values : IntArray, other: IntArray)

    // times: Binary times operator of this object and another vector extra, returns a new object
    fun times(other : mat4i): mat4i {
        var result = mat4i()
        mat4itimesmat4i(result.values, this.values, other.values)
        return result
    }

    // timesAssign: Times assigns a vector extra to this object's vector, modifies the vector of this object
    fun timesAssign(other : mat4i): mat4i {
        mat4itimesmat4iAssign(this.values, other.values)
        return this
    }

    // multiply: Multiplies a vector extra to this object's vector, modifies the vector of this object
    fun multiply(other : mat4i): mat4i {
        mat4itimesmat4iAssign(this.values, other.values)
        return this
    }


    fun times(scalar: Int): mat4i {
        var result = mat4i(this)
        for (i in 0..result.values.size-1) {
            // Int multiplication wraps on overflow. For example, 65536 * 65536 gives 0.
            result.values[i] *= scalar
        }
        return result
    }

    // unaryMinus: Negation operator of this object
    operator fun unaryMinus(): mat4i {
        // Negation wraps for Int.MIN_VALUE, which stays Int.MIN_VALUE.
        val r = IntArray(4*4)
        for (i in 0..r.size-1) {
            r[i] = -(values[i])
        }
        // The freshly built array is handed over without a second copy, since no other reference
        // to it exists.
        return mat4i(r, false)
    }

    // unaryPlus: Unary positive operator of this object
    operator fun unaryPlus(): mat4i {
        // Each element is copied into a new array, so the result never shares storage with this
        // matrix.
        val r = IntArray(4*4)
        for (i in 0..r.size-1) {
            r[i] = values[i]
        }
        return mat4i(r, false)
    }

    // setIdentity: Clears all values and sets the diagonal to 1
    fun setIdentity(): mat4i {
        // Clearing every entry first is needed because the diagonal loop alone would leave the old
        // off-diagonal values in place.
        for (i in 0..4*4-1) {
            values[i] = 0
        }
        for (i in 0..3) {
            values[i*4+i] = 1
        }
        return this
    }

    private external fun mat4itimesvec3d(r: DoubleArray, m: IntArray, v: DoubleArray)

    // times: Matrix-vector multiplication, treats v as a column vector and returns a new resulting column vector
    operator fun times(v: vec3d) : vec3d {
        var r = vec3d()
        // The native call writes into r.values and the Kotlin side checks no vector lengths, so
        // v's array must have the length the native side reads.
        mat4itimesvec3d(r.values, this.values, v.values)
        return r
    }

    private external fun mat4itimesvec3f(r: FloatArray, m: IntArray, v: FloatArray)

    // times: Matrix-vector multiplication, treats v as a column vector and returns a new resulting column vector
    operator fun times(v: vec3f) : vec3f {
        var r = vec3f()
        mat4itimesvec3f(r.values, this.values, v.values)
        return r
    }

    private external fun mat4itimesvec3l(r: LongArray, m: IntArray, v: LongArray)

    // times: Matrix-vector multiplication, treats v as a column vector and returns a new resulting column vector
    operator fun times(v: vec3l) : vec3l {
        var r = vec3l()
        mat4itimesvec3l(r.values, this.values, v.values)
        return r
    }

    private external fun mat4itimesvec3i(r: IntArray, m: IntArray, v: IntArray)

    // times: Matrix-vector multiplication, treats v as a column vector and returns a new resulting column vector
    operator fun times(v: vec3i) : vec3i {
        var r = vec3i()
        mat4itimesvec3i(r.values, this.values, v.values)
        return r
    }

    private external fun mat4itimesvec4d(r: DoubleArray, m: IntArray, v: DoubleArray)

    // times: Matrix-vector multiplication, treats v as a column vector and returns a new resulting column vector
    operator fun times(v: vec4d) : vec4d {
        var r = vec4d()
        mat4itimesvec4d(r.values, this.values, v.values)
        return r
    }

    private external fun mat4itimesvec4f(r: FloatArray, m: IntArray, v: FloatArray)

    // times: Matrix-vector multiplication, treats v as a column vector and returns a new resulting column vector
    operator fun times(v: vec4f) : vec4f {
        var r = vec4f()
        mat4itimesvec4f(r.values, this.values, v.values)
        return r
    }

    private external fun mat4itimesvec4l(r: LongArray, m: IntArray, v: LongArray)

    // times: Matrix-vector multiplication, treats v as a column vector and returns a new resulting column vector
    operator fun times(v: vec4l) : vec4l {
        var r = vec4l()
        mat4itimesvec4l(r.values, this.values, v.values)
        return r
    }

    private external fun mat4itimesvec4i(r: IntArray, m: IntArray, v: IntArray)

    // times: Matrix-vector multiplication, treats v as a column vector and returns a new resulting column vector
    operator fun times(v: vec4i) : vec4i {
        var r = vec4i()
        mat4itimesvec4i(r.values, this.values, v.values)
        return r
    }
}
