/*
 * Provides vec4i, a mutable four-component Int vector backed by one IntArray of length 4, together
 * with top-level helpers and scalar-first operators. Every arithmetic operator returns a new
 * vector and leaves both operands unchanged. The result type widens to the wider operand: mixing
 * with vec4l, vec4f or vec4d yields that type, while Int operands stay vec4i. The named accessors
 * x/y/z/w, r/g/b/a and left/top/right/bottom all read and write the same four array slots, so the
 * same object also serves as a rectangle stored as (left, top, right, bottom). The rect* methods
 * build on the xy and zw swizzles and on minmax/maxmin to compute union, intersection, size and
 * containment.
 */
package de.brilaro.android_native.vut_jni

import java.util.Arrays

/**
 * Free-function form of the member length(); it takes the square root of the Int dot product with
 * itself, so (3,4,0,0) gives 5.0.
 */
fun length(v: vec4i): Double {
    return v.length()
}

/**
 * Float counterpart of length(v), delegating to vec4i.lengthf().
 */
fun lengthf(v: vec4i): Float {
    return v.lengthf()
}

/**
 * Converts a position and size to the stored corner form (x, y, x+width, y+height), so
 * rect(10,20,30,40) becomes left 10, top 20, right 40, bottom 60.
 */
fun rect(x:Int, y:Int, width:Int, height:Int): vec4i {
    return vec4i(x,y,x+width,y+height)
}

/**
 * Same layout as rect, but each Number is truncated with toInt() before the sums, so recti(1.7, 2,
 * 3.9, 4) gives (1,2,4,6).
 */
fun recti(x:Number, y:Number, width:Number, height:Number): vec4i {
    return vec4i(x.toInt(),y.toInt(),x.toInt()+width.toInt(),y.toInt()+height.toInt())
}


/**
 * Scalar-first operators expand the Double into a vec4d with all four components set to it and
 * then apply vec4d's own operator, so the scalar stays the left operand, which matters for minus
 * and div.
 */
operator fun Double.plus(vector: vec4i): vec4d {
    return vec4d(this).plus(vector)
}

operator fun Double.minus(vector: vec4i): vec4d {
    return vec4d(this).minus(vector)
}

operator fun Double.times(vector: vec4i): vec4d {
    return vec4d(this).times(vector)
}

operator fun Double.div(vector: vec4i): vec4d {
    return vec4d(this).div(vector)
}

/**
 * Mixed min/max delegate to the member methods, which widen each Int to Double before comparing
 * and return a new vec4d.
 */
fun min(v1: vec4i, v2: vec4d): vec4d {
    return v1.min(v2)
}

fun max(v1: vec4i, v2: vec4d): vec4d {
    return v1.max(v2)
}

/**
 * Float variants of the scalar-first operators; the result is a vec4f.
 */
operator fun Float.plus(vector:vec4i): vec4f {
    return vec4f(this).plus(vector)
}

operator fun Float.minus(vector:vec4i): vec4f {
    return vec4f(this).minus(vector)
}

operator fun Float.times(vector:vec4i): vec4f {
    return vec4f(this).times(vector)
}

operator fun Float.div(vector:vec4i): vec4f {
    return vec4f(this).div(vector)
}

fun min(v1: vec4i, v2: vec4f): vec4f {
    return v1.min(v2)
}

fun max(v1: vec4i, v2: vec4f): vec4f {
    return v1.max(v2)
}

/**
 * Long variants; the result is a vec4l, and the Int components are widened to Long before the
 * arithmetic.
 */
operator fun Long.plus(vector:vec4i): vec4l {
    return vec4l(this).plus(vector)
}

operator fun Long.minus(vector:vec4i): vec4l {
    return vec4l(this).minus(vector)
}

operator fun Long.times(vector:vec4i): vec4l {
    return vec4l(this).times(vector)
}

operator fun Long.div(vector:vec4i): vec4l {
    return vec4l(this).div(vector)
}

fun min(v1: vec4i, v2: vec4l): vec4l {
    return v1.min(v2)
}

fun max(v1: vec4i, v2: vec4l): vec4l {
    return v1.max(v2)
}

/**
 * Int scalar-first operators stay in Int. For example, 10 / v with v = (1,2,3,4) gives (10,5,3,2)
 * by truncating integer division, and a zero component throws ArithmeticException.
 */
operator fun Int.plus(vector:vec4i): vec4i {
    return vec4i(this).plus(vector)
}

operator fun Int.minus(vector:vec4i): vec4i {
    return vec4i(this).minus(vector)
}

operator fun Int.times(vector:vec4i): vec4i {
    return vec4i(this).times(vector)
}

operator fun Int.div(vector:vec4i): vec4i {
    return vec4i(this).div(vector)
}

/**
 * Componentwise minimum of two vec4i, returned as a new vector; max below does the same with
 * Math.max.
 */
fun min(v1: vec4i, v2: vec4i): vec4i {
    return v1.min(v2)
}

fun max(v1: vec4i, v2: vec4i): vec4i {
    return v1.max(v2)
}

/**
 * Mutable Int 4-vector; all of its state lives in values, and every other member reads or writes
 * that array at index 0 to 3.
 */
class vec4i
{
	// Backing storage. Every method indexes 0 to 3, so an array adopted through the copy=false
	// constructor or assigned here must hold at least four elements. Because it is a var,
	// replacing it swaps the storage under all accessors at once.
	var values:IntArray   =  IntArray(4)
	
	// The componentN operators allow destructuring, e.g. val (l, t, r, b) = rect.
	operator fun component1():Int
	{
		return this.values[0]
	}

	operator fun component2():Int
	{
		return this.values[1]
	}

	operator fun component3():Int
	{
		return this.values[2]
	}

	operator fun component4():Int
	{
		return this.values[3]
	}

	// Zero vector: values keeps its initializer IntArray(4), which is all zeros.
	constructor()

	// copy == false adopts the given array instead of copying it
	constructor(values:IntArray, copy:Boolean)
	{
		// With copy true, a fresh array is allocated and the first four elements of the argument
		// are copied into it, so later writes to either side do not affect the other.
		if(copy)
		{
			this.values = IntArray(4)
			set(values)
		}
		else
		{
			this.values = values
		}
	}

	// Copies the first four elements into the default array. Extra elements are ignored, and fewer
	// than four throws ArrayIndexOutOfBoundsException.
	constructor(values:IntArray)
	{
		set(values)
	}

