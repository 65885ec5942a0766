/*
 * Holds a three-component integer vector in one mutable IntArray, which the accessors, named
 * properties and in-place setters read and write directly. Constructors accept double, float, long
 * and int arrays, scalars, the sibling vector types and vec2i pieces, and narrow non-integer input
 * with toInt. Arithmetic with a vec3d, vec3f or vec3l operand widens each component and returns
 * that wider type, while arithmetic with a vec3i stays in Int. Every operator allocates a new
 * result and leaves both operands unchanged. The swizzle properties at the end build fresh vec2i,
 * vec3i and vec4i values from x, y and z.
 */
package de.brilaro.android_native.vut_jni

class vec3i {
    /**
     * Loops and accessors read indices 0 to 2. A longer array keeps its extra slots untouched, and
     * an index past a shorter array's end throws ArrayIndexOutOfBoundsException.
     */
    var values: IntArray

    /**
     * With copy true, the first three entries are copied into a fresh array. With copy false, the
     * caller's array becomes the storage itself, so later writes through either side are seen by
     * both.
     */
    constructor(values: IntArray, copy: Boolean) {
        if (copy) {
            this.values = IntArray(3)
            set(values)
        } else {
            this.values = values
        }
    }

    operator fun unaryMinus(): vec3i {
        // Builds a new array instead of negating in place. Int negation wraps, so a component of
        // -2147483648 stays -2147483648.
        return vec3i(
            intArrayOf(
                -values[0], -values[1], -values[2]
            ), false
        )
    }

    /**
     * Returns a new vector with equal components, so the result never shares storage with this
     * one.
     */
    operator fun unaryPlus(): vec3i {
        return vec3i(
            intArrayOf(
                +values[0], +values[1], +values[2]
            ), false
        )
    }

    override fun equals(other: Any?): Boolean {
        // Compares element by element, so vectors built from different arrays with the same three
        // values are equal. Any other type is unequal, including a vec3d with the same numbers.
        if (other is vec3i) {
            return values.contentEquals(other.values)
        }

        return false
    }

    /**
     * Derived from the same array content that equals compares, so equal vectors hash alike.
     */
    override fun hashCode(): Int {
        return 236 * values.contentHashCode()
    }

    /**
     * The squared length comes from dot(this) in Int arithmetic before widening, so (3,4,0) gives
     * 25 and then 5.0. A component of 46341 or more in magnitude makes the sum of squares wrap
     * before the square root.
     */
    fun length(): Double {
        return Math.sqrt(dot(this).toDouble())
    }

    /**
     * Uses the same Int dot product as length(), converted to Float before the square root, so
     * large squared sums can lose precision in the Float step.
     */
    fun lengthf(): Float {
        return Math.sqrt(dot(this).toFloat().toDouble()).toFloat()
    }

    /**
     * There is no range check beyond the array's own, so index 3 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    operator fun get(index: Int): Int {
        return values[index]
    }

    /**
     * Writes only as many leading components as there are arguments, so seti(7) changes x alone.
     * Each Number is truncated by toInt, so 2.9 becomes 2. More arguments than the array holds
     * throws.
     */
    fun seti(vararg values: Number): vec3i {
        for (i in values.indices) {
            this.values[i] = values[i].toInt()
        }
        return this
    }

    /**
     * Returns this so calls can be chained, as in v.set(0, 1).set(2, 5).
     */
    fun set(index: Int, value: Int): vec3i {
        values[index] = value
        return this
    }

    /**
     * component1 to component3 let callers destructure, as in val (a, b, c) = v.
     */
    fun component1(): Int {
        return get(0)
    }

    fun component2(): Int {
        return get(1)
    }

    fun component3(): Int {
        return get(2)
    }

    /**
     * Starts at (0,0,0) because a new IntArray is zero-filled. The vec3d, vec3f, vec3l and vec3i
     * copy constructors and the three-Number constructor delegate here before overwriting.
     */
    constructor()  {
        this.values = IntArray(3)
    }

    /**
     * Produces text like vec3i(1,-2,3), with commas and no spaces.
     */
    override fun toString(): String {
        val sb = StringBuilder("vec3i(")
        for (i in 0 until 3) {
            if (i > 0) {
                sb.append(',')
            }
            sb.append("" + get(i))
        }
        return sb.append(")").toString()
    }

