/*
 * A 2x2 matrix of Long entries kept in one flat four-element array, with the diagonal at indices 0
 * and 3. Constructors either allocate a fresh array and copy into it, or keep the caller's array
 * by reference. Arithmetic against matrices and vectors of other element types goes to native
 * functions: the non-assigning forms allocate a result object and pass its array to be filled,
 * while the Assign forms pass this.values to be written in place. Scalar arithmetic is done in
 * Kotlin on a converted copy of this matrix, so the receiver is never changed by it.
 */
package de.brilaro.android_native.vut_jni

import java.util.Arrays

class mat2l {

    /**
     * Every constructor assigns this before returning, either as a fresh LongArray(4) or as the
     * caller's own array. Every method indexes 0..3, so an array shorter than four throws
     * ArrayIndexOutOfBoundsException on first use.
     */
    lateinit var values:LongArray

    /**
     * The array starts zeroed, which the diagonal constructor relies on for its off-diagonal
     * entries. Each set overload writes into an existing array, so alloc must run before any of
     * them.
     */
    private fun alloc(){
        values = LongArray(4);
    }

    /**
     * The companion's init block runs when the class is first initialized, which is before any
     * instance exists and therefore before any external function here can be called.
     */
    companion object {
        init {
            // loads the native library backing the external functions
            Loader.init()
        }
    }

    /**
     * Delegates with a single 1, which gives the identity matrix [1,0,0,1].
     */
    constructor():this(1)

    // a single value fills the diagonal, otherwise the given array is used directly
    constructor(vararg values:Long){
        // With one value, the loop runs for i = 0 and 1 and writes indices 0 and 3. For example,
        // mat2l(5) gives [5,0,0,5].
        if(values.size == 1){
            alloc()
            for(i in 0..1){
                this.values[i*2+i] = values[0]
            }
        } else {
            // Any other count, including zero or two, is stored as is, with no length check. A
            // spread array passed here stays shared with the caller.
            this.values = values
        }
    }

    /**
     * With copy true, only the first four source entries are copied, and later changes to the
     * source do not show here. With copy false, the matrix and the caller share one array, which
     * lets unaryMinus wrap its new array without a second copy.
     */
    constructor(values:LongArray, copy:Boolean = true){
        if(copy) {
            alloc()
            set(values)
        } else {
            this.values = values
        }
    }

    /**
     * Returns a new matrix and leaves this unchanged. Long.MIN_VALUE negates to itself because of
     * two's-complement overflow.
     */
    operator fun unaryMinus() : mat2l{
        val v = LongArray(4)
        for(i in 0..3)
            v[i] = -values[i]
        return mat2l(v,false)
    }

    /**
     * Returns an independent copy with equal entries, not this.
     */
    operator fun unaryPlus() : mat2l{
        val v = LongArray(4)
        for(i in 0..3)
            v[i] = +values[i]
        return mat2l(v,false)
    }

    /**
     * Mutates in place and returns this for chaining. Zeroing all four entries first clears any
     * old off-diagonal values before 1 is written at indices 0 and 3.
     */
    fun setIdentity(): mat2l {
        for(i in 0..3) {
            values[i] = 0
        }
        for(i in 0 until 2) {
            values[i*2+i] = 1
        }
        return this
    }

    /**
     * Takes a flat index from 0 to 3, not a row and column pair.
     */
    operator fun get(index:Int): Long {
        return values[index]
    }

    operator fun set(index: Int, value: Long) {
        values[index]=value
    }

    /**
     * Puts a comma between entries and an extra space before index 2. For example, [1,2,3,4]
     * prints as "mat2l(1,2, 3,4)".
     */
    override fun toString(): String {
        val sb = StringBuilder("mat2l(")
        for (i in 0..3) {
            if (i > 0) {
                sb.append(',')
                if (i % 2 == 0) sb.append(' ')
            }
            sb.append("" + values[i] + "")
        }
        sb.append(')')
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        // Only another mat2l can be equal. A mat2f or mat2i holding the same numbers gives false.
        var other = other as? mat2l ?: return false
        return values.contentEquals(other.values)
    }

    override fun hashCode(): Int {
        // Built from Arrays.hashCode over the same contents that equals compares, so equal
        // matrices get equal hashes.
        return 2673 * Arrays.hashCode(values)
    }

