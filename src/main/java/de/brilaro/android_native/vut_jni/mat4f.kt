/*
 * Wraps a 16-element FloatArray as a 4x4 float matrix with operator overloads. Sums, differences
 * and products with other matrices, products with vectors, and inversion are handed to external
 * native functions. Each matrix operation comes in two kinds: an operator that allocates a fresh
 * result and passes that result's array to the native function, and an in-place kind
 * (plusAssign/add and the like) that writes into this matrix's own array and returns this. Mixing
 * with a mat4d or a Double yields a mat4d; mixing with long or int matrices, scalars or vectors
 * keeps float results.
 */
package de.brilaro.android_native.vut_jni

class mat4f {
   /**
    * Backing storage of 16 elements, indexed 0..15, with the diagonal at i*4+i (0, 5, 10, 15).
    * Because it is lateinit, every constructor must assign it, either through alloc or by adopting
    * a caller's array. An adopted array is shared, so writes through either reference are seen by
    * both.
    */
   lateinit var values:FloatArray;

   companion object{
       init {
           // Runs once when the class is initialized, so it happens before any instance exists or
           // any external function below is called.
           Loader.init()
       }
   }

   /**
    * Gives a fresh zero-filled array. Copying constructors call this before set, since set writes
    * into values, which must already be assigned.
    */
   private fun alloc(){
       values = FloatArray(4*4)
   }

   /**
    * Delegates to the vararg constructor with a single 1f, so a no-argument mat4f is the identity.
    */
   constructor() : this(1f)

    /**
     * With copy true, the first 16 elements are copied into a new array: fewer than 16 throws, and
     * extras are ignored. With copy false, the caller's array itself becomes the storage,
     * unchecked for length; the operators below use this to wrap freshly built arrays without a
     * second copy.
     */
    constructor(values:FloatArray, copy: Boolean = true){
        if(copy){
            alloc()
            set(values)
        }else{
            this.values = values
        }
    }

     constructor( vararg values: Float){
         // A single value v puts v on the diagonal and leaves zeros elsewhere; for example,
         // mat4f(2f) has 2 at indices 0, 5, 10 and 15. Any other argument count stores the vararg
         // array directly.
         if(values.size == 1){
             alloc()
             //identity scaled
             for( i in 0 until 4){
                 this.values[i*4+i] = values[0]
             }
         }else{
             //constructor just sets it
             this.values = values
         }
     }



    operator fun unaryMinus() : mat4f{
        // Negates into a new array, so the operand is untouched. Elements that were 0f become -0f.
        val tmp = FloatArray(4*4)
        for(i in 0..4*4-1){
            tmp[i] = -this.values[i]
        }
        return mat4f(tmp,false)
    }

    operator fun unaryPlus() : mat4f{
        // Returns a copy rather than this, so the result can be changed without affecting the
        // operand.
        val tmp = FloatArray(4*4)
        for(i in 0..4*4-1){
            tmp[i] = this.values[i]
        }
        return mat4f(tmp,false)
    }


    /**
     * Zeros all 16 elements first so no off-diagonal values survive, then writes 1 on the
     * diagonal. Returns this so calls can be chained.
     */
    fun setIdentity() : mat4f {
       for( i in 0 until 4*4){
           values[i] = 0f
       }
       for( i in 0 until 4){
           values[i*4+i] = 1f
       }
       return this
   }

   /**
    * Raw flat index into storage, with no row/column mapping. Indices outside 0..15 throw.
    */
   operator fun get(index : Int) : Float {
    return values[index]
   }

   operator fun set( index : Int, value: Float )  {
      values[index] = value
   }

   /**
    * Prints all 16 elements in storage order, with a comma between each and an extra space after
    * every fourth. The identity, for example, begins "mat4f(1.0,0.0,0.0,0.0, 0.0,1.0,".
    */
   override fun toString():String {
       val b = StringBuilder("mat4f(")
       for( i in 0 until 4*4) {
           if( i > 0 ){
               b.append(',')
               if(i % 4 == 0){
                   b.append(' ')
               }
           }
           b.append(values[i].toString())
       }
       b.append(")")
       return b.toString()
   }

