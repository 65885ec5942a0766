/*
 * Holds a 3×3 matrix of doubles as a flat nine-element array in which index i*3+i is the diagonal
 * (0, 4, 8). Constructors either copy into a fresh array, widening float, long and int sources, or
 * adopt a caller's array. Arithmetic with other matrices and with vectors is handed to native
 * functions that receive the raw arrays. Scalar arithmetic and copying run in Kotlin. Operators
 * return new objects, while the Assign, add, subtract, multiply and transform methods change this
 * array in place and return this for chaining.
 */
package de.brilaro.android_native.vut_jni

class mat3d {
	/**
	 * Every constructor assigns this, either through alloc or by adopting an array. Methods that
	 * loop over 0..8 assume it holds at least nine entries.
	 */
	lateinit var values: DoubleArray

	/**
	 * Creates a zero-filled array of nine entries, so constructors that call it start from the
	 * zero matrix.
	 */
	private fun alloc() {
		values = DoubleArray(9)
	}

	constructor() {
        this.alloc()
        // Without this call the default constructor would produce the zero matrix rather than the
        // identity.
        this.setIdentity()
    }

    /**
     * With copy = true, only the first nine entries are copied, so a shorter array throws. With
     * copy = false, the array itself is kept, and later writes through either reference are seen
     * by both.
     */
    constructor(values: DoubleArray, copy: Boolean = true) {
        if (copy) {
            this.alloc()
            this.set(values)
        } else {
            this.values = values
        }
    }

    // a single value fills the diagonal, otherwise the array is used as is
    constructor(vararg values: Double) {
        // Example: mat3d(2.0) gives 2,0,0, 0,2,0, 0,0,2 because alloc zero-fills everything off
        // the diagonal. With any other count, the length is not checked, so callers must pass nine
        // values for the 0..8 loops elsewhere to work.
        if (values.size == 1) {
            this.alloc()
            val v = values[0]
            for (i in 0..2) {
                this.values[i * 3 + i] = v
            }
        } else {
            this.values = values
        }
    }

    /**
     * Builds a new identity matrix and then overwrites all nine entries, so the identity values
     * never leak into the result.
     */
    operator fun unaryMinus(): mat3d {
        val result = mat3d()
        for (i in 0..8) {
            result.values[i] = -this.values[i]
        }
        return result
    }

    /**
     * Returns an independent copy, so changes to the result do not reach this matrix.
     */
    operator fun unaryPlus(): mat3d {
        val result = mat3d()
        for (i in 0..8) {
            result.values[i] = this.values[i]
        }
        return result
    }


    /**
     * Clears all nine entries before setting the diagonal, so no old off-diagonal value survives.
     * Returns this so calls can be chained.
     */
    fun setIdentity(): mat3d {
        for (i in 0..8) {
            this.values[i] = 0.0
        }
        for (i in 0..2) {
            this.values[i * 3 + i] = 1.0
        }
        return this
    }

	/**
	 * Index is the flat position 0..8. Anything else throws ArrayIndexOutOfBoundsException from
	 * the array.
	 */
	operator fun get(i: Int) = values[i]
    operator fun set(i: Int, v: Double) {
        this.values[i] = v
    }

    /**
     * Separates entries with commas and adds a space before indices 3 and 6 to group them by
     * three. The identity prints as mat3d(1.0,0.0,0.0, 0.0,1.0,0.0, 0.0,0.0,1.0).
     */
    override fun toString(): String {
        var result = StringBuilder("mat3d(")
        for (i in 0..8) {
            if (i > 0) {
                result.append(',')
                if (i % 3 == 0) {
                    result.append(' ')
                }
            }
            result.append("${this.values[i]}")
        }
        result.append(")")
        return result.toString()
    }

    /**
     * Compares element by element with DoubleArray.contentEquals, which follows Arrays.equals. NaN
     * therefore equals NaN, 0.0 differs from -0.0, and null or any non-mat3d gives false.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? mat3d)?.let {
            this.values.contentEquals(it.values)
        } ?: kotlin.run { false }
    }

    /**
     * Derived from the same contents that equals compares, so equal matrices hash alike. Mutating
     * a matrix changes its hash, so it should not be changed while it is a key in a hash-based
     * collection.
     */
    override fun hashCode(): Int {
        return this.values.contentHashCode() * 2673
    }