    /**
     * Float.toLong rounds toward zero, maps NaN to 0 and clamps out-of-range values to the Long
     * limits.
     */
    private fun setv(vararg other: Float) {
        for (i in 0..3) {
            values[i]=other[i].toLong()
        }
    }

    private fun set(other:FloatArray){
        for (i in 0..3) {
            values[i]=other[i].toLong()
        }
    }

    private fun set(other:mat2f){
        set(other.values)
    }

    /**
     * Each entry is truncated when copied. For example, 2.9f becomes 2 and -2.9f becomes -2.
     */
    constructor(other:mat2f){
        alloc()
        this.set(other)
    }

    constructor(other:FloatArray){
        alloc()
        this.set(other)
    }

    /**
     * The same Double-to-Long rules apply here as for Float: rounding toward zero, NaN to 0 and
     * clamping.
     */
    private fun setv(vararg other: Double) {
        for (i in 0..3) {
            values[i]=other[i].toLong()
        }
    }

    private fun set(other:DoubleArray){
        for (i in 0..3) {
            values[i]=other[i].toLong()
        }
    }

    private fun set(other:mat2d){
        set(other.values)
    }

    constructor(other:mat2d){
        alloc()
        this.set(other)
    }

    constructor(other:DoubleArray){
        alloc()
        this.set(other)
    }

    /**
     * Needs at least four arguments, and any beyond the fourth are ignored.
     */
    fun setv(vararg other: Long) {
        for (i in 0..3) {
            values[i]=other[i]
        }
    }

    /**
     * Copies into the existing array, so anyone sharing that array sees the change.
     */
    fun set(other:LongArray){
        for (i in 0..3) {
            values[i]=other[i]
        }
    }

    fun set(other:mat2l){
        set(other.values)
    }

    /**
     * The copy gets its own array, so later changes to either matrix do not affect the other.
     */
    constructor(other:mat2l){
        alloc()
        this.set(other)
    }

    /**
     * Int values widen to Long without any loss.
     */
    private fun setv(vararg other: Int) {
        for (i in 0..3) {
            values[i]=other[i].toLong()
        }
    }

    private fun set(other:IntArray){
        for (i in 0..3) {
            values[i]=other[i].toLong()
        }
    }

    private fun set(other:mat2i){
        set(other.values)
    }

    constructor(other:mat2i){
        alloc()
        this.set(other)
    }

    constructor(other:IntArray){
        alloc()
        this.set(other)
    }

    /**
     * Each native function in this file takes the destination array first, then this.values, then
     * the operand's array.
     */
    private external fun mat2lplusmat2d(r:DoubleArray, m:LongArray, other: DoubleArray)
    operator fun plus(other:mat2d):mat2d{
        // The result is a freshly allocated mat2d, so this and other are only read.
        val result = mat2d()
        mat2lplusmat2d(result.values,this.values,other.values)
        return result
    }

    private external fun mat2lplusmat2dAssign(m:LongArray, other: DoubleArray)
    /**
     * This is not declared operator, so the compiler will not use it for +=. It writes into
     * this.values, which may be an array shared with the caller, and add makes the same call.
     */
    fun plusAssign(other:mat2d):mat2l{
        mat2lplusmat2dAssign(this.values,other.values)
        return this
    }
    fun add(other:mat2d):mat2l{
        mat2lplusmat2dAssign(this.values,other.values)
        return this
    }