   /**
    * Both methods compare array contents, so equal matrices hash alike. The content comparison
    * tells -0f from 0f, so a negated zero matrix is not equal to a zero matrix. Because the
    * contents are mutable, a matrix changed after insertion into a hash set no longer matches its
    * slot.
    */
   override fun equals(other: Any?) = other is mat4f && values.contentEquals(other.values)
   override fun hashCode() = 2673 * values.contentHashCode()

   /**
    * Copies the first 16 arguments. With fewer than 16, it throws partway through, leaving the
    * earlier elements already overwritten.
    */
   fun setv(vararg other:Float){
       for( i in 0 until 4*4){
           values[i] = other[i]
       }
   }

   /**
    * Same partial-write behaviour as setv when the array is shorter than 16.
    */
   fun set(other:FloatArray){
       for( i in 0 until 4*4){
           values[i] = other[i]
       }
   }

   /**
    * Passing this matrix to itself is harmless, since each element is copied onto itself.
    */
   fun set(other:mat4f){
       set(other.values);
   }
   /**
    * Allocates its own array before copying, so the new matrix is independent of other.
    */
   constructor(other:mat4f){
       alloc()
       set(other)
   }
/**
 * Narrows each double with toFloat, which rounds to the nearest float.
 */
private fun setv(vararg other:Double){
       for( i in 0 until 4*4){
           values[i] = other[i].toFloat()
       }
   }

   private fun set(other:DoubleArray){
       for( i in 0 until 4*4){
           values[i] = other[i].toFloat()
       }
   }

   private fun set(other:mat4d){
       set(other.values);
   }
   /**
    * Copies and narrows through the private set overload above; the source is left unchanged.
    */
   constructor(other:mat4d){
       alloc()
       set(other)
   }
   constructor(other:DoubleArray){
       alloc()
       set(other)
   }
/**
 * Long to Float loses precision above 2^24; for example, 16777217 becomes 16777216f.
 */
private fun setv(vararg other:Long){
       for( i in 0 until 4*4){
           values[i] = other[i].toFloat()
       }
   }

   private fun set(other:LongArray){
       for( i in 0 until 4*4){
           values[i] = other[i].toFloat()
       }
   }

   private fun set(other:mat4l){
       set(other.values);
   }
   constructor(other:mat4l){
       alloc()
       set(other)
   }
   constructor(other:LongArray){
       alloc()
       set(other)
   }
/**
 * Int values above 2^24 round the same way; for example, 16777217 becomes 16777216f.
 */
private fun setv(vararg other:Int){
       for( i in 0 until 4*4){
           values[i] = other[i].toFloat()
       }
   }

   private fun set(other:IntArray){
       for( i in 0 until 4*4){
           values[i] = other[i].toFloat()
       }
   }

   private fun set(other:mat4i){
       set(other.values);
   }
   constructor(other:mat4i){
       alloc()
       set(other)
   }
   constructor(other:IntArray){
       alloc()
       set(other)
   }


 /**
  * The result is a new mat4d whose array is passed as the native result parameter; neither operand
  * is modified.
  */
 operator fun plus( other : mat4d) : mat4d {
       val tmp = mat4d()
       mat4fplusmat4d(tmp.values,this.values, other.values)    
       return tmp
   }

   /**
    * Writes into this matrix's own float array, so results from the double operand are stored as
    * floats.
    */
   fun plusAssign( other : mat4d) : mat4f {
       mat4fplusmat4dAssign(this.values,other.values)    
       return this
   }

   /**
    * Behaves exactly as plusAssign.
    */
   fun add( other : mat4d) : mat4f {
       mat4fplusmat4dAssign(this.values,other.values)    
       return this
   }


/**
 * Builds a mat4d from this matrix, then adds the scalar to each element of that copy. This matrix
 * is unchanged.
 */
operator fun plus( scalar : Double) : mat4d {
       val tmp = mat4d(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]+scalar
       }
       return tmp
   }

/**
 * Native implementations, declared private so callers reach them only through the operators above.
 */
private external fun mat4fplusmat4d( result: DoubleArray, lhs:FloatArray, rhs:DoubleArray )
private external fun mat4fplusmat4dAssign( lhs:FloatArray, rhs:DoubleArray )


 /**
  * The result is a new mat4d; neither operand is modified.
  */
 operator fun minus( other : mat4d) : mat4d {
       val tmp = mat4d()
       mat4fminusmat4d(tmp.values,this.values, other.values)    
       return tmp
   }

   /**
    * Subtracts in place into this matrix's float array and returns this. subtract below makes the
    * same call.
    */
   fun minusAssign( other : mat4d) : mat4f {
       mat4fminusmat4dAssign(this.values,other.values)    
       return this
   }

   fun subtract( other : mat4d) : mat4f {
       mat4fminusmat4dAssign(this.values,other.values)    
       return this
   }


