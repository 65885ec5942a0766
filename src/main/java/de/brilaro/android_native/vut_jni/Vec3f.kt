/*
 * Implements vec3f, a three-component Float vector over a mutable FloatArray of length 3.
 * Top-level helpers let scalars stand on the left of +, -, * and /, and provide free min, max and
 * length functions. Arithmetic against vec3d returns vec3d; arithmetic against vec3f, vec3l,
 * vec3i, or scalars of those types, stays vec3f, with Long and Int operands converted to Float.
 * Vector and scalar overloads delegate to the array overloads, which hold the per-component loops,
 * and scalars are broadcast first. Operators and the rounding and math methods allocate new
 * results, while set, setf, the index setter and the x/y/z and r/g/b setters mutate in place.
 */
package de.brilaro.android_native.vut_jni

import java.util.Arrays

/**
 * Free-function length; vec3f(1,2,2) gives 3.0.
 */
inline fun length(v:vec3f):Double { return v.length()}
inline fun lengthf(v:vec3f):Float { return v.lengthf()}


/**
 * The scalar is broadcast with vec3d(this) and combined in Double, so 1.0 - v subtracts each
 * component of v from 1.0.
 */
operator inline fun Double.plus(vector:vec3f):vec3d { return (vec3d(this)).plus(vector) }
operator inline fun Double.minus(vector:vec3f):vec3d { return (vec3d(this)).minus(vector) }
operator inline fun Double.times(vector:vec3f):vec3d { return (vec3d(this)).times(vector) }
operator inline fun Double.div(vector:vec3f):vec3d { return (vec3d(this)).div(vector) }
inline fun min(v1:vec3f,v2:vec3d):vec3d { return v1.min(v2) }
inline fun max(v1:vec3f,v2:vec3d):vec3d { return v1.max(v2) }


/**
 * A Float scalar on the left is broadcast with vec3f(this): 6f / vec3f(1f,2f,3f) gives (6,3,2).
 */
operator inline fun Float.plus(vector:vec3f):vec3f { return (vec3f(this)).plus(vector) }
operator inline fun Float.minus(vector:vec3f):vec3f { return (vec3f(this)).minus(vector) }
operator inline fun Float.times(vector:vec3f):vec3f { return (vec3f(this)).times(vector) }
operator inline fun Float.div(vector:vec3f):vec3f { return (vec3f(this)).div(vector) }
inline fun min(v1:vec3f,v2:vec3f):vec3f { return v1.min(v2) }
inline fun max(v1:vec3f,v2:vec3f):vec3f { return v1.max(v2) }


/**
 * Long and Int scalars are wrapped in vec3l or vec3i, whose operators against vec3f produce the
 * vec3f result.
 */
operator inline fun Long.plus(vector:vec3f):vec3f { return (vec3l(this)).plus(vector) }
operator inline fun Long.minus(vector:vec3f):vec3f { return (vec3l(this)).minus(vector) }
operator inline fun Long.times(vector:vec3f):vec3f { return (vec3l(this)).times(vector) }
operator inline fun Long.div(vector:vec3f):vec3f { return (vec3l(this)).div(vector) }
inline fun min(v1:vec3f,v2:vec3l):vec3f { return v1.min(v2) }
inline fun max(v1:vec3f,v2:vec3l):vec3f { return v1.max(v2) }


operator inline fun Int.plus(vector:vec3f):vec3f { return (vec3i(this)).plus(vector) }
operator inline fun Int.minus(vector:vec3f):vec3f { return (vec3i(this)).minus(vector) }
operator inline fun Int.times(vector:vec3f):vec3f { return (vec3i(this)).times(vector) }
operator inline fun Int.div(vector:vec3f):vec3f { return (vec3i(this)).div(vector) }
inline fun min(v1:vec3f,v2:vec3i):vec3f { return v1.min(v2) }
inline fun max(v1:vec3f,v2:vec3i):vec3f { return v1.max(v2) }