    operator fun plus(scalar:Double):mat2d{
        // Converts this into a new mat2d and then adds the scalar to each of its entries, leaving
        // this unchanged.
        val result=mat2d(this)
        // The bound comes from result.values.size rather than a fixed 4.
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]+scalar
        }
        return result
    }

    private external fun mat2lminusmat2d(r:DoubleArray, m:LongArray, other: DoubleArray)
    operator fun minus(other:mat2d):mat2d{
        val result = mat2d()
        mat2lminusmat2d(result.values,this.values,other.values)
        return result
    }

    private external fun mat2lminusmat2dAssign(m:LongArray, other: DoubleArray)
    fun minusAssign(other:mat2d):mat2l{
        mat2lminusmat2dAssign(this.values,other.values)
        return this
    }
    fun subtract(other:mat2d):mat2l{
        mat2lminusmat2dAssign(this.values,other.values)
        return this
    }

    operator fun minus(scalar:Double):mat2d{
        val result=mat2d(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]-scalar
        }
        return result
    }

    private external fun mat2ltimesmat2d(r:DoubleArray, m:LongArray, other: DoubleArray)
    operator fun times(other:mat2d):mat2d{
        val result = mat2d()
        mat2ltimesmat2d(result.values,this.values,other.values)
        return result
    }

    private external fun mat2ltimesmat2dAssign(m:LongArray, other: DoubleArray)
    fun timesAssign(other:mat2d):mat2l{
        mat2ltimesmat2dAssign(this.values,other.values)
        return this
    }
    fun multiply(other:mat2d):mat2l{
        mat2ltimesmat2dAssign(this.values,other.values)
        return this
    }

    operator fun times(scalar:Double):mat2d{
        val result=mat2d(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]*scalar
        }
        return result
    }

    private external fun mat2lplusmat2f(r:FloatArray, m:LongArray, other: FloatArray)
    /**
     * The external function writes Float results into a new mat2f.
     */
    operator fun plus(other:mat2f):mat2f{
        val result = mat2f()
        mat2lplusmat2f(result.values,this.values,other.values)
        return result
    }

    private external fun mat2lplusmat2fAssign(m:LongArray, other: FloatArray)
    fun plusAssign(other:mat2f):mat2l{
        mat2lplusmat2fAssign(this.values,other.values)
        return this
    }
    fun add(other:mat2f):mat2l{
        mat2lplusmat2fAssign(this.values,other.values)
        return this
    }

    operator fun plus(scalar:Float):mat2f{
        // The scalar is added in Float arithmetic on a converted copy.
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]+scalar
        }
        return result
    }

    private external fun mat2lminusmat2f(r:FloatArray, m:LongArray, other: FloatArray)
    operator fun minus(other:mat2f):mat2f{
        val result = mat2f()
        mat2lminusmat2f(result.values,this.values,other.values)
        return result
    }

    private external fun mat2lminusmat2fAssign(m:LongArray, other: FloatArray)
    fun minusAssign(other:mat2f):mat2l{
        mat2lminusmat2fAssign(this.values,other.values)
        return this
    }
    fun subtract(other:mat2f):mat2l{
        mat2lminusmat2fAssign(this.values,other.values)
        return this
    }

    operator fun minus(scalar:Float):mat2f{
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]-scalar
        }
        return result
    }

    private external fun mat2ltimesmat2f(r:FloatArray, m:LongArray, other: FloatArray)
    operator fun times(other:mat2f):mat2f{
        val result = mat2f()
        mat2ltimesmat2f(result.values,this.values,other.values)
        return result
    }

    private external fun mat2ltimesmat2fAssign(m:LongArray, other: FloatArray)
    fun timesAssign(other:mat2f):mat2l{
        mat2ltimesmat2fAssign(this.values,other.values)
        return this
    }
    fun multiply(other:mat2f):mat2l{
        mat2ltimesmat2fAssign(this.values,other.values)
        return this
    }

    operator fun times(scalar:Float):mat2f{
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]*scalar
        }
        return result
    }

    private external fun mat2lplusmat2l(r:FloatArray, m:LongArray, other: LongArray)
    /**
     * Even though both operands hold Long values, the result is a mat2f with Float entries.
     */
    operator fun plus(other:mat2l):mat2f{
        val result = mat2f()
        mat2lplusmat2l(result.values,this.values,other.values)
        return result
    }

    private external fun mat2lplusmat2lAssign(m:LongArray, other: LongArray)
    fun plusAssign(other:mat2l):mat2l{
        mat2lplusmat2lAssign(this.values,other.values)
        return this
    }
    fun add(other:mat2l):mat2l{
        mat2lplusmat2lAssign(this.values,other.values)
        return this
    }

    operator fun plus(scalar:Long):mat2f{
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            // Float plus Long yields Float, so large values lose precision. For example, 16777217
            // is stored as 16777216f.
            result.values[i]=result.values[i]+scalar
        }
        return result
    }

    private external fun mat2lminusmat2l(r:FloatArray, m:LongArray, other: LongArray)
    operator fun minus(other:mat2l):mat2f{
        val result = mat2f()
        mat2lminusmat2l(result.values,this.values,other.values)
        return result
    }

    private external fun mat2lminusmat2lAssign(m:LongArray, other: LongArray)
    fun minusAssign(other:mat2l):mat2l{
        mat2lminusmat2lAssign(this.values,other.values)
        return this
    }
    fun subtract(other:mat2l):mat2l{
        mat2lminusmat2lAssign(this.values,other.values)
        return this
    }

    operator fun minus(scalar:Long):mat2f{
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]-scalar
        }
        return result
    }

    private external fun mat2ltimesmat2l(r:FloatArray, m:LongArray, other: LongArray)
    operator fun times(other:mat2l):mat2f{
        val result = mat2f()
        mat2ltimesmat2l(result.values,this.values,other.values)
        return result
    }

    private external fun mat2ltimesmat2lAssign(m:LongArray, other: LongArray)
    fun timesAssign(other:mat2l):mat2l{
        mat2ltimesmat2lAssign(this.values,other.values)
        return this
    }
    fun multiply(other:mat2l):mat2l{
        mat2ltimesmat2lAssign(this.values,other.values)
        return this
    }

    /**
     * The Long scalar is multiplied in Float arithmetic, with the same loss of precision for large
     * values.
     */
    operator fun times(scalar:Long):mat2f{
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]*scalar
        }
        return result
    }

    private external fun mat2lplusmat2i(r:FloatArray, m:LongArray, other: IntArray)
    operator fun plus(other:mat2i):mat2f{
        val result = mat2f()
        mat2lplusmat2i(result.values,this.values,other.values)
        return result
    }

    private external fun mat2lplusmat2iAssign(m:LongArray, other: IntArray)
    fun plusAssign(other:mat2i):mat2l{
        mat2lplusmat2iAssign(this.values,other.values)
        return this
    }
    fun add(other:mat2i):mat2l{
        mat2lplusmat2iAssign(this.values,other.values)
        return this
    }

    /**
     * Float plus Int yields Float.
     */
    operator fun plus(scalar:Int):mat2f{
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]+scalar
        }
        return result
    }

    private external fun mat2lminusmat2i(r:FloatArray, m:LongArray, other: IntArray)
    operator fun minus(other:mat2i):mat2f{
        val result = mat2f()
        mat2lminusmat2i(result.values,this.values,other.values)
        return result
    }

    private external fun mat2lminusmat2iAssign(m:LongArray, other: IntArray)
    fun minusAssign(other:mat2i):mat2l{
        mat2lminusmat2iAssign(this.values,other.values)
        return this
    }
    fun subtract(other:mat2i):mat2l{
        mat2lminusmat2iAssign(this.values,other.values)
        return this
    }

    operator fun minus(scalar:Int):mat2f{
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]-scalar
        }
        return result
    }

    private external fun mat2ltimesmat2i(r:FloatArray, m:LongArray, other: IntArray)
    operator fun times(other:mat2i):mat2f{
        val result = mat2f()
        mat2ltimesmat2i(result.values,this.values,other.values)
        return result
    }

    private external fun mat2ltimesmat2iAssign(m:LongArray, other: IntArray)
    fun timesAssign(other:mat2i):mat2l{
        mat2ltimesmat2iAssign(this.values,other.values)
        return this
    }
    fun multiply(other:mat2i):mat2l{
        mat2ltimesmat2iAssign(this.values,other.values)
        return this
    }

    operator fun times(scalar:Int):mat2f{
        val result=mat2f(this)
        for( i in 0.. (result.values.size-1)) {
            result.values[i]=result.values[i]*scalar
        }
        return result
    }
    
    private external fun mat2ltimesvec2d(r:DoubleArray, m:LongArray, v:DoubleArray)
    /**
     * Allocates a fresh vec2d for the external function to fill from this.values and v.values.
     */
    operator fun times(v:vec2d): vec2d {
        val r =vec2d()
        mat2ltimesvec2d(r.values,this.values,v.values)
        return r
    }
    
    private external fun mat2ltimesvec2f(r:FloatArray, m:LongArray, v:FloatArray)
    operator fun times(v:vec2f): vec2f {
        val r =vec2f()
        mat2ltimesvec2f(r.values,this.values,v.values)
        return r
    }
    
    private external fun mat2ltimesvec2l(r:LongArray, m:LongArray, v:LongArray)
    operator fun times(v:vec2l): vec2l {
        val r =vec2l()
        mat2ltimesvec2l(r.values,this.values,v.values)
        return r
    }
    
    private external fun mat2ltimesvec2i(r:LongArray, m:LongArray, v:IntArray)
    /**
     * An Int vector combined with this Long matrix produces a vec2l, not a vec2i.
     */
    operator fun times(v:vec2i): vec2l {
        val r =vec2l()
        mat2ltimesvec2i(r.values,this.values,v.values)
        return r
    }
    
}