/**
 * Works on a mat4d built from this matrix, so this matrix is unchanged.
 */
operator fun minus( scalar : Double) : mat4d {
       val tmp = mat4d(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]-scalar
       }
       return tmp
   }

private external fun mat4fminusmat4d( result: DoubleArray, lhs:FloatArray, rhs:DoubleArray )
private external fun mat4fminusmat4dAssign( lhs:FloatArray, rhs:DoubleArray )


 /**
  * The result is a new mat4d filled by the native product; neither operand is modified.
  */
 operator fun times( other : mat4d) : mat4d {
       val tmp = mat4d()
       mat4ftimesmat4d(tmp.values,this.values, other.values)    
       return tmp
   }

   /**
    * Multiplies in place into this matrix's float array and returns this. multiply below makes the
    * same call.
    */
   fun timesAssign( other : mat4d) : mat4f {
       mat4ftimesmat4dAssign(this.values,other.values)    
       return this
   }

   fun multiply( other : mat4d) : mat4f {
       mat4ftimesmat4dAssign(this.values,other.values)    
       return this
   }


/**
 * Scales each element of a mat4d copy, leaving this matrix unchanged.
 */
operator fun times( scalar : Double) : mat4d {
       val tmp = mat4d(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]*scalar
       }
       return tmp
   }

private external fun mat4ftimesmat4d( result: DoubleArray, lhs:FloatArray, rhs:DoubleArray )
private external fun mat4ftimesmat4dAssign( lhs:FloatArray, rhs:DoubleArray )


 /**
  * The result is a fresh mat4f passed as the native result parameter.
  */
 operator fun plus( other : mat4f) : mat4f {
       val tmp = mat4f()
       mat4fplusmat4f(tmp.values,this.values, other.values)    
       return tmp
   }

   /**
    * In place, with this matrix as the left operand. add below is identical.
    */
   fun plusAssign( other : mat4f) : mat4f {
       mat4fplusmat4fAssign(this.values,other.values)    
       return this
   }

   fun add( other : mat4f) : mat4f {
       mat4fplusmat4fAssign(this.values,other.values)    
       return this
   }


/**
 * Copies this matrix through the copy constructor, then adds the scalar to every element of the
 * copy.
 */
operator fun plus( scalar : Float) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]+scalar
       }
       return tmp
   }

private external fun mat4fplusmat4f( result: FloatArray, lhs:FloatArray, rhs:FloatArray )
private external fun mat4fplusmat4fAssign( lhs:FloatArray, rhs:FloatArray )


 /**
  * The result is a fresh mat4f; both operands are unchanged.
  */
 operator fun minus( other : mat4f) : mat4f {
       val tmp = mat4f()
       mat4fminusmat4f(tmp.values,this.values, other.values)    
       return tmp
   }

   fun minusAssign( other : mat4f) : mat4f {
       mat4fminusmat4fAssign(this.values,other.values)    
       return this
   }

   fun subtract( other : mat4f) : mat4f {
       mat4fminusmat4fAssign(this.values,other.values)    
       return this
   }


/**
 * Subtracts the scalar from every element of a copy.
 */
operator fun minus( scalar : Float) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]-scalar
       }
       return tmp
   }

private external fun mat4fminusmat4f( result: FloatArray, lhs:FloatArray, rhs:FloatArray )
private external fun mat4fminusmat4fAssign( lhs:FloatArray, rhs:FloatArray )


 /**
  * The result is a fresh mat4f holding the native product.
  */
 operator fun times( other : mat4f) : mat4f {
       val tmp = mat4f()
       mat4ftimesmat4f(tmp.values,this.values, other.values)    
       return tmp
   }

   /**
    * In place, with this matrix as the left operand; multiply below is identical.
    */
   fun timesAssign( other : mat4f) : mat4f {
       mat4ftimesmat4fAssign(this.values,other.values)    
       return this
   }

   fun multiply( other : mat4f) : mat4f {
       mat4ftimesmat4fAssign(this.values,other.values)    
       return this
   }