class vec3f {
	/**
	 * Backing store, read at indices 0..2. It is public and reassignable; after the non-copying
	 * constructor it is the caller's own array.
	 */
	var values: FloatArray


	/**
	 * Destructuring: val (x, y, z) = v.
	 */
	operator fun component1(): Float {
		return values[ 0 ]
	}

	operator fun component2(): Float {
		return values[ 1 ]
	}

	operator fun component3(): Float {
		return values[ 2 ]
	}
	/**
	 * Zero vector; the vector-copy constructors chain to it for storage before copying.
	 */
	constructor() {
		values = FloatArray( 3 )
	}


	// copy == false adopts the given array as backing storage
	constructor( values: FloatArray, copy: Boolean ) {

		// The copying path reads exactly indices 0..2, so a shorter array throws and extra
		// elements are ignored.
		if ( copy ) {
			this.values = FloatArray( 3 )
			set( values )
		} else this.values = values
	}

	/**
	 * Negates into a fresh array that is adopted without a second copy; the local values shadows
	 * the field, which is why the field is read as this.values.
	 */
	operator fun unaryMinus(): vec3f {
		val values = FloatArray( 3 )
		for ( i in 0..2 ) values[ i ] = -this.values[ i ]
		return vec3f( values, false )
	}

	/**
	 * Returns a copy, so changes to the result leave this vector unchanged.
	 */
	operator fun unaryPlus(): vec3f {
		val values = FloatArray( 3 )
		for ( i in 0..2 ) values[ i ] = this.values[ i ]
		return vec3f( values, false )
	}

	/**
	 * Arrays.equals compares floats by bit pattern, so NaN equals NaN but 0.0f and -0.0f differ.
	 * Only another vec3f can be equal.
	 */
	override fun equals( other: Any? ): Boolean {
		if ( other is vec3f ) {
			if ( !Arrays.equals( this.values, other.values ) ) return false
		} else return false
		return true
	}

	/**
	 * The hash is content-based like equals, so equal vectors always hash alike; the Arrays hash
	 * is scaled by 236.
	 */
	override fun hashCode(): Int {
		return Arrays.hashCode( this.values ) * 236
	}

	/**
	 * The dot product is summed in Float, then widened for a Double square root: (1,2,2) gives 9
	 * and then 3.0.
	 */
	fun length(): Double {
		return Math.sqrt( this.dot( this ).toDouble() )
	}

	/**
	 * Performs the same computation as length, rounded back to Float.
	 */
	fun lengthf(): Float {
		return Math.sqrt( this.dot( this ).toDouble() ).toFloat()
	}

	operator fun get( index: Int ): Float {
		return values[ index ]
	}

	/**
	 * Writes the arguments from index 0, converting each with Number.toFloat. Two arguments leave
	 * z unchanged, and a fourth throws ArrayIndexOutOfBoundsException. Returns this.
	 */
	fun setf( vararg values: Number ): vec3f {
		for ( i in values.indices ) this.values[ i ] = values[ i ].toFloat()
		return this
	}

	/**
	 * Backs v[i] = value and returns this for direct chained calls.
	 */
	operator fun set( index: Int, value: Float ): vec3f {
		values[ index ] = value
		return this
	}

	/**
	 * Formats as vec3f(1.0,2.0,3.0), using Float's default text.
	 */
	override fun toString(): String {
		val sb = StringBuilder( "vec3f(" )
		for ( i in 0..2 ) {
			if ( i > 0 ) sb.append( ',' )
			sb.append( "" + values[ i ] )
		}
		return sb.append( ")" ).toString()
	}

	/**
	 * Computes the absolute value of each component into a new vector; -0.0f becomes 0.0f.
	 */
	fun abs(): vec3f {
		val res= vec3f()
		for( i in 0..2 ) res.set( i, Math.abs( this[ i ]) )
		return res
	}