	// Broadcast constructor: vec4i(7) is (7,7,7,7). The Int scalar operators below rely on it to
	// turn a scalar into a vector.
	constructor(allValues:Int)
	{
		for(i in 0 until 4 step 1)
		{
			this.values[i] = allValues
		}
	}

	// Copy constructor; the result owns its own array, so changing it leaves toCopy untouched.
	constructor(toCopy:vec4i):this(){
    this.set(toCopy.values)
  }
  
  // Builds the negated array first and then adopts it with copy=false, so exactly one array is
  // allocated.
  operator fun unaryMinus(): vec4i {
    return vec4i(IntArray(4){i->-this.values[i]}, false)
  }
  // Returns a new vector with the same values rather than this, so the result can be mutated
  // independently.
  operator fun unaryPlus(): vec4i {
    return vec4i(IntArray(4){i->this.values[i]}, false)
  }  
	// Euclidean length from the dot product with itself. The products and their sum are computed
	// in Int and converted to Double only before the square root.
	fun length():Double
	{
		return Math.sqrt(dot(this).toDouble())
	}
	// Converts the Int dot product to Float before the square root, then rounds the Double result
	// back to Float; (1,1,1,1) gives 2.0f.
	fun lengthf():Float
	{
		return Math.sqrt(dot(this).toFloat().toDouble()).toFloat()
	}
	// Overwrites components from index 0 in order, truncating each argument with toInt(). seti(1,
	// 2.5) sets x=1 and y=2 and leaves z and w unchanged, while more than four arguments throws
	// ArrayIndexOutOfBoundsException. Returns this for chaining.
	fun seti(vararg values:Number):vec4i
	{
		for(i in values.indices)
		{
			this.values[i] = values[i].toInt()
		}

		return this
	}
	// Index assignment v[i] = n writes in place and returns this for chaining.
	operator fun set(index:Int, value:Int):vec4i
	{
		this.values[index] = value

		return this
	}  
	operator fun get(index:Int): Int
	{
		return this.values[index]
	}

	// Equal only to another vec4i with the same four values in the same order; a vec4l or vec4d
	// holding equal numbers is not equal.
	override fun equals(other:Any?):Boolean
	{
		return if(other is vec4i)
		{
			Arrays.equals(values, other.values)
		}
		else
		{
			false
		}

	}
	// Formats as vec4i(1,2,3,4) with no spaces.
	override fun toString():String
	{
		val builder = StringBuilder("vec4i(")

		for(i in 0 until 4 step 1)
		{
			if(i>0)
			{
				builder.append(',')
			}

			builder.append("" + this.values[i])
		}

		return builder.append(")").toString()
		
	}

	// Consistent with equals because both depend only on the array contents; the constant factor
	// 236 scales the Arrays.hashCode value.
	override fun hashCode(): Int{
		return Arrays.hashCode(this.values) * 236
	}
	
	// Componentwise absolute value into a new vector; Math.abs(Int.MIN_VALUE) returns
	// Int.MIN_VALUE itself.
	fun abs():vec4i
	{
		val result = vec4i()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.abs(this[i])
		}