    /**
     * Returns a new vector. Math.abs leaves -2147483648 negative because its positive counterpart
     * does not fit in Int.
     */
    fun abs():vec3i {
        val r = vec3i()
        for (i in 0 until 3) {
            r.set(i, Math.abs(get(i)))
        }
        return r
    }

    

    /**
     * x, y and z read and write the backing array directly, so on a vector built with copy false
     * they also change the caller's array.
     */
    var x:Int
        get() = values[0]
        set(v) {values[0] =v}

    var y:Int
        get() = values[1]
        set(v) {values[1] =v}

    var z:Int
        get() = values[2]
        set(v) {values[2] =v}

    
    /**
     * r, g and b are second names for indices 0, 1 and 2, so setting r also changes x.
     */
    var r:Int
        get() = values[0]
        set(v) {values[0] =v}

    var g:Int
        get() = values[1]
        set(v) {values[1] =v}

    var b:Int
        get() = values[2]
        set(v) {values[2] =v}

    
    
    /**
     * Each double is truncated toward zero by toInt, so -1.7 becomes -1. NaN becomes 0, and values
     * beyond the Int range clamp to its limits.
     */
    constructor(values: DoubleArray)  {
        this.values = IntArray(3)
        set(values)
    }

    /**
     * Copies the source's values through the array overload into the array allocated by this(), so
     * no storage is shared with toCopy.
     */
    constructor(toCopy: vec3d): this() {
        set(toCopy.values)
    }

    /**
     * Every component gets the same truncated value, so 2.5 gives (2,2,2).
     */
    constructor(allValues: Double) {
        values=IntArray(3)
        for (i in 0 until 3) {
            values[i] = allValues.toInt()
        }
    }

    /**
     * Reads indices 0 to 2 of the given array and overwrites this vector in place, keeping its
     * current array.
     */
    private fun set(values: DoubleArray): vec3i {
        for (i in 0 until 3) {
            this.values[i] = values[i].toInt()
        }
        return this
    }

    private fun set(toCopy: vec3d): vec3i {
        return set(toCopy.values)
    }
    
    /**
     * Float input is truncated the same way as double input, so 3.99f becomes 3.
     */
    constructor(values: FloatArray)  {
        this.values = IntArray(3)
        set(values)
    }

    constructor(toCopy: vec3f): this() {
        set(toCopy.values)
    }

    /**
     * Fills all three components with the one truncated float value.
     */
    constructor(allValues: Float) {
        values=IntArray(3)
        for (i in 0 until 3) {
            values[i] = allValues.toInt()
        }
    }

    private fun set(values: FloatArray): vec3i {
        for (i in 0 until 3) {
            this.values[i] = values[i].toInt()
        }
        return this
    }

    private fun set(toCopy: vec3f): vec3i {
        return set(toCopy.values)
    }
    
    /**
     * Longs keep only their low 32 bits through toInt, so 4294967297L becomes 1 and 2147483648L
     * becomes -2147483648.
     */
    constructor(values: LongArray)  {
        this.values = IntArray(3)
        set(values)
    }

    constructor(toCopy: vec3l): this() {
        set(toCopy.values)
    }

    /**
     * Applies the same low-32-bit narrowing as the array form once and writes the result to all
     * three slots.
     */
    constructor(allValues: Long) {
        values=IntArray(3)
        for (i in 0 until 3) {
            values[i] = allValues.toInt()
        }
    }

    private fun set(values: LongArray): vec3i {
        for (i in 0 until 3) {
            this.values[i] = values[i].toInt()
        }
        return this
    }

    private fun set(toCopy: vec3l): vec3i {
        return set(toCopy.values)
    }
    
    /**
     * Unlike the two-argument constructor with copy false, this one always copies the first three
     * entries into a new array.
     */
    constructor(values: IntArray)  {
        this.values = IntArray(3)
        set(values)
    }

    /**
     * Copies rather than shares, so changing the new vector leaves toCopy unchanged.
     */
    constructor(toCopy: vec3i): this() {
        set(toCopy.values)
    }

