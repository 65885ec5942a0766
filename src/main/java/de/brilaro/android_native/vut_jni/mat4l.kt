/*
 * Holds a 4x4 matrix of Long values in a flat 16-entry array. It can be built as a diagonal,
 * copied or converted from float, double and int matrices or arrays, and combined with other
 * matrices, scalars and vectors. Scalar arithmetic is done in Kotlin on a converted float or
 * double copy. Matrix-matrix and matrix-vector arithmetic is handed to the native routines
 * declared at the end. Those routines take the destination array first, this matrix's array second
 * and the operand's array third; the Assign forms drop the destination. The companion object's
 * initializer calls Loader.init() when the class is initialized, before any instance can reach a
 * native method.
 */
package de.brilaro.android_native.vut_jni

class mat4l {
	/**
	 * Every constructor assigns this, so a constructed instance never hits the lateinit check. The
	 * diagonal lies at indices 0, 5, 10 and 15 (i*4+i). The non-copying paths keep the caller's
	 * array as is, with no length check.
	 */
	lateinit var values: LongArray
	
	private fun alloc() {
		// A new LongArray starts all zero, which the diagonal constructor relies on for its
		// off-diagonal entries.
		values = LongArray(16)
	}
	
	// identity matrix
	constructor() : this(1L)
	
	/**
	 * With copy = true, the first 16 entries are copied into a fresh array, and a shorter array
	 * throws. With copy = false, this matrix shares the caller's array, so a later write on either
	 * side is seen by both.
	 */
	constructor(values: LongArray, copy: Boolean = true) {
		if (copy) {
			alloc()
			set(values)
		} else {
			this.values = values
		}
	}

	constructor(vararg values: Long) {
		// One argument builds a diagonal: mat4l(3L) puts 3 at 0, 5, 10 and 15 and 0 elsewhere, and
		// the no-argument constructor passes 1L to get the identity. Any other count stores the
		// vararg array itself, so only exactly 16 values give a full matrix.
		if (values.size == 1) {
			alloc()
			for (i in 0..3) {
				this.values[i*4+i] = values[0]
			}
		} else {
			this.values = values
		}
	}
	
	/**
	 * Negation overflows for Long.MIN_VALUE, so such an entry stays Long.MIN_VALUE in the result.
	 */
	operator fun unaryMinus(): mat4l {
		val ls = LongArray(16)
		for (i in 0..15) {
			ls[i] = -values[i]
		}
		return mat4l(ls, false)
	}

	/**
	 * Returns an independent copy, so later changes to the result do not reach this matrix.
	 */
	operator fun unaryPlus(): mat4l {
		val ls = LongArray(16)
		for (i in 0..15) {
			ls[i] = values[i]
		}
		return mat4l(ls, false)
	}
	
	/**
	 * All entries are zeroed before the diagonal is set, so old off-diagonal values vanish. It
	 * returns this for chaining.
	 */
	fun setIdentity(): mat4l {
		for (i in 0..15) {
			values[i] = 0L
		}
		for (i in 0..3) {
			values[i*4+i] = 1.toLong()
		}
		return this
	}
	
	/**
	 * The index is the flat position 0..15; anything outside throws from the array access, and the
	 * same holds for set below.
	 */
	operator fun get(index: Int): Long {
		return values[index]
	}
	
	operator fun set(index: Int, value: Long) {
		values[index] = value
	}
	
	/**
	 * Entries are grouped by four: the identity prints as mat4l(1,0,0,0, 0,1,0,0, 0,0,1,0,
	 * 0,0,0,1), with a space after the comma before indices 4, 8 and 12.
	 */
	override fun toString(): String {
		val builder = StringBuilder("mat4l(")
		for (i in 0..15) {
			if (i > 0) {
				builder.append(',')
				if (i % 4 == 0) {
					builder.append(' ')
				}
			}
			builder.append("${values[i]}")
		}
		builder.append(")")
		return builder.toString()
	}
	
	/**
	 * Compares contents rather than identity, so two matrices with separate arrays holding the
	 * same 16 values are equal.
	 */
	override fun equals(other: Any?): Boolean {
		return if (other is mat4l) {
			java.util.Arrays.equals(values, other.values)
		} else {
			false
		}
	}
	