    /**
     * Needs at least nine arguments, and any beyond the ninth are ignored. The existing array is
     * overwritten rather than replaced, so aliases made with copy = false see the change.
     */
    fun setv(vararg other: Double) {
        for (i in 0..8) {
            this.values[i] = other[i]
        }
    }
    fun set(other: DoubleArray) {
        for (i in 0..8) {
            this.values[i] = other[i]
        }
    }
    fun set(other: mat3d) {
        this.set(other.values)
    }
    constructor(other: mat3d) {
        this.alloc()
        this.set(other)
    }
    /**
     * Each float is widened to double exactly.
     */
    private fun setv(vararg other: Float) {
        for (i in 0..8) {
            this.values[i] = other[i].toDouble()
        }
    }
    private fun set(other: FloatArray) {
        for (i in 0..8) {
            this.values[i] = other[i].toDouble()
        }
    }
    private fun set(other: mat3f) {
        this.set(other.values)
    }
    constructor(other: mat3f) {
        this.alloc()
        this.set(other)
    }
    constructor(other: FloatArray) {
        this.alloc()
        this.set(other)
    }
    /**
     * Longs above 2^53 in magnitude can round when converted. For example, 2^53+1 is stored as
     * 2^53.
     */
    private fun setv(vararg other: Long) {
        for (i in 0..8) {
            this.values[i] = other[i].toDouble()
        }
    }
    private fun set(other: LongArray) {
        for (i in 0..8) {
            this.values[i] = other[i].toDouble()
        }
    }
    private fun set(other: mat3l) {
        this.set(other.values)
    }
    constructor(other: mat3l) {
        this.alloc()
        this.set(other)
    }
    constructor(other: LongArray) {
        this.alloc()
        this.set(other)
    }
    /**
     * Every Int is represented exactly as a Double.
     */
    private fun setv(vararg other: Int) {
        for (i in 0..8) {
            this.values[i] = other[i].toDouble()
        }
    }
    private fun set(other: IntArray) {
        for (i in 0..8) {
            this.values[i] = other[i].toDouble()
        }
    }
    private fun set(other: mat3i) {
        this.set(other.values)
    }
    constructor(other: mat3i) {
        this.alloc()
        this.set(other)
    }
    constructor(other: IntArray) {
        this.alloc()
        this.set(other)
    }