/**
 * Scales every element of a copy by the scalar.
 */
operator fun times( scalar : Float) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]*scalar
       }
       return tmp
   }

private external fun mat4ftimesmat4f( result: FloatArray, lhs:FloatArray, rhs:FloatArray )
private external fun mat4ftimesmat4fAssign( lhs:FloatArray, rhs:FloatArray )


 /**
  * A long matrix combined with this one yields a float result, not a long one.
  */
 operator fun plus( other : mat4l) : mat4f {
       val tmp = mat4f()
       mat4fplusmat4l(tmp.values,this.values, other.values)    
       return tmp
   }

   fun plusAssign( other : mat4l) : mat4f {
       mat4fplusmat4lAssign(this.values,other.values)    
       return this
   }

   fun add( other : mat4l) : mat4f {
       mat4fplusmat4lAssign(this.values,other.values)    
       return this
   }


/**
 * Float plus Long gives a Float, so large scalars lose precision before being added.
 */
operator fun plus( scalar : Long) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]+scalar
       }
       return tmp
   }

private external fun mat4fplusmat4l( result: FloatArray, lhs:FloatArray, rhs:LongArray )
private external fun mat4fplusmat4lAssign( lhs:FloatArray, rhs:LongArray )


 operator fun minus( other : mat4l) : mat4f {
       val tmp = mat4f()
       mat4fminusmat4l(tmp.values,this.values, other.values)    
       return tmp
   }

   fun minusAssign( other : mat4l) : mat4f {
       mat4fminusmat4lAssign(this.values,other.values)    
       return this
   }

   fun subtract( other : mat4l) : mat4f {
       mat4fminusmat4lAssign(this.values,other.values)    
       return this
   }


/**
 * The scalar is converted as in plus(Long) before subtracting from the copy.
 */
operator fun minus( scalar : Long) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]-scalar
       }
       return tmp
   }

private external fun mat4fminusmat4l( result: FloatArray, lhs:FloatArray, rhs:LongArray )
private external fun mat4fminusmat4lAssign( lhs:FloatArray, rhs:LongArray )


 operator fun times( other : mat4l) : mat4f {
       val tmp = mat4f()
       mat4ftimesmat4l(tmp.values,this.values, other.values)    
       return tmp
   }

   fun timesAssign( other : mat4l) : mat4f {
       mat4ftimesmat4lAssign(this.values,other.values)    
       return this
   }

   fun multiply( other : mat4l) : mat4f {
       mat4ftimesmat4lAssign(this.values,other.values)    
       return this
   }


/**
 * Each element of the copy is multiplied by the scalar after its conversion to float.
 */
operator fun times( scalar : Long) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]*scalar
       }
       return tmp
   }

private external fun mat4ftimesmat4l( result: FloatArray, lhs:FloatArray, rhs:LongArray )
private external fun mat4ftimesmat4lAssign( lhs:FloatArray, rhs:LongArray )


 /**
  * An int matrix combined with this one yields a float result.
  */
 operator fun plus( other : mat4i) : mat4f {
       val tmp = mat4f()
       mat4fplusmat4i(tmp.values,this.values, other.values)    
       return tmp
   }

   fun plusAssign( other : mat4i) : mat4f {
       mat4fplusmat4iAssign(this.values,other.values)    
       return this
   }

   fun add( other : mat4i) : mat4f {
       mat4fplusmat4iAssign(this.values,other.values)    
       return this
   }


/**
 * Float plus Int gives a Float, so each element of the copy stays a float.
 */
operator fun plus( scalar : Int) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]+scalar
       }
       return tmp
   }

private external fun mat4fplusmat4i( result: FloatArray, lhs:FloatArray, rhs:IntArray )
private external fun mat4fplusmat4iAssign( lhs:FloatArray, rhs:IntArray )


 operator fun minus( other : mat4i) : mat4f {
       val tmp = mat4f()
       mat4fminusmat4i(tmp.values,this.values, other.values)    
       return tmp
   }

   fun minusAssign( other : mat4i) : mat4f {
       mat4fminusmat4iAssign(this.values,other.values)    
       return this
   }

   fun subtract( other : mat4i) : mat4f {
       mat4fminusmat4iAssign(this.values,other.values)    
       return this
   }