	/**
	 * Scaling the content hash by a fixed factor still gives equal matrices equal hashes, matching
	 * equals.
	 */
	override fun hashCode(): Int {
		return java.util.Arrays.hashCode(values) * 0x0A71
	}
	
	/**
	 * toLong truncates toward zero (2.9f becomes 2, -2.9f becomes -2), maps NaN to 0 and clamps
	 * out-of-range values to Long.MIN_VALUE or Long.MAX_VALUE.
	 */
	private fun setv(vararg other: Float) {
		for (i in 0..15) {
			values[i] = other[i].toLong()
		}
	}
	private fun set(other: FloatArray) {
		for (i in 0..15) {
			values[i] = other[i].toLong()
		}
	}
	private fun set(other: mat4f) {
		set(other.values)
	}
	/**
	 * Always allocates, then converts all 16 float entries, so the result never shares storage
	 * with the source.
	 */
	constructor(other: mat4f) {
		alloc()
		set(other)
	}
	constructor(other: FloatArray) {
		alloc()
		set(other)
	}

	/**
	 * Doubles go through the same truncating toLong conversion as the float overloads.
	 */
	private fun setv(vararg other: Double) {
		for (i in 0..15) {
			values[i] = other[i].toLong()
		}
	}
	private fun set(other: DoubleArray) {
		for (i in 0..15) {
			values[i] = other[i].toLong()
		}
	}
	private fun set(other: mat4d) {
		set(other.values)
	}
	constructor(other: mat4d) {
		alloc()
		set(other)
	}
	constructor(other: DoubleArray) {
		alloc()
		set(other)
	}

	/**
	 * These public overloads copy the first 16 longs into the existing array without reallocating,
	 * so an array shared through a non-copying constructor sees the change.
	 */
	fun setv(vararg other: Long) {
		for (i in 0..15) {
			values[i] = other[i]
		}
	}
	fun set(other: LongArray) {
		for (i in 0..15) {
			values[i] = other[i]
		}
	}
	fun set(other: mat4l) {
		set(other.values)
	}
	/**
	 * The copy constructor allocates first, so the copy and other never share an array.
	 */
	constructor(other: mat4l) {
		alloc()
		set(other)
	}

	/**
	 * Int to Long widening is exact, so the int paths lose nothing.
	 */
	private fun setv(vararg other: Int) {
		for (i in 0..15) {
			values[i] = other[i].toLong()
		}
	}
	private fun set(other: IntArray) {
		for (i in 0..15) {
			values[i] = other[i].toLong()
		}
	}
	private fun set(other: mat4i) {
		set(other.values)
	}
	constructor(other: mat4i) {
		alloc()
		set(other)
	}
	constructor(other: IntArray) {
		alloc()
		set(other)
	}

	
	/**
	 * The new mat4d's array goes to the native call as the destination, followed by this matrix's
	 * longs and the other's doubles.
	 */
	operator fun plus(other: mat4d): mat4d {
		val mat4d = mat4d()
		mat4lplusmat4d(mat4d.values, values, other.values)
		return mat4d
	}
	/**
	 * The native call gets no separate destination, only this matrix's long array and the operand.
	 * The method returns this for chaining, and add makes the identical call.
	 */
	fun plusAssign(other: mat4d): mat4l {
		mat4lplusmat4dAssign(values, other.values)
		return this;
	}
	fun add(other: mat4d): mat4l  {
		mat4lplusmat4dAssign(values, other.values)
		return this;
	}
	
	/**
	 * Starts from a mat4d built from this matrix, then adds the scalar to each of its entries in
	 * Kotlin, so an entry of 2.0 becomes 2.5 for scalar 0.5.
	 */
	operator fun plus(scalar: Double): mat4d {
		val mat4d = mat4d(this)
		for (i in 0..mat4d.values.size-1) {
			mat4d.values[i]+=scalar
		}
		return mat4d
	}
	