	var x: Float
		get() {
			return values[ 0 ]
		}
		set( value ) {
			values[ 0 ] = value }

	var y: Float
		get() {
			return values[ 1 ]
		}
		set( value ) {
			values[ 1 ] = value
		}

	var z: Float
		get() {
			return values[ 2 ]
		}
		set( value ) {
			values[ 2 ] = value
		}

	/**
	 * r, g and b are aliases of x, y and z on the same indices, so writing r changes x.
	 */
	var r: Float
		get() {
			return values[ 0 ]
		}
		set( value ) {
			values[ 0 ] = value }

	var g: Float
		get() {
			return values[ 1 ]
		}
		set( value ) {
			values[ 1 ] = value
		}

	var b: Float
		get() {
			return values[ 2 ]
		}
		set( value ) {
			values[ 2 ] = value
		}


	/**
	 * Each double is narrowed with toFloat, rounding to the nearest float; values beyond the Float
	 * range become Infinity.
	 */
	constructor( values: DoubleArray ) {
		this.values = FloatArray( 3 )
		set( values )
	}

	constructor( toCopy: vec3d ) : this() {
		set( toCopy.values )
	}

	/**
	 * Broadcast constructor from a double, narrowed once and written into all three slots.
	 */
	constructor( allValues: Double ) {
		values = FloatArray( 3 )
		for ( i in 0..2 ) values[ i ] = allValues.toFloat()
	}


	/**
	 * The private conversion setters are used only by the constructors; the public set overloads
	 * take only Float data.
	 */
	private fun set( values: DoubleArray ): vec3f {
		for ( i in 0..2 ) this.values[ i ] = values[ i ].toFloat()
		return this
	}

	private fun set( toCopy: vec3d ): vec3f {
		return set( toCopy.values )
	}
	

	constructor( values: FloatArray ) {
		this.values = FloatArray( 3 )
		set( values )
	}

	constructor( toCopy: vec3f ) : this() {
		set( toCopy.values )
	}

	constructor( allValues: Float ) {
		values = FloatArray( 3 )
		for ( i in 0..2 ) values[ i ] = allValues
	}


	/**
	 * Public copy-in from indices 0..2 of the array; returns this.
	 */
	fun set( values: FloatArray ): vec3f {
		for ( i in 0..2 ) this.values[ i ] = values[ i ]
		return this
	}

	/**
	 * Copies the values, so the two vectors stay independent afterwards.
	 */
	fun set( toCopy: vec3f ): vec3f {
		return set( toCopy.values )
	}
	

	/**
	 * Long components round to the nearest float, so magnitudes above 2^24 lose precision:
	 * 16777217 becomes 16777216.
	 */
	constructor( values: LongArray ) {
		this.values = FloatArray( 3 )
		set( values )
	}

	constructor( toCopy: vec3l ) : this() {
		set( toCopy.values )
	}

	constructor( allValues: Long ) {
		values = FloatArray( 3 )
		for ( i in 0..2 ) values[ i ] = allValues.toFloat()
	}


	private fun set( values: LongArray ): vec3f {
		for ( i in 0..2 ) this.values[ i ] = values[ i ].toFloat()
		return this
	}

	private fun set( toCopy: vec3l ): vec3f {
		return set( toCopy.values )
	}
	

	constructor( values: IntArray ) {
		this.values = FloatArray( 3 )
		set( values )
	}

	constructor( toCopy: vec3i ) : this() {
		set( toCopy.values )
	}

	constructor( allValues: Int ) {
		values = FloatArray( 3 )
		for ( i in 0..2 ) values[ i ] = allValues.toFloat()
	}


	private fun set( values: IntArray ): vec3f {
		for ( i in 0..2 ) this.values[ i ] = values[ i ].toFloat()
		return this
	}

	private fun set( toCopy: vec3i ): vec3f {
		return set( toCopy.values )
	}
	



	operator fun plus( other: vec3d ): vec3d {
		return plus( other.values )
	}