    /**
     * The Int scalar operators use this constructor, which is why plus(5) adds 5 to each
     * component.
     */
    constructor(allValues: Int) {
        values=IntArray(3)
        for (i in 0 until 3) {
            values[i] = allValues
        }
    }

    /**
     * Overwrites the existing array instead of replacing it, so a caller array shared through copy
     * false sees the new values too.
     */
    fun set(values: IntArray): vec3i {
        for (i in 0 until 3) {
            this.values[i] = values[i]
        }
        return this
    }

    fun set(toCopy: vec3i): vec3i {
        return set(toCopy.values)
    }
    
    /**
     * Mixing with a double vector widens each Int to Double and returns a new vec3d. Neither
     * operand changes.
     */
    operator fun plus(other: vec3d): vec3d {
        return plus(other.values)
    }

    /**
     * Adds element by element, so (1,2,3) plus doubleArrayOf(0.5,0.5,0.5) gives (1.5,2.5,3.5).
     */
    operator fun plus(values: DoubleArray): vec3d {
        val r = vec3d()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toDouble() + values[i]
        }
        return r
    }

    /**
     * Wraps the scalar in vec3d(scalar) and reuses the vector overload, which builds one temporary
     * object per call.
     */
    operator fun plus(scalar: Double): vec3d {
       return plus(vec3d(scalar))
    }

    
    operator fun minus(other: vec3d): vec3d {
        return minus(other.values)
    }

    operator fun minus(values: DoubleArray): vec3d {
        val r = vec3d()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toDouble() - values[i]
        }
        return r
    }

    operator fun minus(scalar: Double): vec3d {
       return minus(vec3d(scalar))
    }

    
    operator fun times(other: vec3d): vec3d {
        return times(other.values)
    }

    operator fun times(values: DoubleArray): vec3d {
        val r = vec3d()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toDouble() * values[i]
        }
        return r
    }

    operator fun times(scalar: Double): vec3d {
       return times(vec3d(scalar))
    }

    
    operator fun div(other: vec3d): vec3d {
        return div(other.values)
    }

    /**
     * Floating division does not throw on zero: a zero divisor yields an infinity, or NaN when the
     * component is also 0.
     */
    operator fun div(values: DoubleArray): vec3d {
        val r = vec3d()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toDouble() / values[i]
        }
        return r
    }

    operator fun div(scalar: Double): vec3d {
       return div(vec3d(scalar))
    }

    /**
     * Multiplies component-wise through times, then adds the three products, so (1,2,3) with
     * (0.5,1,2) gives 0.5+2+6 = 8.5.
     */
    fun dot(other: vec3d): Double {
        var r = times(other.values)

        var sum = 0.0
        for (i in 0 until 3) {
            sum += (r.get(i))
        }
        return sum
    }

    /**
     * Picks the smaller value per component after widening to Double, and returns the result as a
     * new vec3d.
     */
    fun min(v: vec3d): vec3d {
        val r = vec3d()
        for (i in 0 until 3) {
            r.set(i,Math.min(get(i).toDouble(), v.get(i)))
        }
        return r
    }

    /**
     * Takes the maximum per component in Double, so (1,5,3) against (2,4,3) gives (2,5,3) as a
     * vec3d.
     */
    fun max(v: vec3d): vec3d {
        val r = vec3d()
        for (i in 0 until 3) {
            r.set(i,Math.max(get(i).toDouble(), v.get(i)))
        }
        return r
    }
    
    /**
     * The Float operators widen each Int with toFloat, so magnitudes above 16777216 can round to a
     * neighbouring value.
     */
    operator fun plus(other: vec3f): vec3f {
        return plus(other.values)
    }

    operator fun plus(values: FloatArray): vec3f {
        val r = vec3f()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toFloat() + values[i]
        }
        return r
    }

    operator fun plus(scalar: Float): vec3f {
       return plus(vec3f(scalar))
    }

    
    operator fun minus(other: vec3f): vec3f {
        return minus(other.values)
    }

    operator fun minus(values: FloatArray): vec3f {
        val r = vec3f()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toFloat() - values[i]
        }
        return r
    }

    operator fun minus(scalar: Float): vec3f {
       return minus(vec3f(scalar))
    }

    
    operator fun times(other: vec3f): vec3f {
        return times(other.values)
    }

    operator fun times(values: FloatArray): vec3f {
        val r = vec3f()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toFloat() * values[i]
        }
        return r
    }

    operator fun times(scalar: Float): vec3f {
       return times(vec3f(scalar))
    }

    
    operator fun div(other: vec3f): vec3f {
        return div(other.values)
    }

    /**
     * Division by a zero float gives an infinity or NaN, never an exception.
     */
    operator fun div(values: FloatArray): vec3f {
        val r = vec3f()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toFloat() / values[i]
        }
        return r
    }

    operator fun div(scalar: Float): vec3f {
       return div(vec3f(scalar))
    }

    /**
     * The sum is accumulated in Float, matching the precision of the vec3f that times returns.
     */
    fun dot(other: vec3f): Float {
        var r = times(other.values)

        var sum = 0f
        for (i in 0 until 3) {
            sum += (r.get(i))
        }
        return sum
    }

    /**
     * Takes the minimum per component against the float vector and returns a new vec3f.
     */
    fun min(v: vec3f): vec3f {
        val r = vec3f()
        for (i in 0 until 3) {
            r.set(i,Math.min(get(i).toFloat(), v.get(i)))
        }
        return r
    }

    fun max(v: vec3f): vec3f {
        val r = vec3f()
        for (i in 0 until 3) {
            r.set(i,Math.max(get(i).toFloat(), v.get(i)))
        }
        return r
    }
    
    /**
     * The Long operators widen each Int first, so sums that would wrap in Int do not: 2147483647
     * plus 1L gives 2147483648.
     */
    operator fun plus(other: vec3l): vec3l {
        return plus(other.values)
    }

    operator fun plus(values: LongArray): vec3l {
        val r = vec3l()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toLong() + values[i]
        }
        return r
    }

    operator fun plus(scalar: Long): vec3l {
       return plus(vec3l(scalar))
    }

    
    operator fun minus(other: vec3l): vec3l {
        return minus(other.values)
    }

    operator fun minus(values: LongArray): vec3l {
        val r = vec3l()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toLong() - values[i]
        }
        return r
    }

    operator fun minus(scalar: Long): vec3l {
       return minus(vec3l(scalar))
    }

    
    operator fun times(other: vec3l): vec3l {
        return times(other.values)
    }

    operator fun times(values: LongArray): vec3l {
        val r = vec3l()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toLong() * values[i]
        }
        return r
    }

    operator fun times(scalar: Long): vec3l {
       return times(vec3l(scalar))
    }

    
    operator fun div(other: vec3l): vec3l {
        return div(other.values)
    }

    operator fun div(values: LongArray): vec3l {
        val r = vec3l()
        for (i in 0 until 3) {
            // Long division truncates toward zero, and a zero divisor throws ArithmeticException.
            r.values[i] = this.values[i].toLong() / values[i]
        }
        return r
    }

    operator fun div(scalar: Long): vec3l {
       return div(vec3l(scalar))
    }

    /**
     * The products and the sum are Long, so a dot product too large for Int still fits here.
     */
    fun dot(other: vec3l): Long {
        var r = times(other.values)

        var sum = 0L
        for (i in 0 until 3) {
            sum += (r.get(i))
        }
        return sum
    }

    /**
     * Takes the minimum per component in Long arithmetic and returns a new vec3l.
     */
    fun min(v: vec3l): vec3l {
        val r = vec3l()
        for (i in 0 until 3) {
            r.set(i,Math.min(get(i).toLong(), v.get(i)))
        }
        return r
    }

    fun max(v: vec3l): vec3l {
        val r = vec3l()
        for (i in 0 until 3) {
            r.set(i,Math.max(get(i).toLong(), v.get(i)))
        }
        return r
    }
    
    /**
     * The same-type operators stay in Int and wrap on overflow, so 2147483647 plus 1 gives
     * -2147483648.
     */
    operator fun plus(other: vec3i): vec3i {
        return plus(other.values)
    }

    operator fun plus(values: IntArray): vec3i {
        val r = vec3i()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toInt() + values[i]
        }
        return r
    }

    /**
     * Fills a temporary vec3i with the scalar, so (1,2,3) + 5 gives (6,7,8).
     */
    operator fun plus(scalar: Int): vec3i {
       return plus(vec3i(scalar))
    }

    
    operator fun minus(other: vec3i): vec3i {
        return minus(other.values)
    }

    operator fun minus(values: IntArray): vec3i {
        val r = vec3i()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toInt() - values[i]
        }
        return r
    }

    operator fun minus(scalar: Int): vec3i {
       return minus(vec3i(scalar))
    }

    
    operator fun times(other: vec3i): vec3i {
        return times(other.values)
    }

    /**
     * Multiplies element by element rather than forming a cross product, so (1,2,3) times (4,5,6)
     * gives (4,10,18).
     */
    operator fun times(values: IntArray): vec3i {
        val r = vec3i()
        for (i in 0 until 3) {
            r.values[i] = this.values[i].toInt() * values[i]
        }
        return r
    }

    operator fun times(scalar: Int): vec3i {
       return times(vec3i(scalar))
    }

    
    operator fun div(other: vec3i): vec3i {
        return div(other.values)
    }

    operator fun div(values: IntArray): vec3i {
        val r = vec3i()
        for (i in 0 until 3) {
            // Integer division truncates toward zero, so -7 / 2 gives -3, and a zero divisor
            // throws ArithmeticException.
            r.values[i] = this.values[i].toInt() / values[i]
        }
        return r
    }

    /**
     * Divides each component by the scalar, so div(2) on (5,-5,4) yields (2,-2,2).
     */
    operator fun div(scalar: Int): vec3i {
       return div(vec3i(scalar))
    }

    /**
     * Reuses the element-wise product and sums it, so (1,2,3)·(4,5,6) = 4+10+18 = 32. The sum
     * wraps if it leaves the Int range.
     */
    fun dot(other: vec3i): Int {
        var r = times(other.values)

        var sum = 0
        for (i in 0 until 3) {
            sum += (r.get(i))
        }
        return sum
    }

    /**
     * Keeps the smaller value in each slot, so (1,5,3) and (2,4,3) give (1,4,3).
     */
    fun min(v: vec3i): vec3i {
        val r = vec3i()
        for (i in 0 until 3) {
            r.set(i,Math.min(get(i).toInt(), v.get(i)))
        }
        return r
    }

    /**
     * Keeps the larger value in each slot and leaves both inputs unchanged.
     */
    fun max(v: vec3i): vec3i {
        val r = vec3i()
        for (i in 0 until 3) {
            r.set(i,Math.max(get(i).toInt(), v.get(i)))
        }
        return r
    }
    

   

    /**
     * Accepts any Number and truncates it with toInt, so vec3i(1.9, 2, 3L) gives (1,2,3). The
     * vec3i swizzle getters below call this constructor with Ints.
     */
    constructor(x:Number, y:Number, z:Number) : this() {
        this.x= x.toInt()
        this.y= y.toInt()
        this.z= z.toInt()
    }

    /**
     * Takes x first, then uses the vec2i's x and y as y and z.
     */
    constructor(x:Int, yz:vec2i) : this(x ,yz.x ,yz.y) {}

    /**
     * The vec2i fills x and y, and the Int becomes z.
     */
    constructor(xy:vec2i, z:Int) : this(xy.x ,xy.y ,z) {}

    
    // vec2i provider
    val xx: vec2i
        get() = vec2i(x, x)

    /**
     * Each swizzle getter builds a new vector on every read, so writing to the result never
     * changes this one. For (1,2,3), xy is (1,2).
     */
    val xy: vec2i
        get() = vec2i(x, y)

    val xz: vec2i
        get() = vec2i(x, z)

    val yx: vec2i
        get() = vec2i(y, x)

    val yy: vec2i
        get() = vec2i(y, y)

    val yz: vec2i
        get() = vec2i(y, z)

    val zx: vec2i
        get() = vec2i(z, x)

    val zy: vec2i
        get() = vec2i(z, y)

    val zz: vec2i
        get() = vec2i(z, z)
    


    // vec3i provider
    val xxx: vec3i
        get() = vec3i(x, x, x)

    val xxy: vec3i
        get() = vec3i(x, x, y)

    val xxz: vec3i
        get() = vec3i(x, x, z)

    val xyx: vec3i
        get() = vec3i(x, y, x)

    val xyy: vec3i
        get() = vec3i(x, y, y)

    /**
     * Yields a fresh copy in the same order, giving the same values as the copy constructor.
     */
    val xyz: vec3i
        get() = vec3i(x, y, z)

    val xzx: vec3i
        get() = vec3i(x, z, x)

    /**
     * Reorders the components, so xzy of (1,2,3) gives (1,3,2).
     */
    val xzy: vec3i
        get() = vec3i(x, z, y)

    val xzz: vec3i
        get() = vec3i(x, z, z)

    val yxx: vec3i
        get() = vec3i(y, x, x)

    val yxy: vec3i
        get() = vec3i(y, x, y)

    val yxz: vec3i
        get() = vec3i(y, x, z)

    val yyx: vec3i
        get() = vec3i(y, y, x)

    val yyy: vec3i
        get() = vec3i(y, y, y)

    val yyz: vec3i
        get() = vec3i(y, y, z)

    val yzx: vec3i
        get() = vec3i(y, z, x)

    val yzy: vec3i
        get() = vec3i(y, z, y)

    val yzz: vec3i
        get() = vec3i(y, z, z)

    val zxx: vec3i
        get() = vec3i(z, x, x)

    val zxy: vec3i
        get() = vec3i(z, x, y)

    val zxz: vec3i
        get() = vec3i(z, x, z)

    val zyx: vec3i
        get() = vec3i(z, y, x)

    val zyy: vec3i
        get() = vec3i(z, y, y)

    val zyz: vec3i
        get() = vec3i(z, y, z)

    val zzx: vec3i
        get() = vec3i(z, z, x)

    val zzy: vec3i
        get() = vec3i(z, z, y)

    val zzz: vec3i
        get() = vec3i(z, z, z)
    


    // vec4i provider
    val xxxx: vec4i
        get() = vec4i(x, x, x, x)

    /**
     * The four-component swizzles repeat components as needed, so xxxy of (1,2,3) gives (1,1,1,2).
     */
    val xxxy: vec4i
        get() = vec4i(x, x, x, y)

    val xxxz: vec4i
        get() = vec4i(x, x, x, z)

    val xxyx: vec4i
        get() = vec4i(x, x, y, x)

    val xxyy: vec4i
        get() = vec4i(x, x, y, y)

    val xxyz: vec4i
        get() = vec4i(x, x, y, z)

    val xxzx: vec4i
        get() = vec4i(x, x, z, x)

    val xxzy: vec4i
        get() = vec4i(x, x, z, y)

    val xxzz: vec4i
        get() = vec4i(x, x, z, z)

    val xyxx: vec4i
        get() = vec4i(x, y, x, x)

    val xyxy: vec4i
        get() = vec4i(x, y, x, y)

    val xyxz: vec4i
        get() = vec4i(x, y, x, z)

    val xyyx: vec4i
        get() = vec4i(x, y, y, x)

    val xyyy: vec4i
        get() = vec4i(x, y, y, y)

    val xyyz: vec4i
        get() = vec4i(x, y, y, z)

    val xyzx: vec4i
        get() = vec4i(x, y, z, x)

    val xyzy: vec4i
        get() = vec4i(x, y, z, y)

    val xyzz: vec4i
        get() = vec4i(x, y, z, z)

    val xzxx: vec4i
        get() = vec4i(x, z, x, x)

    val xzxy: vec4i
        get() = vec4i(x, z, x, y)

    val xzxz: vec4i
        get() = vec4i(x, z, x, z)

    val xzyx: vec4i
        get() = vec4i(x, z, y, x)

    val xzyy: vec4i
        get() = vec4i(x, z, y, y)

    val xzyz: vec4i
        get() = vec4i(x, z, y, z)

    val xzzx: vec4i
        get() = vec4i(x, z, z, x)

    val xzzy: vec4i
        get() = vec4i(x, z, z, y)

    val xzzz: vec4i
        get() = vec4i(x, z, z, z)

    val yxxx: vec4i
        get() = vec4i(y, x, x, x)

    val yxxy: vec4i
        get() = vec4i(y, x, x, y)

    val yxxz: vec4i
        get() = vec4i(y, x, x, z)

    val yxyx: vec4i
        get() = vec4i(y, x, y, x)

    val yxyy: vec4i
        get() = vec4i(y, x, y, y)

    val yxyz: vec4i
        get() = vec4i(y, x, y, z)

    val yxzx: vec4i
        get() = vec4i(y, x, z, x)

    val yxzy: vec4i
        get() = vec4i(y, x, z, y)

    val yxzz: vec4i
        get() = vec4i(y, x, z, z)

    val yyxx: vec4i
        get() = vec4i(y, y, x, x)

    val yyxy: vec4i
        get() = vec4i(y, y, x, y)

    val yyxz: vec4i
        get() = vec4i(y, y, x, z)

    val yyyx: vec4i
        get() = vec4i(y, y, y, x)

    val yyyy: vec4i
        get() = vec4i(y, y, y, y)

    val yyyz: vec4i
        get() = vec4i(y, y, y, z)

    val yyzx: vec4i
        get() = vec4i(y, y, z, x)

    val yyzy: vec4i
        get() = vec4i(y, y, z, y)

    val yyzz: vec4i
        get() = vec4i(y, y, z, z)

    val yzxx: vec4i
        get() = vec4i(y, z, x, x)

    val yzxy: vec4i
        get() = vec4i(y, z, x, y)

    val yzxz: vec4i
        get() = vec4i(y, z, x, z)

    val yzyx: vec4i
        get() = vec4i(y, z, y, x)

    val yzyy: vec4i
        get() = vec4i(y, z, y, y)

    val yzyz: vec4i
        get() = vec4i(y, z, y, z)

    val yzzx: vec4i
        get() = vec4i(y, z, z, x)

    val yzzy: vec4i
        get() = vec4i(y, z, z, y)

    val yzzz: vec4i
        get() = vec4i(y, z, z, z)

    val zxxx: vec4i
        get() = vec4i(z, x, x, x)

    val zxxy: vec4i
        get() = vec4i(z, x, x, y)

    val zxxz: vec4i
        get() = vec4i(z, x, x, z)

    val zxyx: vec4i
        get() = vec4i(z, x, y, x)

    val zxyy: vec4i
        get() = vec4i(z, x, y, y)

    val zxyz: vec4i
        get() = vec4i(z, x, y, z)

    val zxzx: vec4i
        get() = vec4i(z, x, z, x)

    val zxzy: vec4i
        get() = vec4i(z, x, z, y)

    val zxzz: vec4i
        get() = vec4i(z, x, z, z)

    val zyxx: vec4i
        get() = vec4i(z, y, x, x)

    val zyxy: vec4i
        get() = vec4i(z, y, x, y)

    val zyxz: vec4i
        get() = vec4i(z, y, x, z)

    val zyyx: vec4i
        get() = vec4i(z, y, y, x)

    val zyyy: vec4i
        get() = vec4i(z, y, y, y)

    val zyyz: vec4i
        get() = vec4i(z, y, y, z)

    val zyzx: vec4i
        get() = vec4i(z, y, z, x)

    val zyzy: vec4i
        get() = vec4i(z, y, z, y)

    val zyzz: vec4i
        get() = vec4i(z, y, z, z)

    val zzxx: vec4i
        get() = vec4i(z, z, x, x)

    val zzxy: vec4i
        get() = vec4i(z, z, x, y)

    val zzxz: vec4i
        get() = vec4i(z, z, x, z)

    val zzyx: vec4i
        get() = vec4i(z, z, y, x)

    val zzyy: vec4i
        get() = vec4i(z, z, y, y)

    val zzyz: vec4i
        get() = vec4i(z, z, y, z)

    val zzzx: vec4i
        get() = vec4i(z, z, z, x)

    val zzzy: vec4i
        get() = vec4i(z, z, z, y)

    /**
     * zzzz of (1,2,3) gives (3,3,3,3).
     */
    val zzzz: vec4i
        get() = vec4i(z, z, z, z)
    


}