	/**
	 * Same destination-first native pattern as plus, with the other matrix subtracted.
	 */
	operator fun minus(other: mat4d): mat4d {
		val mat4d = mat4d()
		mat4lminusmat4d(mat4d.values, values, other.values)
		return mat4d
	}
	fun minusAssign(other: mat4d): mat4l {
		mat4lminusmat4dAssign(values, other.values)
		return this;
	}
	fun subtract(other: mat4d): mat4l  {
		mat4lminusmat4dAssign(values, other.values)
		return this;
	}
	
	/**
	 * Subtracts the scalar from every entry of the converted double copy.
	 */
	operator fun minus(scalar: Double): mat4d {
		val mat4d = mat4d(this)
		for (i in 0..mat4d.values.size-1) {
			mat4d.values[i]-=scalar
		}
		return mat4d
	}
	
	operator fun times(other: mat4d): mat4d {
		val mat4d = mat4d()
		mat4ltimesmat4d(mat4d.values, values, other.values)
		return mat4d
	}
	fun timesAssign(other: mat4d): mat4l {
		mat4ltimesmat4dAssign(values, other.values)
		return this;
	}
	fun multiply(other: mat4d): mat4l  {
		mat4ltimesmat4dAssign(values, other.values)
		return this;
	}
	
	/**
	 * Multiplies every entry of the converted double copy by the scalar.
	 */
	operator fun times(scalar: Double): mat4d {
		val mat4d = mat4d(this)
		for (i in 0..mat4d.values.size-1) {
			mat4d.values[i]*=scalar
		}
		return mat4d
	}
	
	operator fun plus(other: mat4f): mat4f {
		val mat4f = mat4f()
		mat4lplusmat4f(mat4f.values, values, other.values)
		return mat4f
	}
	fun plusAssign(other: mat4f): mat4l {
		mat4lplusmat4fAssign(values, other.values)
		return this;
	}
	fun add(other: mat4f): mat4l  {
		mat4lplusmat4fAssign(values, other.values)
		return this;
	}
	