	/**
	 * Each Float widens exactly to Double before the addition, and the result is a vec3d.
	 */
	operator fun plus( values: DoubleArray ): vec3d {
		val res= vec3d()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]+ values[ i ]
		return res
	}


	/**
	 * Broadcasts the double scalar with vec3d(scalar) and reuses the vector overload.
	 */
	operator fun plus( scalar: Double ): vec3d {
		return plus( vec3d( scalar ) )
	}


	operator fun minus( other: vec3d ): vec3d {
		return minus( other.values )
	}

	operator fun minus( values: DoubleArray ): vec3d {
		val res= vec3d()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]- values[ i ]
		return res
	}


	operator fun minus( scalar: Double ): vec3d {
		return minus( vec3d( scalar ) )
	}


	operator fun times( other: vec3d ): vec3d {
		return times( other.values )
	}

	operator fun times( values: DoubleArray ): vec3d {
		val res= vec3d()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]* values[ i ]
		return res
	}


	operator fun times( scalar: Double ): vec3d {
		return times( vec3d( scalar ) )
	}


	operator fun div( other: vec3d ): vec3d {
		return div( other.values )
	}

	operator fun div( values: DoubleArray ): vec3d {
		val res= vec3d()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]/ values[ i ]
		return res
	}


	operator fun div( scalar: Double ): vec3d {
		return div( vec3d( scalar ) )
	}


	/**
	 * The products and their sum are computed in Double.
	 */
	fun dot( other: vec3d ): Double {
		val product = times( other.values )
		var res = 0.0
		for ( i in 0..2 ) res+=product[ i ]
		return res
	}

	/**
	 * Float components widen to Double before Math.min; a NaN in either operand gives NaN in that
	 * slot.
	 */
	fun min( v: vec3d ): vec3d {
		val res= vec3d()
		for( i in 0 .. 2 ) res.set( i, Math.min( get( i ).toDouble(), v[ i ]) )
		return res
	}

	fun max( v: vec3d ): vec3d {
		val res= vec3d()
		for( i in 0 .. 2 ) res.set( i, Math.max( get( i ).toDouble(), v[ i ]) )
		return res
	}


	



	operator fun plus( other: vec3f ): vec3f {
		return plus( other.values )
	}

	/**
	 * Float addition of two vec3f; overflow produces Infinity rather than wrapping.
	 */
	operator fun plus( values: FloatArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]+ values[ i ]
		return res
	}


	operator fun plus( scalar: Float ): vec3f {
		return plus( vec3f( scalar ) )
	}


	operator fun minus( other: vec3f ): vec3f {
		return minus( other.values )
	}

	operator fun minus( values: FloatArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]- values[ i ]
		return res
	}


	operator fun minus( scalar: Float ): vec3f {
		return minus( vec3f( scalar ) )
	}


	operator fun times( other: vec3f ): vec3f {
		return times( other.values )
	}

	operator fun times( values: FloatArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]* values[ i ]
		return res
	}


	operator fun times( scalar: Float ): vec3f {
		return times( vec3f( scalar ) )
	}


	operator fun div( other: vec3f ): vec3f {
		return div( other.values )
	}

	/**
	 * This is Float division, so a zero component gives Infinity, or NaN for 0/0, and never
	 * throws.
	 */
	operator fun div( values: FloatArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]/ values[ i ]
		return res
	}


	operator fun div( scalar: Float ): vec3f {
		return div( vec3f( scalar ) )
	}


	/**
	 * Float dot product: (1,2,3) dot (4,5,6) sums 4+10+18 to 32.
	 */
	fun dot( other: vec3f ): Float {
		val product = times( other.values )
		var res = 0f
		for ( i in 0..2 ) res+=product[ i ]
		return res
	}

	/**
	 * Math.min on floats treats -0.0f as smaller than 0.0f and returns NaN if either side is NaN.
	 */
	fun min( v: vec3f ): vec3f {
		val res= vec3f()
		for( i in 0 .. 2 ) res.set( i, Math.min( get( i ), v[ i ]) )
		return res
	}

	fun max( v: vec3f ): vec3f {
		val res= vec3f()
		for( i in 0 .. 2 ) res.set( i, Math.max( get( i ), v[ i ]) )
		return res
	}


	



	operator fun plus( other: vec3l ): vec3f {
		return plus( other.values )
	}

	/**
	 * Float plus Long converts each Long to Float, so the result stays a vec3f.
	 */
	operator fun plus( values: LongArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]+ values[ i ]
		return res
	}


	operator fun plus( scalar: Long ): vec3f {
		return plus( vec3f( scalar ) )
	}


	operator fun minus( other: vec3l ): vec3f {
		return minus( other.values )
	}

	operator fun minus( values: LongArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]- values[ i ]
		return res
	}


	operator fun minus( scalar: Long ): vec3f {
		return minus( vec3f( scalar ) )
	}


	operator fun times( other: vec3l ): vec3f {
		return times( other.values )
	}

	operator fun times( values: LongArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]* values[ i ]
		return res
	}


	operator fun times( scalar: Long ): vec3f {
		return times( vec3f( scalar ) )
	}


	operator fun div( other: vec3l ): vec3f {
		return div( other.values )
	}

	/**
	 * Dividing by a Long zero is Float division here and gives Infinity or NaN.
	 */
	operator fun div( values: LongArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]/ values[ i ]
		return res
	}


	operator fun div( scalar: Long ): vec3f {
		return div( vec3f( scalar ) )
	}


	/**
	 * Returns Float; each product is formed after converting the Long to Float.
	 */
	fun dot( other: vec3l ): Float {
		val product = times( other.values )
		var res = 0f
		for ( i in 0..2 ) res+=product[ i ]
		return res
	}

	/**
	 * The Long components of v are converted to Float before comparing.
	 */
	fun min( v: vec3l ): vec3f {
		val res= vec3f()
		for( i in 0 .. 2 ) res.set( i, Math.min( get( i ), v[ i ].toFloat()) )
		return res
	}

	fun max( v: vec3l ): vec3f {
		val res= vec3f()
		for( i in 0 .. 2 ) res.set( i, Math.max( get( i ), v[ i ].toFloat()) )
		return res
	}


	



	operator fun plus( other: vec3i ): vec3f {
		return plus( other.values )
	}

	operator fun plus( values: IntArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]+ values[ i ]
		return res
	}


	operator fun plus( scalar: Int ): vec3f {
		return plus( vec3f( scalar ) )
	}


	operator fun minus( other: vec3i ): vec3f {
		return minus( other.values )
	}

	operator fun minus( values: IntArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]- values[ i ]
		return res
	}


	operator fun minus( scalar: Int ): vec3f {
		return minus( vec3f( scalar ) )
	}


	operator fun times( other: vec3i ): vec3f {
		return times( other.values )
	}

	operator fun times( values: IntArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]* values[ i ]
		return res
	}


	operator fun times( scalar: Int ): vec3f {
		return times( vec3f( scalar ) )
	}


	operator fun div( other: vec3i ): vec3f {
		return div( other.values )
	}

	/**
	 * Int divisors are also used in Float division, so (7,7,7) / (2,2,2) gives 3.5 in each slot,
	 * not 3.
	 */
	operator fun div( values: IntArray ): vec3f {
		val res= vec3f()
		for ( i in 0..2 ) res.values[ i ] = this.values[ i ]/ values[ i ]
		return res
	}


	operator fun div( scalar: Int ): vec3f {
		return div( vec3f( scalar ) )
	}


	fun dot( other: vec3i ): Float {
		val product = times( other.values )
		var res = 0f
		for ( i in 0..2 ) res+=product[ i ]
		return res
	}

	fun min( v: vec3i ): vec3f {
		val res= vec3f()
		for( i in 0 .. 2 ) res.set( i, Math.min( get( i ), v[ i ].toFloat()) )
		return res
	}

	fun max( v: vec3i ): vec3f {
		val res= vec3f()
		for( i in 0 .. 2 ) res.set( i, Math.max( get( i ), v[ i ].toFloat()) )
		return res
	}


	



		/**
		 * floor, ceil, round, sqrt, sin and cos each widen a component to Double, apply the Math
		 * function and narrow back, writing into a new vector.
		 */
		fun floor(): vec3f {
		val res= vec3f()
		for( i in values.indices ) res.set( i, Math.floor( get( i ).toDouble() ).toFloat() )
		return res
	}

	fun ceil(): vec3f {
		val res= vec3f()
		for( i in values.indices ) res.set( i, Math.ceil( get( i ).toDouble() ).toFloat() )
		return res
	}

	/**
	 * Math.rint rounds halves to the even neighbour: 2.5 gives 2.0 and 3.5 gives 4.0.
	 */
	fun round(): vec3f {
		val res= vec3f()
		for( i in values.indices ) res.set( i, Math.rint( get( i ).toDouble() ).toFloat() )
		return res
	}

	/**
	 * A negative component yields NaN in that slot.
	 */
	fun sqrt(): vec3f {
		val res= vec3f()
		for( i in values.indices ) res.set( i, Math.sqrt( get( i ).toDouble() ).toFloat() )
		return res
	}

	/**
	 * The components are taken as angles in radians.
	 */
	fun sin(): vec3f {
		val res= vec3f()
		for( i in values.indices ) res.set( i, Math.sin( get( i ).toDouble() ).toFloat() )
		return res
	}

	fun cos(): vec3f {
		val res= vec3f()
		for( i in values.indices ) res.set( i, Math.cos( get( i ).toDouble() ).toFloat() )
		return res
	}

	/**
	 * Raises each component to the matching component of exp: (2,3,4) pow (3,2,0.5) gives (8,9,2).
	 */
	fun pow( exp : vec3f): vec3f {
		val res= vec3f()
		for( i in values.indices ) res.set( i, Math.pow( get( i ).toDouble(), exp[i].toDouble() ).toFloat() )
		return res
	}



	/**
	 * Allocates storage before the x, y and z setters fill it; the arguments are converted with
	 * Number.toFloat.
	 */
	constructor( x: Number, y: Number, z: Number ) {
		this.values = FloatArray( 3 )
		this.x = x.toFloat()
		this.y = y.toFloat()
		this.z = z.toFloat()
	}

	/**
	 * Delegates to the three-Number constructor, with yz's x and y as the last two components.
	 */
	constructor( x: Float, yz: vec2f ) : this( x, yz.x, yz.y )

	constructor( xy: vec2f, z: Float ) : this( xy.x, xy.y, z )

	/**
	 * Each swizzle getter copies the named components, in the named order, into a new vector, so
	 * writing to v.zy.x leaves v unchanged.
	 */
	val xx: vec2f
		get() = vec2f(x, x )

	val xy: vec2f
		get() = vec2f(x, y )

	val xz: vec2f
		get() = vec2f(x, z )

	val yx: vec2f
		get() = vec2f(y, x )

	val yy: vec2f
		get() = vec2f(y, y )

	val yz: vec2f
		get() = vec2f(y, z )

	val zx: vec2f
		get() = vec2f(z, x )

	val zy: vec2f
		get() = vec2f(z, y )

	val zz: vec2f
		get() = vec2f(z, z )

	/**
	 * The three-component swizzles return vec3f: zxy on (1,2,3) gives (3,1,2).
	 */
	val xxx: vec3f
		get() = vec3f(x, x, x )

	val xxy: vec3f
		get() = vec3f(x, x, y )

	val xxz: vec3f
		get() = vec3f(x, x, z )

	val xyx: vec3f
		get() = vec3f(x, y, x )

	val xyy: vec3f
		get() = vec3f(x, y, y )

	val xyz: vec3f
		get() = vec3f(x, y, z )

	val xzx: vec3f
		get() = vec3f(x, z, x )

	val xzy: vec3f
		get() = vec3f(x, z, y )

	val xzz: vec3f
		get() = vec3f(x, z, z )

	val yxx: vec3f
		get() = vec3f(y, x, x )

	val yxy: vec3f
		get() = vec3f(y, x, y )

	val yxz: vec3f
		get() = vec3f(y, x, z )

	val yyx: vec3f
		get() = vec3f(y, y, x )

	val yyy: vec3f
		get() = vec3f(y, y, y )

	val yyz: vec3f
		get() = vec3f(y, y, z )

	val yzx: vec3f
		get() = vec3f(y, z, x )

	val yzy: vec3f
		get() = vec3f(y, z, y )

	val yzz: vec3f
		get() = vec3f(y, z, z )

	val zxx: vec3f
		get() = vec3f(z, x, x )

	val zxy: vec3f
		get() = vec3f(z, x, y )

	val zxz: vec3f
		get() = vec3f(z, x, z )

	val zyx: vec3f
		get() = vec3f(z, y, x )

	val zyy: vec3f
		get() = vec3f(z, y, y )

	val zyz: vec3f
		get() = vec3f(z, y, z )

	val zzx: vec3f
		get() = vec3f(z, z, x )

	val zzy: vec3f
		get() = vec3f(z, z, y )

	val zzz: vec3f
		get() = vec3f(z, z, z )

	/**
	 * The four-component swizzles return a vec4f built the same way.
	 */
	val xxxx: vec4f
		get() = vec4f(x, x, x, x )

	val xxxy: vec4f
		get() = vec4f(x, x, x, y )

	val xxxz: vec4f
		get() = vec4f(x, x, x, z )

	val xxyx: vec4f
		get() = vec4f(x, x, y, x )

	val xxyy: vec4f
		get() = vec4f(x, x, y, y )

	val xxyz: vec4f
		get() = vec4f(x, x, y, z )

	val xxzx: vec4f
		get() = vec4f(x, x, z, x )

	val xxzy: vec4f
		get() = vec4f(x, x, z, y )

	val xxzz: vec4f
		get() = vec4f(x, x, z, z )

	val xyxx: vec4f
		get() = vec4f(x, y, x, x )

	val xyxy: vec4f
		get() = vec4f(x, y, x, y )

	val xyxz: vec4f
		get() = vec4f(x, y, x, z )

	val xyyx: vec4f
		get() = vec4f(x, y, y, x )

	val xyyy: vec4f
		get() = vec4f(x, y, y, y )

	val xyyz: vec4f
		get() = vec4f(x, y, y, z )

	val xyzx: vec4f
		get() = vec4f(x, y, z, x )

	val xyzy: vec4f
		get() = vec4f(x, y, z, y )

	val xyzz: vec4f
		get() = vec4f(x, y, z, z )

	val xzxx: vec4f
		get() = vec4f(x, z, x, x )

	val xzxy: vec4f
		get() = vec4f(x, z, x, y )

	val xzxz: vec4f
		get() = vec4f(x, z, x, z )

	val xzyx: vec4f
		get() = vec4f(x, z, y, x )

	val xzyy: vec4f
		get() = vec4f(x, z, y, y )

	val xzyz: vec4f
		get() = vec4f(x, z, y, z )

	val xzzx: vec4f
		get() = vec4f(x, z, z, x )

	val xzzy: vec4f
		get() = vec4f(x, z, z, y )

	val xzzz: vec4f
		get() = vec4f(x, z, z, z )

	val yxxx: vec4f
		get() = vec4f(y, x, x, x )

	val yxxy: vec4f
		get() = vec4f(y, x, x, y )

	val yxxz: vec4f
		get() = vec4f(y, x, x, z )

	val yxyx: vec4f
		get() = vec4f(y, x, y, x )

	val yxyy: vec4f
		get() = vec4f(y, x, y, y )

	val yxyz: vec4f
		get() = vec4f(y, x, y, z )

	val yxzx: vec4f
		get() = vec4f(y, x, z, x )

	val yxzy: vec4f
		get() = vec4f(y, x, z, y )

	val yxzz: vec4f
		get() = vec4f(y, x, z, z )

	val yyxx: vec4f
		get() = vec4f(y, y, x, x )

	val yyxy: vec4f
		get() = vec4f(y, y, x, y )

	val yyxz: vec4f
		get() = vec4f(y, y, x, z )

	val yyyx: vec4f
		get() = vec4f(y, y, y, x )

	val yyyy: vec4f
		get() = vec4f(y, y, y, y )

	val yyyz: vec4f
		get() = vec4f(y, y, y, z )

	val yyzx: vec4f
		get() = vec4f(y, y, z, x )

	val yyzy: vec4f
		get() = vec4f(y, y, z, y )

	val yyzz: vec4f
		get() = vec4f(y, y, z, z )

	val yzxx: vec4f
		get() = vec4f(y, z, x, x )

	val yzxy: vec4f
		get() = vec4f(y, z, x, y )

	val yzxz: vec4f
		get() = vec4f(y, z, x, z )

	val yzyx: vec4f
		get() = vec4f(y, z, y, x )

	val yzyy: vec4f
		get() = vec4f(y, z, y, y )

	val yzyz: vec4f
		get() = vec4f(y, z, y, z )

	val yzzx: vec4f
		get() = vec4f(y, z, z, x )

	val yzzy: vec4f
		get() = vec4f(y, z, z, y )

	val yzzz: vec4f
		get() = vec4f(y, z, z, z )

	val zxxx: vec4f
		get() = vec4f(z, x, x, x )

	val zxxy: vec4f
		get() = vec4f(z, x, x, y )

	val zxxz: vec4f
		get() = vec4f(z, x, x, z )

	val zxyx: vec4f
		get() = vec4f(z, x, y, x )

	val zxyy: vec4f
		get() = vec4f(z, x, y, y )

	val zxyz: vec4f
		get() = vec4f(z, x, y, z )

	val zxzx: vec4f
		get() = vec4f(z, x, z, x )

	val zxzy: vec4f
		get() = vec4f(z, x, z, y )

	val zxzz: vec4f
		get() = vec4f(z, x, z, z )

	val zyxx: vec4f
		get() = vec4f(z, y, x, x )

	val zyxy: vec4f
		get() = vec4f(z, y, x, y )

	val zyxz: vec4f
		get() = vec4f(z, y, x, z )

	val zyyx: vec4f
		get() = vec4f(z, y, y, x )

	val zyyy: vec4f
		get() = vec4f(z, y, y, y )

	val zyyz: vec4f
		get() = vec4f(z, y, y, z )

	val zyzx: vec4f
		get() = vec4f(z, y, z, x )

	val zyzy: vec4f
		get() = vec4f(z, y, z, y )

	val zyzz: vec4f
		get() = vec4f(z, y, z, z )

	val zzxx: vec4f
		get() = vec4f(z, z, x, x )

	val zzxy: vec4f
		get() = vec4f(z, z, x, y )

	val zzxz: vec4f
		get() = vec4f(z, z, x, z )

	val zzyx: vec4f
		get() = vec4f(z, z, y, x )

	val zzyy: vec4f
		get() = vec4f(z, z, y, y )

	val zzyz: vec4f
		get() = vec4f(z, z, y, z )

	val zzzx: vec4f
		get() = vec4f(z, z, z, x )

	val zzzy: vec4f
		get() = vec4f(z, z, z, y )

	val zzzz: vec4f
		get() = vec4f(z, z, z, z )

}