    /**
     * The result starts as a fresh identity matrix, and its array is handed to native code as the
     * output. The arrays of this and other are passed as the two inputs.
     */
    operator fun plus(other: mat3d): mat3d {
        val result = mat3d()
        mat3dplusmat3d(result.values, this.values, other.values)
        return result
    }
    /**
     * This is not declared as an operator, so `m += x` on a var resolves to plus and reassigns m
     * to a new object. Calling it by name updates this array in place, just as add does.
     */
    fun plusAssign(other: mat3d): mat3d {
        mat3dplusmat3dAssign(this.values, other.values)
        return this
    }
    fun add(other: mat3d) : mat3d {
        mat3dplusmat3dAssign(this.values, other.values)
        return this
    }
    /**
     * Adds the scalar to all nine entries, including those off the diagonal. The identity plus 1.0
     * gives 2 on the diagonal and 1 everywhere else.
     */
    operator fun plus(scalar: Double) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] + scalar
        }
        return result
    }

    operator fun minus(other: mat3d): mat3d {
        val result = mat3d()
        mat3dminusmat3d(result.values, this.values, other.values)
        return result
    }
    fun minusAssign(other: mat3d): mat3d {
        mat3dminusmat3dAssign(this.values, other.values)
        return this
    }
    fun subtract(other: mat3d) : mat3d {
        mat3dminusmat3dAssign(this.values, other.values)
        return this
    }
    /**
     * Subtracts from every entry, not only the diagonal. This matrix is left unchanged because the
     * work is done on a copy.
     */
    operator fun minus(scalar: Double) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] - scalar
        }
        return result
    }

    operator fun times(other: mat3d): mat3d {
        val result = mat3d()
        mat3dtimesmat3d(result.values, this.values, other.values)
        return result
    }
    fun timesAssign(other: mat3d): mat3d {
        mat3dtimesmat3dAssign(this.values, other.values)
        return this
    }
    fun multiply(other: mat3d) : mat3d {
        mat3dtimesmat3dAssign(this.values, other.values)
        return this
    }
    /**
     * Scales every entry of a copy, so the identity times 3.0 has 3 on the diagonal and 0
     * elsewhere.
     */
    operator fun times(scalar: Double) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] * scalar
        }
        return result
    }

    /**
     * Mixed-type operators hand the float array to native code unconverted. The result is still a
     * mat3d.
     */
    operator fun plus(other: mat3f): mat3d {
        val result = mat3d()
        mat3dplusmat3f(result.values, this.values, other.values)
        return result
    }
    fun plusAssign(other: mat3f): mat3d {
        mat3dplusmat3fAssign(this.values, other.values)
        return this
    }
    fun add(other: mat3f) : mat3d {
        mat3dplusmat3fAssign(this.values, other.values)
        return this
    }
    /**
     * The float scalar is widened to double before it is added to each entry.
     */
    operator fun plus(scalar: Float) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] + scalar
        }
        return result
    }

    operator fun minus(other: mat3f): mat3d {
        val result = mat3d()
        mat3dminusmat3f(result.values, this.values, other.values)
        return result
    }
    fun minusAssign(other: mat3f): mat3d {
        mat3dminusmat3fAssign(this.values, other.values)
        return this
    }
    fun subtract(other: mat3f) : mat3d {
        mat3dminusmat3fAssign(this.values, other.values)
        return this
    }
    operator fun minus(scalar: Float) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] - scalar
        }
        return result
    }

    operator fun times(other: mat3f): mat3d {
        val result = mat3d()
        mat3dtimesmat3f(result.values, this.values, other.values)
        return result
    }
    fun timesAssign(other: mat3f): mat3d {
        mat3dtimesmat3fAssign(this.values, other.values)
        return this
    }
    fun multiply(other: mat3f) : mat3d {
        mat3dtimesmat3fAssign(this.values, other.values)
        return this
    }
    operator fun times(scalar: Float) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] * scalar
        }
        return result
    }

    /**
     * Long operands reach native code as a LongArray, with no widening done on the Kotlin side.
     */
    operator fun plus(other: mat3l): mat3d {
        val result = mat3d()
        mat3dplusmat3l(result.values, this.values, other.values)
        return result
    }
    fun plusAssign(other: mat3l): mat3d {
        mat3dplusmat3lAssign(this.values, other.values)
        return this
    }
    fun add(other: mat3l) : mat3d {
        mat3dplusmat3lAssign(this.values, other.values)
        return this
    }
    /**
     * The long scalar is converted to double in each addition, with the same rounding above 2^53
     * as in setv.
     */
    operator fun plus(scalar: Long) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] + scalar
        }
        return result
    }

    operator fun minus(other: mat3l): mat3d {
        val result = mat3d()
        mat3dminusmat3l(result.values, this.values, other.values)
        return result
    }
    fun minusAssign(other: mat3l): mat3d {
        mat3dminusmat3lAssign(this.values, other.values)
        return this
    }
    fun subtract(other: mat3l) : mat3d {
        mat3dminusmat3lAssign(this.values, other.values)
        return this
    }
    operator fun minus(scalar: Long) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] - scalar
        }
        return result
    }

    operator fun times(other: mat3l): mat3d {
        val result = mat3d()
        mat3dtimesmat3l(result.values, this.values, other.values)
        return result
    }
    fun timesAssign(other: mat3l): mat3d {
        mat3dtimesmat3lAssign(this.values, other.values)
        return this
    }
    fun multiply(other: mat3l) : mat3d {
        mat3dtimesmat3lAssign(this.values, other.values)
        return this
    }
    operator fun times(scalar: Long) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] * scalar
        }
        return result
    }

    /**
     * Int operands are passed to native code as an IntArray, and the double result array is
     * allocated here.
     */
    operator fun plus(other: mat3i): mat3d {
        val result = mat3d()
        mat3dplusmat3i(result.values, this.values, other.values)
        return result
    }
    fun plusAssign(other: mat3i): mat3d {
        mat3dplusmat3iAssign(this.values, other.values)
        return this
    }
    fun add(other: mat3i) : mat3d {
        mat3dplusmat3iAssign(this.values, other.values)
        return this
    }
    operator fun plus(scalar: Int) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] + scalar
        }
        return result
    }

    operator fun minus(other: mat3i): mat3d {
        val result = mat3d()
        mat3dminusmat3i(result.values, this.values, other.values)
        return result
    }
    fun minusAssign(other: mat3i): mat3d {
        mat3dminusmat3iAssign(this.values, other.values)
        return this
    }
    fun subtract(other: mat3i) : mat3d {
        mat3dminusmat3iAssign(this.values, other.values)
        return this
    }
    operator fun minus(scalar: Int) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] - scalar
        }
        return result
    }

    operator fun times(other: mat3i): mat3d {
        val result = mat3d()
        mat3dtimesmat3i(result.values, this.values, other.values)
        return result
    }
    fun timesAssign(other: mat3i): mat3d {
        mat3dtimesmat3iAssign(this.values, other.values)
        return this
    }
    fun multiply(other: mat3i) : mat3d {
        mat3dtimesmat3iAssign(this.values, other.values)
        return this
    }
    operator fun times(scalar: Int) : mat3d {
        val result = mat3d(this)
        for (i in result.values.indices) {
            result.values[i] = result.values[i] * scalar
        }
        return result
    }


    /**
     * Runs Loader.init() once, when mat3d is first initialised. It therefore comes before any
     * instance exists and before any external method here is called.
     */
    companion object {
		init {
        	Loader.init();
    	}
	}

	/**
	 * Allocates a new vec3d and passes its array as the output of the native call, so the argument
	 * vector is not the output array.
	 */
	operator fun times(v: vec3d): vec3d {
		val result = vec3d()
		mat3dtimesvec3d(result.values, this.values, v.values)
		return result
	}
	operator fun times(v: vec3f): vec3d {
		val result = vec3d()
		mat3dtimesvec3f(result.values, this.values, v.values)
		return result
	}
	operator fun times(v: vec3l): vec3d {
		val result = vec3d()
		mat3dtimesvec3l(result.values, this.values, v.values)
		return result
	}
	operator fun times(v: vec3i): vec3d {
		val result = vec3d()
		mat3dtimesvec3i(result.values, this.values, v.values)
		return result
	}

	/**
	 * Passes this 3×3 array together with the vector's array to native code and returns a new
	 * vec2d that holds the output.
	 */
	operator fun times(v: vec2d): vec2d {
		val result = vec2d()
		mat3dtimesvec2d(result.values, this.values, v.values)
		return result
	}
	operator fun times(v: vec2f): vec2d {
		val result = vec2d()
		mat3dtimesvec2f(result.values, this.values, v.values)
		return result
	}
	operator fun times(v: vec2l): vec2d {
		val result = vec2d()
		mat3dtimesvec2l(result.values, this.values, v.values)
		return result
	}
	operator fun times(v: vec2i): vec2d {
		val result = vec2d()
		mat3dtimesvec2i(result.values, this.values, v.values)
		return result
	}


	/**
	 * Three-array variants write into result and take lhs and rhs as inputs. The Kotlin callers
	 * always pass this.values as lhs.
	 */
	private external fun mat3dplusmat3d(result: DoubleArray, lhs: DoubleArray, rhs: DoubleArray)
	private external fun mat3dplusmat3f(result: DoubleArray, lhs: DoubleArray, rhs: FloatArray)
	private external fun mat3dplusmat3l(result: DoubleArray, lhs: DoubleArray, rhs: LongArray)
	private external fun mat3dplusmat3i(result: DoubleArray, lhs: DoubleArray, rhs: IntArray)
	private external fun mat3dminusmat3d(result: DoubleArray, lhs: DoubleArray, rhs: DoubleArray)
	private external fun mat3dminusmat3f(result: DoubleArray, lhs: DoubleArray, rhs: FloatArray)
	private external fun mat3dminusmat3l(result: DoubleArray, lhs: DoubleArray, rhs: LongArray)
	private external fun mat3dminusmat3i(result: DoubleArray, lhs: DoubleArray, rhs: IntArray)
	private external fun mat3dtimesmat3d(result: DoubleArray, lhs: DoubleArray, rhs: DoubleArray)
	private external fun mat3dtimesmat3f(result: DoubleArray, lhs: DoubleArray, rhs: FloatArray)
	private external fun mat3dtimesmat3l(result: DoubleArray, lhs: DoubleArray, rhs: LongArray)
	private external fun mat3dtimesmat3i(result: DoubleArray, lhs: DoubleArray, rhs: IntArray)

	/**
	 * Two-array Assign variants are called with this.values as lhs, and every in-place method here
	 * relies on them to update that array.
	 */
	private external fun mat3dplusmat3dAssign(lhs: DoubleArray, rhs: DoubleArray)
	private external fun mat3dplusmat3fAssign(lhs: DoubleArray, rhs: FloatArray)
	private external fun mat3dplusmat3lAssign(lhs: DoubleArray, rhs: LongArray)
	private external fun mat3dplusmat3iAssign(lhs: DoubleArray, rhs: IntArray)
	private external fun mat3dminusmat3dAssign(lhs: DoubleArray, rhs: DoubleArray)
	private external fun mat3dminusmat3fAssign(lhs: DoubleArray, rhs: FloatArray)
	private external fun mat3dminusmat3lAssign(lhs: DoubleArray, rhs: LongArray)
	private external fun mat3dminusmat3iAssign(lhs: DoubleArray, rhs: IntArray)
	private external fun mat3dtimesmat3dAssign(lhs: DoubleArray, rhs: DoubleArray)
	private external fun mat3dtimesmat3fAssign(lhs: DoubleArray, rhs: FloatArray)
	private external fun mat3dtimesmat3lAssign(lhs: DoubleArray, rhs: LongArray)
	private external fun mat3dtimesmat3iAssign(lhs: DoubleArray, rhs: IntArray)

	/**
	 * Each is called with r set to a new vector's array and m set to this matrix's nine values.
	 */
	private external fun mat3dtimesvec3d(r: DoubleArray, m : DoubleArray, v: DoubleArray)
	private external fun mat3dtimesvec3f(r: DoubleArray, m : DoubleArray, v: FloatArray)
	private external fun mat3dtimesvec3l(r: DoubleArray, m : DoubleArray, v: LongArray)
	private external fun mat3dtimesvec3i(r: DoubleArray, m : DoubleArray, v: IntArray)

	private external fun mat3dtimesvec2d(r: DoubleArray, m : DoubleArray, v: DoubleArray)
	private external fun mat3dtimesvec2f(r: DoubleArray, m : DoubleArray, v: FloatArray)
	private external fun mat3dtimesvec2l(r: DoubleArray, m : DoubleArray, v: LongArray)
	private external fun mat3dtimesvec2i(r: DoubleArray, m : DoubleArray, v: IntArray)

	@JvmOverloads
	fun mapRect(target: vec4d, source: vec4d, fitMode: FitMode, gravityX :FitGravity = FitGravity.MID, gravityY :FitGravity = FitGravity.MID) : mat3d {
        mapRect(this.values, target.values, source.values, fitMode.ordinal, gravityX.ordinal, gravityY.ordinal)
        return this
    }

    /**
     * factors.x and factors.y are sent as separate doubles along with the pivot coordinates, and
     * the pivot defaults to vec2d(0). This array is passed for in-place update, and this is
     * returned.
     */
    @JvmOverloads
    fun scale(factors: vec2d, pivot: vec2d = vec2d(0)): mat3d {
        Nscale(this.values, factors.x, factors.y, pivot.x, pivot.y)
        return this
    }

    /**
     * Takes degrees and converts them to radians before the native call, so 90.0 becomes PI/2 ≈
     * 1.5708.
     */
    @JvmOverloads
    fun rotate(deg: Double, pivot: vec2d = vec2d(0)): mat3d {
        Nrotate(this.values, deg * kotlin.math.PI / 180.0, pivot.x, pivot.y)
        return this
    }

    /**
     * Passes the offset components to native code together with this array and returns this so
     * calls can be chained.
     */
    fun translate(offset: vec2d) : mat3d {
        Ntranslate(this.values, offset.x, offset.y)
        return this
    }

    /**
     * Does not change this matrix. A non-null native result is wrapped with copy = false, so the
     * returned matrix owns that array directly, and a null from native code is returned as null.
     */
    fun invert() : mat3d? {
        val rawResult = mat3dinvert(this.values)
        if (rawResult != null) {
            return mat3d(rawResult, false)
        } else {
            return null
        }
    }

    /**
     * Returns null or a fresh array, and invert relies on that array not being shared with this
     * one.
     */
    private external fun mat3dinvert(arr: DoubleArray) : DoubleArray?
    private external fun mapRect(arr: DoubleArray, target: DoubleArray, source: DoubleArray, fitMode: Int, gravx: Int, gravy: Int)
    /**
     * These transform functions receive this matrix's array together with plain doubles unpacked
     * from the vec2d arguments.
     */
    private external fun Nscale(arr: DoubleArray, x: Double, y: Double, px: Double, py: Double)
    private external fun Nrotate(arr: DoubleArray, rad: Double, px: Double, py: Double)
    private external fun Ntranslate(arr: DoubleArray, px: Double, py: Double)
}