	/**
	 * Works like the double scalar path, but the converted copy and the arithmetic are in float.
	 */
	operator fun plus(scalar: Float): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]+=scalar
		}
		return mat4f
	}
	
	operator fun minus(other: mat4f): mat4f {
		val mat4f = mat4f()
		mat4lminusmat4f(mat4f.values, values, other.values)
		return mat4f
	}
	fun minusAssign(other: mat4f): mat4l {
		mat4lminusmat4fAssign(values, other.values)
		return this;
	}
	fun subtract(other: mat4f): mat4l  {
		mat4lminusmat4fAssign(values, other.values)
		return this;
	}
	
	operator fun minus(scalar: Float): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]-=scalar
		}
		return mat4f
	}
	
	operator fun times(other: mat4f): mat4f {
		val mat4f = mat4f()
		mat4ltimesmat4f(mat4f.values, values, other.values)
		return mat4f
	}
	fun timesAssign(other: mat4f): mat4l {
		mat4ltimesmat4fAssign(values, other.values)
		return this;
	}
	fun multiply(other: mat4f): mat4l  {
		mat4ltimesmat4fAssign(values, other.values)
		return this;
	}
	
	operator fun times(scalar: Float): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]*=scalar
		}
		return mat4f
	}
	
	/**
	 * Adding two long matrices yields a mat4f here, because the native destination is a
	 * FloatArray.
	 */
	operator fun plus(other: mat4l): mat4f {
		val mat4f = mat4f()
		mat4lplusmat4l(mat4f.values, values, other.values)
		return mat4f
	}
	fun plusAssign(other: mat4l): mat4l {
		mat4lplusmat4lAssign(values, other.values)
		return this;
	}
	fun add(other: mat4l): mat4l  {
		mat4lplusmat4lAssign(values, other.values)
		return this;
	}
	
	/**
	 * The Long scalar is added to each float entry through Float.plus(Long), so the sum is
	 * computed in float.
	 */
	operator fun plus(scalar: Long): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]+=scalar
		}
		return mat4f
	}
	
	operator fun minus(other: mat4l): mat4f {
		val mat4f = mat4f()
		mat4lminusmat4l(mat4f.values, values, other.values)
		return mat4f
	}
	fun minusAssign(other: mat4l): mat4l {
		mat4lminusmat4lAssign(values, other.values)
		return this;
	}
	fun subtract(other: mat4l): mat4l  {
		mat4lminusmat4lAssign(values, other.values)
		return this;
	}
	
	operator fun minus(scalar: Long): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]-=scalar
		}
		return mat4f
	}
	
	/**
	 * Like plus above, the product of two long matrices is written into a FloatArray destination.
	 */
	operator fun times(other: mat4l): mat4f {
		val mat4f = mat4f()
		mat4ltimesmat4l(mat4f.values, values, other.values)
		return mat4f
	}
	fun timesAssign(other: mat4l): mat4l {
		mat4ltimesmat4lAssign(values, other.values)
		return this;
	}
	fun multiply(other: mat4l): mat4l  {
		mat4ltimesmat4lAssign(values, other.values)
		return this;
	}
	
	operator fun times(scalar: Long): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]*=scalar
		}
		return mat4f
	}
	
	operator fun plus(other: mat4i): mat4f {
		val mat4f = mat4f()
		mat4lplusmat4i(mat4f.values, values, other.values)
		return mat4f
	}
	fun plusAssign(other: mat4i): mat4l {
		mat4lplusmat4iAssign(values, other.values)
		return this;
	}
	fun add(other: mat4i): mat4l  {
		mat4lplusmat4iAssign(values, other.values)
		return this;
	}
	
	/**
	 * The Int scalar is applied to each float entry, so the arithmetic happens in float.
	 */
	operator fun plus(scalar: Int): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]+=scalar
		}
		return mat4f
	}
	
	operator fun minus(other: mat4i): mat4f {
		val mat4f = mat4f()
		mat4lminusmat4i(mat4f.values, values, other.values)
		return mat4f
	}
	fun minusAssign(other: mat4i): mat4l {
		mat4lminusmat4iAssign(values, other.values)
		return this;
	}
	fun subtract(other: mat4i): mat4l  {
		mat4lminusmat4iAssign(values, other.values)
		return this;
	}
	
	operator fun minus(scalar: Int): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]-=scalar
		}
		return mat4f
	}
	
	operator fun times(other: mat4i): mat4f {
		val mat4f = mat4f()
		mat4ltimesmat4i(mat4f.values, values, other.values)
		return mat4f
	}
	fun timesAssign(other: mat4i): mat4l {
		mat4ltimesmat4iAssign(values, other.values)
		return this;
	}
	fun multiply(other: mat4i): mat4l  {
		mat4ltimesmat4iAssign(values, other.values)
		return this;
	}
	
	operator fun times(scalar: Int): mat4f {
		val mat4f = mat4f(this)
		for (i in 0..mat4f.values.size-1) {
			mat4f.values[i]*=scalar
		}
		return mat4f
	}

	
	/**
	 * Each vector product allocates the result vector and passes its array first, then this
	 * matrix's array, then the input vector's array.
	 */
	operator fun times(v: vec4d): vec4d {
		val r = vec4d()
		mat4ltimesvec4d(r.values, values, v.values)
		return r
	}
	operator fun times(v: vec4f): vec4f {
		val r = vec4f()
		mat4ltimesvec4f(r.values, values, v.values)
		return r
	}
	operator fun times(v: vec4l): vec4l {
		val r = vec4l()
		mat4ltimesvec4l(r.values, values, v.values)
		return r
	}
	/**
	 * Int vectors produce a vec4l, whose destination type matches this matrix's Long elements.
	 */
	operator fun times(v: vec4i): vec4l {
		val r = vec4l()
		mat4ltimesvec4i(r.values, values, v.values)
		return r
	}
	
	/**
	 * The three-component vector types follow the same calling pattern with the full 16-entry
	 * matrix array.
	 */
	operator fun times(v: vec3d): vec3d {
		val r = vec3d()
		mat4ltimesvec3d(r.values, values, v.values)
		return r
	}
	operator fun times(v: vec3f): vec3f {
		val r = vec3f()
		mat4ltimesvec3f(r.values, values, v.values)
		return r
	}
	operator fun times(v: vec3l): vec3l {
		val r = vec3l()
		mat4ltimesvec3l(r.values, values, v.values)
		return r
	}
	operator fun times(v: vec3i): vec3l {
		val r = vec3l()
		mat4ltimesvec3i(r.values, values, v.values)
		return r
	}
	
	companion object {
		/**
		 * Runs once when the class is initialized, so whatever Loader.init prepares is in place
		 * before any external method below is called.
		 */
		init {
			de.brilaro.android_native.vut_jni.Loader.init()
		}
	}
	
	/**
	 * arr0 is the destination, arr1 is this matrix's array and arr2 is the operand's array; each
	 * Assign form drops arr0.
	 */
	private external fun mat4lplusmat4d(arr0: DoubleArray, arr1: LongArray, arr2: DoubleArray)
	private external fun mat4lplusmat4dAssign(arr1: LongArray, arr2: DoubleArray)
	
	private external fun mat4lminusmat4d(arr0: DoubleArray, arr1: LongArray, arr2: DoubleArray)
	private external fun mat4lminusmat4dAssign(arr1: LongArray, arr2: DoubleArray)
	
	private external fun mat4ltimesmat4d(arr0: DoubleArray, arr1: LongArray, arr2: DoubleArray)
	private external fun mat4ltimesmat4dAssign(arr1: LongArray, arr2: DoubleArray)
	
	private external fun mat4lplusmat4f(arr0: FloatArray, arr1: LongArray, arr2: FloatArray)
	private external fun mat4lplusmat4fAssign(arr1: LongArray, arr2: FloatArray)
	
	private external fun mat4lminusmat4f(arr0: FloatArray, arr1: LongArray, arr2: FloatArray)
	private external fun mat4lminusmat4fAssign(arr1: LongArray, arr2: FloatArray)
	
	private external fun mat4ltimesmat4f(arr0: FloatArray, arr1: LongArray, arr2: FloatArray)
	private external fun mat4ltimesmat4fAssign(arr1: LongArray, arr2: FloatArray)
	
	private external fun mat4lplusmat4l(arr0: FloatArray, arr1: LongArray, arr2: LongArray)
	private external fun mat4lplusmat4lAssign(arr1: LongArray, arr2: LongArray)
	
	private external fun mat4lminusmat4l(arr0: FloatArray, arr1: LongArray, arr2: LongArray)
	private external fun mat4lminusmat4lAssign(arr1: LongArray, arr2: LongArray)
	
	private external fun mat4ltimesmat4l(arr0: FloatArray, arr1: LongArray, arr2: LongArray)
	private external fun mat4ltimesmat4lAssign(arr1: LongArray, arr2: LongArray)
	
	private external fun mat4lplusmat4i(arr0: FloatArray, arr1: LongArray, arr2: IntArray)
	private external fun mat4lplusmat4iAssign(arr1: LongArray, arr2: IntArray)
	
	private external fun mat4lminusmat4i(arr0: FloatArray, arr1: LongArray, arr2: IntArray)
	private external fun mat4lminusmat4iAssign(arr1: LongArray, arr2: IntArray)
	
	private external fun mat4ltimesmat4i(arr0: FloatArray, arr1: LongArray, arr2: IntArray)
	private external fun mat4ltimesmat4iAssign(arr1: LongArray, arr2: IntArray)

	/**
	 * r receives the result, m is this matrix's 16 longs and v is the input vector's array.
	 */
	private external fun mat4ltimesvec4d(r: DoubleArray, m: LongArray, v: DoubleArray);
	private external fun mat4ltimesvec4f(r: FloatArray, m: LongArray, v: FloatArray);
	private external fun mat4ltimesvec4l(r: LongArray, m: LongArray, v: LongArray);
	private external fun mat4ltimesvec4i(r: LongArray, m: LongArray, v: IntArray);
	private external fun mat4ltimesvec3d(r: DoubleArray, m: LongArray, v: DoubleArray);
	private external fun mat4ltimesvec3f(r: FloatArray, m: LongArray, v: FloatArray);
	private external fun mat4ltimesvec3l(r: LongArray, m: LongArray, v: LongArray);
	private external fun mat4ltimesvec3i(r: LongArray, m: LongArray, v: IntArray);
}