		return result
	}
	
      // x, y, z and w address slots 0 to 3. r/g/b/a and left/top/right/bottom below are aliases
      // for the same four slots, so setting left also changes x and r.
      var x:Int
    get()
    {
      return this.values[0]
      
    }
    set(v)
    {
      this.values[0] = v
    }  
      var y:Int
    get()
    {
      return this.values[1]
      
    }
    set(v)
    {
      this.values[1] = v
    }  
      var z:Int
    get()
    {
      return this.values[2]
      
    }
    set(v)
    {
      this.values[2] = v
    }  
      var w:Int
    get()
    {
      return this.values[3]
      
    }
    set(v)
    {
      this.values[3] = v
    }  
      var r:Int
    get()
    {
      return this.values[0]
      
    }
    set(v)
    {
      this.values[0] = v
    }  
      var g:Int
    get()
    {
      return this.values[1]
      
    }
    set(v)
    {
      this.values[1] = v
    }  
      var b:Int
    get()
    {
      return this.values[2]
      
    }
    set(v)
    {
      this.values[2] = v
    }  
      var a:Int
    get()
    {
      return this.values[3]
      
    }
    set(v)
    {
      this.values[3] = v
    }  
      // Rectangle view: left and top form the first corner and right and bottom the second. The
      // rect* methods below treat right and bottom as exclusive.
      var left:Int
    get()
    {
      return this.values[0]
      
    }
    set(v)
    {
      this.values[0] = v
    }  
      var top:Int
    get()
    {
      return this.values[1]
      
    }
    set(v)
    {
      this.values[1] = v
    }  
      var right:Int
    get()
    {
      return this.values[2]
      
    }
    set(v)
    {
      this.values[2] = v
    }  
      var bottom:Int
    get()
    {
      return this.values[3]
      
    }
    set(v)
    {
      this.values[3] = v
    }  
	// Narrowing constructors from DoubleArray, vec4d and a Double scalar. Each value is converted
	// with toInt(), which truncates toward zero (2.9 to 2, -2.9 to -2), maps NaN to 0 and clamps
	// out-of-range values to the Int limits.
	constructor(values:DoubleArray )
	{
		set(values)
	}

	constructor(toCopy:vec4d ):this()
	{
		set(toCopy.values)
	}

	constructor(allValues:Double):this()
	{
		for(i in 0 until 4 step 1)
		{
			this.values[i] = allValues.toInt()
		}
	}

	// Private narrowing setter used by the constructors; only the first four elements are read.
	private fun set(values:DoubleArray):vec4i
	{
		for(i in 0 until 4 step 1)
		{
			this.values[i] = values[i].toInt()
		}

		return this
	}

	private fun set(toCopy:vec4d):vec4i
	{
		return set(toCopy.values)
	}  
	// Float sources follow the same toInt() truncation rules as the Double ones.
	constructor(values:FloatArray )
	{
		set(values)
	}

	constructor(toCopy:vec4f ):this()
	{
		set(toCopy.values)
	}

	constructor(allValues:Float):this()
	{
		for(i in 0 until 4 step 1)
		{
			this.values[i] = allValues.toInt()
		}
	}

	private fun set(values:FloatArray):vec4i
	{
		for(i in 0 until 4 step 1)
		{
			this.values[i] = values[i].toInt()
		}

		return this
	}

	private fun set(toCopy:vec4f):vec4i
	{
		return set(toCopy.values)
	}  
	// Long sources are narrowed with toInt(), which keeps the low 32 bits, so 4294967297L becomes
	// 1.
	constructor(values:LongArray )
	{
		set(values)
	}

	constructor(toCopy:vec4l ):this()
	{
		set(toCopy.values)
	}

	constructor(allValues:Long):this()
	{
		for(i in 0 until 4 step 1)
		{
			this.values[i] = allValues.toInt()
		}
	}

	private fun set(values:LongArray):vec4i
	{
		for(i in 0 until 4 step 1)
		{
			this.values[i] = values[i].toInt()
		}

		return this
	}

	private fun set(toCopy:vec4l):vec4i
	{
		return set(toCopy.values)
	}  
	// Public in-place copy of four Int values; it returns this, so v.set(other).x reads the new
	// value.
	fun set(values:IntArray):vec4i
	{
		for(i in 0 until 4 step 1)
		{
			this.values[i] = values[i]
		}

		return this
	}

	fun set(toCopy:vec4i):vec4i
	{
		return set(toCopy.values)
	}  
	// Arithmetic with vec4d widens each Int to Double and returns a new vec4d. The DoubleArray
	// overloads do the work, and the vec4d and scalar forms forward to them.
	operator fun plus(other:vec4d):vec4d
	{
		return plus(other.values)
	}

	fun plus(values:DoubleArray):vec4d
	{
		val result = vec4d()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]+values[i]
		}

		return result
	}

	// The scalar forms broadcast the scalar into a vec4d and reuse the vector operator, so v + 0.5
	// adds 0.5 to every component.
	operator fun plus(scalar:Double):vec4d
	{
		return this + vec4d(scalar)
	}

	operator fun minus(other:vec4d):vec4d
	{
		return minus(other.values)
	}

	fun minus(values:DoubleArray):vec4d
	{
		val result = vec4d()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]-values[i]
		}

		return result
	}

	operator fun minus(scalar:Double):vec4d
	{
		return this - vec4d(scalar)
	}

	operator fun times(other:vec4d):vec4d
	{
		return times(other.values)
	}

	fun times(values:DoubleArray):vec4d
	{
		val result = vec4d()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]*values[i]
		}

		return result
	}

	operator fun times(scalar:Double):vec4d
	{
		return this * vec4d(scalar)
	}

	operator fun div(other:vec4d):vec4d
	{
		return div(other.values)
	}

	// Division by a Double component follows floating-point rules, so a zero divisor gives
	// Infinity or NaN instead of throwing.
	fun div(values:DoubleArray):vec4d
	{
		val result = vec4d()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]/values[i]
		}

		return result
	}

	operator fun div(scalar:Double):vec4d
	{
		return this / vec4d(scalar)
	}

	// Sum of the componentwise Double products; for example, (1,2,3,4) dot (0.5,0.5,0.5,0.5) is
	// 5.0.
	infix fun dot(other:vec4d):Double
	{
		val result = this * other
		var sum = 0.0

		for(i in 0 until 4 step 1)
		{
			sum += result[i]
		}

		return sum
	}

	// Each Int is widened to Double before Math.min, so the result is a vec4d even when every
	// chosen component came from this.
	fun min(v:vec4d ):vec4d
	{
		val result = vec4d()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.min(this[i].toDouble(), v[i])
		}

		return result
	}

	fun max(v:vec4d ):vec4d
	{
		val result = vec4d()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.max(this[i].toDouble() , v[i])
		}

		return result
	}
	// The Float overloads mirror the Double ones and yield vec4f; Int components beyond 2^24 in
	// magnitude can lose precision when promoted to Float.
	operator fun plus(other:vec4f):vec4f
	{
		return plus(other.values)
	}

	fun plus(values:FloatArray):vec4f
	{
		val result = vec4f()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]+values[i]
		}

		return result
	}

	operator fun plus(scalar:Float):vec4f
	{
		return this + vec4f(scalar)
	}

	operator fun minus(other:vec4f):vec4f
	{
		return minus(other.values)
	}

	fun minus(values:FloatArray):vec4f
	{
		val result = vec4f()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]-values[i]
		}

		return result
	}

	operator fun minus(scalar:Float):vec4f
	{
		return this - vec4f(scalar)
	}

	operator fun times(other:vec4f):vec4f
	{
		return times(other.values)
	}

	fun times(values:FloatArray):vec4f
	{
		val result = vec4f()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]*values[i]
		}

		return result
	}

	operator fun times(scalar:Float):vec4f
	{
		return this * vec4f(scalar)
	}

	operator fun div(other:vec4f):vec4f
	{
		return div(other.values)
	}

	fun div(values:FloatArray):vec4f
	{
		val result = vec4f()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]/values[i]
		}

		return result
	}

	operator fun div(scalar:Float):vec4f
	{
		return this / vec4f(scalar)
	}

	// Float dot product, accumulated in Float.
	infix fun dot(other:vec4f):Float
	{
		val result = this * other
		var sum = 0f

		for(i in 0 until 4 step 1)
		{
			sum += result[i]
		}

		return sum
	}

	fun min(v:vec4f ):vec4f
	{
		val result = vec4f()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.min(this[i].toFloat(), v[i])
		}

		return result
	}

	fun max(v:vec4f ):vec4f
	{
		val result = vec4f()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.max(this[i].toFloat() , v[i])
		}

		return result
	}
	// The Long overloads promote each Int to Long first, so a product such as 100000 * 100000 is
	// computed in 64 bits.
	operator fun plus(other:vec4l):vec4l
	{
		return plus(other.values)
	}

	fun plus(values:LongArray):vec4l
	{
		val result = vec4l()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]+values[i]
		}

		return result
	}

	operator fun plus(scalar:Long):vec4l
	{
		return this + vec4l(scalar)
	}

	operator fun minus(other:vec4l):vec4l
	{
		return minus(other.values)
	}

	fun minus(values:LongArray):vec4l
	{
		val result = vec4l()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]-values[i]
		}

		return result
	}

	operator fun minus(scalar:Long):vec4l
	{
		return this - vec4l(scalar)
	}

	operator fun times(other:vec4l):vec4l
	{
		return times(other.values)
	}

	fun times(values:LongArray):vec4l
	{
		val result = vec4l()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]*values[i]
		}

		return result
	}

	operator fun times(scalar:Long):vec4l
	{
		return this * vec4l(scalar)
	}

	operator fun div(other:vec4l):vec4l
	{
		return div(other.values)
	}

	fun div(values:LongArray):vec4l
	{
		val result = vec4l()

		for(i in 0 until 4 step 1)
		{
			// Integer division truncates toward zero, and a zero divisor throws
			// ArithmeticException.
			result.values[i] = this.values[i]/values[i]
		}

		return result
	}

	operator fun div(scalar:Long):vec4l
	{
		return this / vec4l(scalar)
	}

	// Products and sum are Long, so this form is not limited to the Int range that dot(vec4i)
	// uses.
	infix fun dot(other:vec4l):Long
	{
		val result = this * other
		var sum = 0L

		for(i in 0 until 4 step 1)
		{
			sum += result[i]
		}

		return sum
	}

	fun min(v:vec4l ):vec4l
	{
		val result = vec4l()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.min(this[i].toLong(), v[i])
		}

		return result
	}

	fun max(v:vec4l ):vec4l
	{
		val result = vec4l()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.max(this[i].toLong() , v[i])
		}

		return result
	}
	// The Int overloads keep vec4i, and their results use 32-bit Int arithmetic.
	operator fun plus(other:vec4i):vec4i
	{
		return plus(other.values)
	}

	fun plus(values:IntArray):vec4i
	{
		val result = vec4i()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]+values[i]
		}

		return result
	}

	operator fun plus(scalar:Int):vec4i
	{
		return this + vec4i(scalar)
	}

	operator fun minus(other:vec4i):vec4i
	{
		return minus(other.values)
	}

	fun minus(values:IntArray):vec4i
	{
		val result = vec4i()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]-values[i]
		}

		return result
	}

	operator fun minus(scalar:Int):vec4i
	{
		return this - vec4i(scalar)
	}

	operator fun times(other:vec4i):vec4i
	{
		return times(other.values)
	}

	fun times(values:IntArray):vec4i
	{
		val result = vec4i()

		for(i in 0 until 4 step 1)
		{
			result.values[i] = this.values[i]*values[i]
		}

		return result
	}

	operator fun times(scalar:Int):vec4i
	{
		return this * vec4i(scalar)
	}

	operator fun div(other:vec4i):vec4i
	{
		return div(other.values)
	}

	fun div(values:IntArray):vec4i
	{
		val result = vec4i()

		for(i in 0 until 4 step 1)
		{
			// Truncating integer division: (7,-7,9,1) / 2 gives (3,-3,4,0), and a zero divisor
			// throws ArithmeticException.
			result.values[i] = this.values[i]/values[i]
		}

		return result
	}

	operator fun div(scalar:Int):vec4i
	{
		return this / vec4i(scalar)
	}

	// Used by length() and lengthf(); for example, (3,4,0,0) dot itself is 25.
	infix fun dot(other:vec4i):Int
	{
		val result = this * other
		var sum = 0

		for(i in 0 until 4 step 1)
		{
			sum += result[i]
		}

		return sum
	}

	// Componentwise minimum into a new vector; neither operand changes.
	fun min(v:vec4i):vec4i
	{
		val result = vec4i()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.min(this[i], v[i])
		}

		return result
	}

	fun max(v:vec4i):vec4i
	{
		val result = vec4i()

		for(i in 0 until 4 step 1)
		{
			result[i] = Math.max(this[i] , v[i])
		}

		return result
	}
	
	
  
      // Component constructor: it accepts any Number and truncates it with toInt(), so vec4i(1.9,
      // 2, 3L, 4f) is (1,2,3,4). The mixed vec2i/vec3i constructors below all delegate here.
      constructor(x:Number
      ,y:Number
      ,z:Number
      ,w:Number
      ){
        this.x = x.toInt()
        this.y = y.toInt()
        this.z = z.toInt()
        this.w = w.toInt()
      }
      constructor(x:Int
      ,yzw:vec3i): this(x,yzw.x,yzw.y,yzw.z){}
      constructor(xyz:vec3i
      ,w:Int): this(xyz.x,xyz.y,xyz.z,w){}
      // Concatenating constructors take the components of each part in order, giving (xy.x, xy.y,
      // zw.x, zw.y) here.
      constructor(xy:vec2i
      ,zw:vec2i): this(xy.x,xy.y,zw.x,zw.y){}
      constructor(xy:vec2i
      ,z:Int
      ,w:Int): this(xy.x,xy.y,z.toInt(),w.toInt()){}
      constructor(x:Int
      ,yz:vec2i
      ,w:Int): this(x.toInt(),yz.x,yz.y,w.toInt()){}
      constructor(x:Int
      ,y:Int
      ,zw:vec2i): this(x.toInt(),y.toInt(),zw.x,zw.y){}
	  
      // Swizzle getters build a fresh vec2i from the named components on each access, so xy gives
      // (left, top) and zw gives (right, bottom). Writing to the result does not change this.
      val  xx :vec2i get() = vec2i(x,x)
      val  xy :vec2i get() = vec2i(x,y)
      val  xz :vec2i get() = vec2i(x,z)
      val  xw :vec2i get() = vec2i(x,w)
      val  yx :vec2i get() = vec2i(y,x)
      val  yy :vec2i get() = vec2i(y,y)
      val  yz :vec2i get() = vec2i(y,z)
      val  yw :vec2i get() = vec2i(y,w)
      val  zx :vec2i get() = vec2i(z,x)
      val  zy :vec2i get() = vec2i(z,y)
      val  zz :vec2i get() = vec2i(z,z)
      val  zw :vec2i get() = vec2i(z,w)
      val  wx :vec2i get() = vec2i(w,x)
      val  wy :vec2i get() = vec2i(w,y)
      val  wz :vec2i get() = vec2i(w,z)
      val  ww :vec2i get() = vec2i(w,w)
   
  
      // The three-component swizzles follow the same pattern with vec3i.
      val  xxx :vec3i get() = vec3i(x,x,x)
      val  xxy :vec3i get() = vec3i(x,x,y)
      val  xxz :vec3i get() = vec3i(x,x,z)
      val  xxw :vec3i get() = vec3i(x,x,w)
      val  xyx :vec3i get() = vec3i(x,y,x)
      val  xyy :vec3i get() = vec3i(x,y,y)
      val  xyz :vec3i get() = vec3i(x,y,z)
      val  xyw :vec3i get() = vec3i(x,y,w)
      val  xzx :vec3i get() = vec3i(x,z,x)
      val  xzy :vec3i get() = vec3i(x,z,y)
      val  xzz :vec3i get() = vec3i(x,z,z)
      val  xzw :vec3i get() = vec3i(x,z,w)
      val  xwx :vec3i get() = vec3i(x,w,x)
      val  xwy :vec3i get() = vec3i(x,w,y)
      val  xwz :vec3i get() = vec3i(x,w,z)
      val  xww :vec3i get() = vec3i(x,w,w)
      val  yxx :vec3i get() = vec3i(y,x,x)
      val  yxy :vec3i get() = vec3i(y,x,y)
      val  yxz :vec3i get() = vec3i(y,x,z)
      val  yxw :vec3i get() = vec3i(y,x,w)
      val  yyx :vec3i get() = vec3i(y,y,x)
      val  yyy :vec3i get() = vec3i(y,y,y)
      val  yyz :vec3i get() = vec3i(y,y,z)
      val  yyw :vec3i get() = vec3i(y,y,w)
      val  yzx :vec3i get() = vec3i(y,z,x)
      val  yzy :vec3i get() = vec3i(y,z,y)
      val  yzz :vec3i get() = vec3i(y,z,z)
      val  yzw :vec3i get() = vec3i(y,z,w)
      val  ywx :vec3i get() = vec3i(y,w,x)
      val  ywy :vec3i get() = vec3i(y,w,y)
      val  ywz :vec3i get() = vec3i(y,w,z)
      val  yww :vec3i get() = vec3i(y,w,w)
      val  zxx :vec3i get() = vec3i(z,x,x)
      val  zxy :vec3i get() = vec3i(z,x,y)
      val  zxz :vec3i get() = vec3i(z,x,z)
      val  zxw :vec3i get() = vec3i(z,x,w)
      val  zyx :vec3i get() = vec3i(z,y,x)
      val  zyy :vec3i get() = vec3i(z,y,y)
      val  zyz :vec3i get() = vec3i(z,y,z)
      val  zyw :vec3i get() = vec3i(z,y,w)
      val  zzx :vec3i get() = vec3i(z,z,x)
      val  zzy :vec3i get() = vec3i(z,z,y)
      val  zzz :vec3i get() = vec3i(z,z,z)
      val  zzw :vec3i get() = vec3i(z,z,w)
      val  zwx :vec3i get() = vec3i(z,w,x)
      val  zwy :vec3i get() = vec3i(z,w,y)
      val  zwz :vec3i get() = vec3i(z,w,z)
      val  zww :vec3i get() = vec3i(z,w,w)
      val  wxx :vec3i get() = vec3i(w,x,x)
      val  wxy :vec3i get() = vec3i(w,x,y)
      val  wxz :vec3i get() = vec3i(w,x,z)
      val  wxw :vec3i get() = vec3i(w,x,w)
      val  wyx :vec3i get() = vec3i(w,y,x)
      val  wyy :vec3i get() = vec3i(w,y,y)
      val  wyz :vec3i get() = vec3i(w,y,z)
      val  wyw :vec3i get() = vec3i(w,y,w)
      val  wzx :vec3i get() = vec3i(w,z,x)
      val  wzy :vec3i get() = vec3i(w,z,y)
      val  wzz :vec3i get() = vec3i(w,z,z)
      val  wzw :vec3i get() = vec3i(w,z,w)
      val  wwx :vec3i get() = vec3i(w,w,x)
      val  wwy :vec3i get() = vec3i(w,w,y)
      val  wwz :vec3i get() = vec3i(w,w,z)
      val  www :vec3i get() = vec3i(w,w,w)
   
  
      // The four-component swizzles return new vec4i objects, so xyzw is a copy and wzyx reverses
      // the order.
      val  xxxx :vec4i get() = vec4i(x,x,x,x)
      val  xxxy :vec4i get() = vec4i(x,x,x,y)
      val  xxxz :vec4i get() = vec4i(x,x,x,z)
      val  xxxw :vec4i get() = vec4i(x,x,x,w)
      val  xxyx :vec4i get() = vec4i(x,x,y,x)
      val  xxyy :vec4i get() = vec4i(x,x,y,y)
      val  xxyz :vec4i get() = vec4i(x,x,y,z)
      val  xxyw :vec4i get() = vec4i(x,x,y,w)
      val  xxzx :vec4i get() = vec4i(x,x,z,x)
      val  xxzy :vec4i get() = vec4i(x,x,z,y)
      val  xxzz :vec4i get() = vec4i(x,x,z,z)
      val  xxzw :vec4i get() = vec4i(x,x,z,w)
      val  xxwx :vec4i get() = vec4i(x,x,w,x)
      val  xxwy :vec4i get() = vec4i(x,x,w,y)
      val  xxwz :vec4i get() = vec4i(x,x,w,z)
      val  xxww :vec4i get() = vec4i(x,x,w,w)
      val  xyxx :vec4i get() = vec4i(x,y,x,x)
      val  xyxy :vec4i get() = vec4i(x,y,x,y)
      val  xyxz :vec4i get() = vec4i(x,y,x,z)
      val  xyxw :vec4i get() = vec4i(x,y,x,w)
      val  xyyx :vec4i get() = vec4i(x,y,y,x)
      val  xyyy :vec4i get() = vec4i(x,y,y,y)
      val  xyyz :vec4i get() = vec4i(x,y,y,z)
      val  xyyw :vec4i get() = vec4i(x,y,y,w)
      val  xyzx :vec4i get() = vec4i(x,y,z,x)
      val  xyzy :vec4i get() = vec4i(x,y,z,y)
      val  xyzz :vec4i get() = vec4i(x,y,z,z)
      val  xyzw :vec4i get() = vec4i(x,y,z,w)
      val  xywx :vec4i get() = vec4i(x,y,w,x)
      val  xywy :vec4i get() = vec4i(x,y,w,y)
      val  xywz :vec4i get() = vec4i(x,y,w,z)
      val  xyww :vec4i get() = vec4i(x,y,w,w)
      val  xzxx :vec4i get() = vec4i(x,z,x,x)
      val  xzxy :vec4i get() = vec4i(x,z,x,y)
      val  xzxz :vec4i get() = vec4i(x,z,x,z)
      val  xzxw :vec4i get() = vec4i(x,z,x,w)
      val  xzyx :vec4i get() = vec4i(x,z,y,x)
      val  xzyy :vec4i get() = vec4i(x,z,y,y)
      val  xzyz :vec4i get() = vec4i(x,z,y,z)
      val  xzyw :vec4i get() = vec4i(x,z,y,w)
      val  xzzx :vec4i get() = vec4i(x,z,z,x)
      val  xzzy :vec4i get() = vec4i(x,z,z,y)
      val  xzzz :vec4i get() = vec4i(x,z,z,z)
      val  xzzw :vec4i get() = vec4i(x,z,z,w)
      val  xzwx :vec4i get() = vec4i(x,z,w,x)
      val  xzwy :vec4i get() = vec4i(x,z,w,y)
      val  xzwz :vec4i get() = vec4i(x,z,w,z)
      val  xzww :vec4i get() = vec4i(x,z,w,w)
      val  xwxx :vec4i get() = vec4i(x,w,x,x)
      val  xwxy :vec4i get() = vec4i(x,w,x,y)
      val  xwxz :vec4i get() = vec4i(x,w,x,z)
      val  xwxw :vec4i get() = vec4i(x,w,x,w)
      val  xwyx :vec4i get() = vec4i(x,w,y,x)
      val  xwyy :vec4i get() = vec4i(x,w,y,y)
      val  xwyz :vec4i get() = vec4i(x,w,y,z)
      val  xwyw :vec4i get() = vec4i(x,w,y,w)
      val  xwzx :vec4i get() = vec4i(x,w,z,x)
      val  xwzy :vec4i get() = vec4i(x,w,z,y)
      val  xwzz :vec4i get() = vec4i(x,w,z,z)
      val  xwzw :vec4i get() = vec4i(x,w,z,w)
      val  xwwx :vec4i get() = vec4i(x,w,w,x)
      val  xwwy :vec4i get() = vec4i(x,w,w,y)
      val  xwwz :vec4i get() = vec4i(x,w,w,z)
      val  xwww :vec4i get() = vec4i(x,w,w,w)
      val  yxxx :vec4i get() = vec4i(y,x,x,x)
      val  yxxy :vec4i get() = vec4i(y,x,x,y)
      val  yxxz :vec4i get() = vec4i(y,x,x,z)
      val  yxxw :vec4i get() = vec4i(y,x,x,w)
      val  yxyx :vec4i get() = vec4i(y,x,y,x)
      val  yxyy :vec4i get() = vec4i(y,x,y,y)
      val  yxyz :vec4i get() = vec4i(y,x,y,z)
      val  yxyw :vec4i get() = vec4i(y,x,y,w)
      val  yxzx :vec4i get() = vec4i(y,x,z,x)
      val  yxzy :vec4i get() = vec4i(y,x,z,y)
      val  yxzz :vec4i get() = vec4i(y,x,z,z)
      val  yxzw :vec4i get() = vec4i(y,x,z,w)
      val  yxwx :vec4i get() = vec4i(y,x,w,x)
      val  yxwy :vec4i get() = vec4i(y,x,w,y)
      val  yxwz :vec4i get() = vec4i(y,x,w,z)
      val  yxww :vec4i get() = vec4i(y,x,w,w)
      val  yyxx :vec4i get() = vec4i(y,y,x,x)
      val  yyxy :vec4i get() = vec4i(y,y,x,y)
      val  yyxz :vec4i get() = vec4i(y,y,x,z)
      val  yyxw :vec4i get() = vec4i(y,y,x,w)
      val  yyyx :vec4i get() = vec4i(y,y,y,x)
      val  yyyy :vec4i get() = vec4i(y,y,y,y)
      val  yyyz :vec4i get() = vec4i(y,y,y,z)
      val  yyyw :vec4i get() = vec4i(y,y,y,w)
      val  yyzx :vec4i get() = vec4i(y,y,z,x)
      val  yyzy :vec4i get() = vec4i(y,y,z,y)
      val  yyzz :vec4i get() = vec4i(y,y,z,z)
      val  yyzw :vec4i get() = vec4i(y,y,z,w)
      val  yywx :vec4i get() = vec4i(y,y,w,x)
      val  yywy :vec4i get() = vec4i(y,y,w,y)
      val  yywz :vec4i get() = vec4i(y,y,w,z)
      val  yyww :vec4i get() = vec4i(y,y,w,w)
      val  yzxx :vec4i get() = vec4i(y,z,x,x)
      val  yzxy :vec4i get() = vec4i(y,z,x,y)
      val  yzxz :vec4i get() = vec4i(y,z,x,z)
      val  yzxw :vec4i get() = vec4i(y,z,x,w)
      val  yzyx :vec4i get() = vec4i(y,z,y,x)
      val  yzyy :vec4i get() = vec4i(y,z,y,y)
      val  yzyz :vec4i get() = vec4i(y,z,y,z)
      val  yzyw :vec4i get() = vec4i(y,z,y,w)
      val  yzzx :vec4i get() = vec4i(y,z,z,x)
      val  yzzy :vec4i get() = vec4i(y,z,z,y)
      val  yzzz :vec4i get() = vec4i(y,z,z,z)
      val  yzzw :vec4i get() = vec4i(y,z,z,w)
      val  yzwx :vec4i get() = vec4i(y,z,w,x)
      val  yzwy :vec4i get() = vec4i(y,z,w,y)
      val  yzwz :vec4i get() = vec4i(y,z,w,z)
      val  yzww :vec4i get() = vec4i(y,z,w,w)
      val  ywxx :vec4i get() = vec4i(y,w,x,x)
      val  ywxy :vec4i get() = vec4i(y,w,x,y)
      val  ywxz :vec4i get() = vec4i(y,w,x,z)
      val  ywxw :vec4i get() = vec4i(y,w,x,w)
      val  ywyx :vec4i get() = vec4i(y,w,y,x)
      val  ywyy :vec4i get() = vec4i(y,w,y,y)
      val  ywyz :vec4i get() = vec4i(y,w,y,z)
      val  ywyw :vec4i get() = vec4i(y,w,y,w)
      val  ywzx :vec4i get() = vec4i(y,w,z,x)
      val  ywzy :vec4i get() = vec4i(y,w,z,y)
      val  ywzz :vec4i get() = vec4i(y,w,z,z)
      val  ywzw :vec4i get() = vec4i(y,w,z,w)
      val  ywwx :vec4i get() = vec4i(y,w,w,x)
      val  ywwy :vec4i get() = vec4i(y,w,w,y)
      val  ywwz :vec4i get() = vec4i(y,w,w,z)
      val  ywww :vec4i get() = vec4i(y,w,w,w)
      val  zxxx :vec4i get() = vec4i(z,x,x,x)
      val  zxxy :vec4i get() = vec4i(z,x,x,y)
      val  zxxz :vec4i get() = vec4i(z,x,x,z)
      val  zxxw :vec4i get() = vec4i(z,x,x,w)
      val  zxyx :vec4i get() = vec4i(z,x,y,x)
      val  zxyy :vec4i get() = vec4i(z,x,y,y)
      val  zxyz :vec4i get() = vec4i(z,x,y,z)
      val  zxyw :vec4i get() = vec4i(z,x,y,w)
      val  zxzx :vec4i get() = vec4i(z,x,z,x)
      val  zxzy :vec4i get() = vec4i(z,x,z,y)
      val  zxzz :vec4i get() = vec4i(z,x,z,z)
      val  zxzw :vec4i get() = vec4i(z,x,z,w)
      val  zxwx :vec4i get() = vec4i(z,x,w,x)
      val  zxwy :vec4i get() = vec4i(z,x,w,y)
      val  zxwz :vec4i get() = vec4i(z,x,w,z)
      val  zxww :vec4i get() = vec4i(z,x,w,w)
      val  zyxx :vec4i get() = vec4i(z,y,x,x)
      val  zyxy :vec4i get() = vec4i(z,y,x,y)
      val  zyxz :vec4i get() = vec4i(z,y,x,z)
      val  zyxw :vec4i get() = vec4i(z,y,x,w)
      val  zyyx :vec4i get() = vec4i(z,y,y,x)
      val  zyyy :vec4i get() = vec4i(z,y,y,y)
      val  zyyz :vec4i get() = vec4i(z,y,y,z)
      val  zyyw :vec4i get() = vec4i(z,y,y,w)
      val  zyzx :vec4i get() = vec4i(z,y,z,x)
      val  zyzy :vec4i get() = vec4i(z,y,z,y)
      val  zyzz :vec4i get() = vec4i(z,y,z,z)
      val  zyzw :vec4i get() = vec4i(z,y,z,w)
      val  zywx :vec4i get() = vec4i(z,y,w,x)
      val  zywy :vec4i get() = vec4i(z,y,w,y)
      val  zywz :vec4i get() = vec4i(z,y,w,z)
      val  zyww :vec4i get() = vec4i(z,y,w,w)
      val  zzxx :vec4i get() = vec4i(z,z,x,x)
      val  zzxy :vec4i get() = vec4i(z,z,x,y)
      val  zzxz :vec4i get() = vec4i(z,z,x,z)
      val  zzxw :vec4i get() = vec4i(z,z,x,w)
      val  zzyx :vec4i get() = vec4i(z,z,y,x)
      val  zzyy :vec4i get() = vec4i(z,z,y,y)
      val  zzyz :vec4i get() = vec4i(z,z,y,z)
      val  zzyw :vec4i get() = vec4i(z,z,y,w)
      val  zzzx :vec4i get() = vec4i(z,z,z,x)
      val  zzzy :vec4i get() = vec4i(z,z,z,y)
      val  zzzz :vec4i get() = vec4i(z,z,z,z)
      val  zzzw :vec4i get() = vec4i(z,z,z,w)
      val  zzwx :vec4i get() = vec4i(z,z,w,x)
      val  zzwy :vec4i get() = vec4i(z,z,w,y)
      val  zzwz :vec4i get() = vec4i(z,z,w,z)
      val  zzww :vec4i get() = vec4i(z,z,w,w)
      val  zwxx :vec4i get() = vec4i(z,w,x,x)
      val  zwxy :vec4i get() = vec4i(z,w,x,y)
      val  zwxz :vec4i get() = vec4i(z,w,x,z)
      val  zwxw :vec4i get() = vec4i(z,w,x,w)
      val  zwyx :vec4i get() = vec4i(z,w,y,x)
      val  zwyy :vec4i get() = vec4i(z,w,y,y)
      val  zwyz :vec4i get() = vec4i(z,w,y,z)
      val  zwyw :vec4i get() = vec4i(z,w,y,w)
      val  zwzx :vec4i get() = vec4i(z,w,z,x)
      val  zwzy :vec4i get() = vec4i(z,w,z,y)
      val  zwzz :vec4i get() = vec4i(z,w,z,z)
      val  zwzw :vec4i get() = vec4i(z,w,z,w)
      val  zwwx :vec4i get() = vec4i(z,w,w,x)
      val  zwwy :vec4i get() = vec4i(z,w,w,y)
      val  zwwz :vec4i get() = vec4i(z,w,w,z)
      val  zwww :vec4i get() = vec4i(z,w,w,w)
      val  wxxx :vec4i get() = vec4i(w,x,x,x)
      val  wxxy :vec4i get() = vec4i(w,x,x,y)
      val  wxxz :vec4i get() = vec4i(w,x,x,z)
      val  wxxw :vec4i get() = vec4i(w,x,x,w)
      val  wxyx :vec4i get() = vec4i(w,x,y,x)
      val  wxyy :vec4i get() = vec4i(w,x,y,y)
      val  wxyz :vec4i get() = vec4i(w,x,y,z)
      val  wxyw :vec4i get() = vec4i(w,x,y,w)
      val  wxzx :vec4i get() = vec4i(w,x,z,x)
      val  wxzy :vec4i get() = vec4i(w,x,z,y)
      val  wxzz :vec4i get() = vec4i(w,x,z,z)
      val  wxzw :vec4i get() = vec4i(w,x,z,w)
      val  wxwx :vec4i get() = vec4i(w,x,w,x)
      val  wxwy :vec4i get() = vec4i(w,x,w,y)
      val  wxwz :vec4i get() = vec4i(w,x,w,z)
      val  wxww :vec4i get() = vec4i(w,x,w,w)
      val  wyxx :vec4i get() = vec4i(w,y,x,x)
      val  wyxy :vec4i get() = vec4i(w,y,x,y)
      val  wyxz :vec4i get() = vec4i(w,y,x,z)
      val  wyxw :vec4i get() = vec4i(w,y,x,w)
      val  wyyx :vec4i get() = vec4i(w,y,y,x)
      val  wyyy :vec4i get() = vec4i(w,y,y,y)
      val  wyyz :vec4i get() = vec4i(w,y,y,z)
      val  wyyw :vec4i get() = vec4i(w,y,y,w)
      val  wyzx :vec4i get() = vec4i(w,y,z,x)
      val  wyzy :vec4i get() = vec4i(w,y,z,y)
      val  wyzz :vec4i get() = vec4i(w,y,z,z)
      val  wyzw :vec4i get() = vec4i(w,y,z,w)
      val  wywx :vec4i get() = vec4i(w,y,w,x)
      val  wywy :vec4i get() = vec4i(w,y,w,y)
      val  wywz :vec4i get() = vec4i(w,y,w,z)
      val  wyww :vec4i get() = vec4i(w,y,w,w)
      val  wzxx :vec4i get() = vec4i(w,z,x,x)
      val  wzxy :vec4i get() = vec4i(w,z,x,y)
      val  wzxz :vec4i get() = vec4i(w,z,x,z)
      val  wzxw :vec4i get() = vec4i(w,z,x,w)
      val  wzyx :vec4i get() = vec4i(w,z,y,x)
      val  wzyy :vec4i get() = vec4i(w,z,y,y)
      val  wzyz :vec4i get() = vec4i(w,z,y,z)
      val  wzyw :vec4i get() = vec4i(w,z,y,w)
      val  wzzx :vec4i get() = vec4i(w,z,z,x)
      val  wzzy :vec4i get() = vec4i(w,z,z,y)
      val  wzzz :vec4i get() = vec4i(w,z,z,z)
      val  wzzw :vec4i get() = vec4i(w,z,z,w)
      val  wzwx :vec4i get() = vec4i(w,z,w,x)
      val  wzwy :vec4i get() = vec4i(w,z,w,y)
      val  wzwz :vec4i get() = vec4i(w,z,w,z)
      val  wzww :vec4i get() = vec4i(w,z,w,w)
      val  wwxx :vec4i get() = vec4i(w,w,x,x)
      val  wwxy :vec4i get() = vec4i(w,w,x,y)
      val  wwxz :vec4i get() = vec4i(w,w,x,z)
      val  wwxw :vec4i get() = vec4i(w,w,x,w)
      val  wwyx :vec4i get() = vec4i(w,w,y,x)
      val  wwyy :vec4i get() = vec4i(w,w,y,y)
      val  wwyz :vec4i get() = vec4i(w,w,y,z)
      val  wwyw :vec4i get() = vec4i(w,w,y,w)
      val  wwzx :vec4i get() = vec4i(w,w,z,x)
      val  wwzy :vec4i get() = vec4i(w,w,z,y)
      val  wwzz :vec4i get() = vec4i(w,w,z,z)
      val  wwzw :vec4i get() = vec4i(w,w,z,w)
      val  wwwx :vec4i get() = vec4i(w,w,w,x)
      val  wwwy :vec4i get() = vec4i(w,w,w,y)
      val  wwwz :vec4i get() = vec4i(w,w,w,z)
      val  wwww :vec4i get() = vec4i(w,w,w,w)
	
	
	
	// Width as right - left. It is negative when the corners are swapped, and rectEmpty treats
	// zero or negative as empty.
	fun rectWidth():Int{
  	 return right-left;
  }
  // Height as bottom - top, with the same sign rules as rectWidth.
  fun rectHeight():Int{
  	return bottom-top;
  }
  // Width and height as a vec2i, obtained by subtracting the xy corner from the zw corner.
  fun rectSize():vec2i{
  	return zw-xy;
  }
  // Union: an empty side contributes nothing, so the other rectangle is returned as a copy;
  // otherwise minmax spans both. For (0,0,10,10) and (5,5,20,20) the result is (0,0,20,20).
  fun rectUnion(other:vec4i):vec4i{
  	if(rectEmpty()){
  		return vec4i( other );
  	}else if( other.rectEmpty() ){
  		return vec4i(this);
  	}else {
  		return this.minmax(other);
  	}
  }
  // Moves left and top outward by amount.x and amount.y, and right and bottom outward by amount.z
  // and amount.w; (10,10,20,20) enlarged by (1,2,3,4) gives (9,8,23,24).
  fun rectEnlarge(amount:vec4i):vec4i{
  	return vec4i(xy-amount.xy,zw+amount.zw);
  }
  // Inverse of rectEnlarge; shrinking past the centre produces a rectangle that rectEmpty reports
  // as empty.
  fun rectShrink(amount:vec4i):vec4i{
  	return vec4i(xy+amount.xy,zw-amount.zw);
  }

  /**
  The resulting rectangle can be zero in size, e.g. when the rectangles only touch.
  */
  fun rectIntersect(other:vec4i):vec4i{
  	// Both rectangles must be non-empty; then maxmin keeps the inner corners, so (0,0,10,10) and
  	// (5,5,20,20) give (5,5,10,10), while disjoint inputs give right < left or bottom < top.
  	if( !rectEmpty() && !other.rectEmpty() ){
    	return this.maxmin(other);
    }
    return vec4i(); //return empty otherwise
  }
  // Empty when the width or height is zero or negative, so the zero vector vec4i() counts as
  // empty.
  fun rectEmpty():Boolean{
    return right<=left || bottom<=top;
  }
  // Halves the sum of the two corners; for (0,0,10,6) that is (5,3).
  fun rectCenter():vec2i{
  	return (xy+zw)/2;
  }
  // Half-open test: left and top are inside and right and bottom are not, so in (0,0,10,10) the
  // point (0,0) is contained and (10,5) is not. An empty rectangle contains no point.
  fun rectContains( point:vec2i):Boolean{
  return point.x in left until right && point.y in top until bottom
  }
  // Translates both corners by delta, keeping the width and height; plus(vec2i) below does the
  // same.
  fun rectMove(delta:vec2i):vec4i{
  	return vec4i(xy+delta,zw+delta);
  }
  /**
  Moves the rectangle by `delta`.
  */
  operator fun plus(delta:vec2i):vec4i{
  	return vec4i(xy+delta,zw+delta);
  }
  /**
  Returns the smallest rectangle that contains `this` and `other`.
  */
  fun minmax(other:vec4i):vec4i{
  	return vec4i(min(xy,other.xy),max(zw,other.zw));
  }
  // Inner corners: the componentwise max of the top-left corners and min of the bottom-right
  // corners, which is the overlap of two rectangles when they intersect. rectIntersect calls it
  // only after its emptiness checks.
  fun maxmin(other:vec4i):vec4i{
  	return vec4i(max(xy,other.xy),min(zw,other.zw));
  }
}