/**
 * Subtracts the converted scalar from every element of a copy.
 */
operator fun minus( scalar : Int) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]-scalar
       }
       return tmp
   }

private external fun mat4fminusmat4i( result: FloatArray, lhs:FloatArray, rhs:IntArray )
private external fun mat4fminusmat4iAssign( lhs:FloatArray, rhs:IntArray )


 operator fun times( other : mat4i) : mat4f {
       val tmp = mat4f()
       mat4ftimesmat4i(tmp.values,this.values, other.values)    
       return tmp
   }

   fun timesAssign( other : mat4i) : mat4f {
       mat4ftimesmat4iAssign(this.values,other.values)    
       return this
   }

   fun multiply( other : mat4i) : mat4f {
       mat4ftimesmat4iAssign(this.values,other.values)    
       return this
   }


/**
 * Scales every element of a copy by the converted scalar.
 */
operator fun times( scalar : Int) : mat4f {
       val tmp = mat4f(this)
       for( i in 0 until tmp.values.size){
           tmp.values[i] = tmp.values[i]*scalar
       }
       return tmp
   }

private external fun mat4ftimesmat4i( result: FloatArray, lhs:FloatArray, rhs:IntArray )
private external fun mat4ftimesmat4iAssign( lhs:FloatArray, rhs:IntArray )


  /**
   * A double vector gives a double vector. This matrix's array is passed as m, and a fresh vec4d
   * receives the result.
   */
  operator fun times( v : vec4d) : vec4d {
        val tmp = vec4d()
        mat4ftimesvec4d(tmp.values,values,v.values)
        return tmp
    }


    operator fun times( v : vec4f) : vec4f {
        val tmp = vec4f()
        mat4ftimesvec4f(tmp.values,values,v.values)
        return tmp
    }


    /**
     * Long and int vectors give float vectors, not vectors of their own type.
     */
    operator fun times( v : vec4l) : vec4f {
        val tmp = vec4f()
        mat4ftimesvec4l(tmp.values,values,v.values)
        return tmp
    }


    operator fun times( v : vec4i) : vec4f {
        val tmp = vec4f()
        mat4ftimesvec4i(tmp.values,values,v.values)
        return tmp
    }

    private external fun mat4ftimesvec4d(r:DoubleArray, m:FloatArray, v:DoubleArray )
    private external fun mat4ftimesvec4f(r:FloatArray, m:FloatArray, v:FloatArray )
    private external fun mat4ftimesvec4l(r:FloatArray, m:FloatArray, v:LongArray )
    private external fun mat4ftimesvec4i(r:FloatArray, m:FloatArray, v:IntArray )

  /**
   * A 3-component vector is multiplied by the 4x4 matrix. How the three components combine with 16
   * elements is decided by the native function.
   */
  operator fun times( v : vec3d) : vec3d {
        val tmp = vec3d()
        mat4ftimesvec3d(tmp.values,values,v.values)
        return tmp
    }


    operator fun times( v : vec3f) : vec3f {
        val tmp = vec3f()
        mat4ftimesvec3f(tmp.values,values,v.values)
        return tmp
    }


    operator fun times( v : vec3l) : vec3f {
        val tmp = vec3f()
        mat4ftimesvec3l(tmp.values,values,v.values)
        return tmp
    }


    operator fun times( v : vec3i) : vec3f {
        val tmp = vec3f()
        mat4ftimesvec3i(tmp.values,values,v.values)
        return tmp
    }

    private external fun mat4ftimesvec3d(r:DoubleArray, m:FloatArray, v:DoubleArray )
    private external fun mat4ftimesvec3f(r:FloatArray, m:FloatArray, v:FloatArray )
    private external fun mat4ftimesvec3l(r:FloatArray, m:FloatArray, v:LongArray )
    private external fun mat4ftimesvec3i(r:FloatArray, m:FloatArray, v:IntArray )

/**
 * A null from mat4finvert gives null here. Otherwise the returned array is adopted as the new
 * matrix's storage without copying. This matrix is left unchanged.
 */
fun invert(): mat4f? {
    val r = mat4finvert(values)
    if( r != null){
        return mat4f(r,false)
    }
    return null
}

private external fun mat4finvert(v:FloatArray): FloatArray?
}
