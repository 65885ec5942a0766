/*
 * Holds a 2x2 integer matrix as a flat array of four ints and offers copying, conversion from the
 * double, float and long matrix types and primitive arrays, and arithmetic with those types, with
 * scalars and with 2-element vectors. Matrix-by-matrix and matrix-by-vector arithmetic goes to
 * private external functions: the Kotlin side creates the result object and passes its array
 * first, then this matrix's array, then the other operand's array. The Assign-style methods
 * instead pass this matrix's array to be changed in place and return this for chaining. Scalar
 * operations run in Kotlin on a converted copy. The companion's initializer calls Loader.init when
 * the class is first initialized, before any instance or external call.
 */
package de.brilaro.android_native.vut_jni

class mat2i {
    //the 4 matrix entries
    lateinit var values: IntArray;

    /**
     * A companion's init block runs when the enclosing class is initialized, so Loader.init is
     * called once, before the first constructor or external function runs.
     */
    companion object {
        init {
            Loader.init()
        }
    }

    //создаем m из предоставленного массива, например для внешнего источника
    constructor(values: IntArray, copy: Boolean = true) {
        // With copy set, the first four entries of values go into a new array, so later changes on
        // either side stay apart. Fewer than four entries throw ArrayIndexOutOfBoundsException,
        // and extra ones are ignored. Without copy, the caller's array becomes the backing store
        // and is shared.
        if (copy) {
            alloc();
            this.set(values)
        } else {
            this.values = values;
        }
    }

    //a single value fills the diagonal, otherwise the given values are used as they are
    constructor(vararg values: Int) {
        // One argument fills the diagonal: mat2i(3) gives [3, 0, 0, 3], because alloc zeroes every
        // entry and i*2+i hits indices 0 and 3. Any other argument count keeps the vararg array as
        // values directly.
        if (values.size == 1) {
            alloc()
            for (i in 0..1) {
                this.values[i * 2 + i] = values[0];
            }
        } else {
            this.values = values;
        }
    }

    //alloc creates a new zeroed values array of 4 entries
    private fun alloc() {
        val i = 2 * 2;
        values = IntArray(i);
    }

    /**
     * Copies indices 0 to 3 of other, which must hold at least four entries.
     */
    fun set(other: IntArray) {
        for (i in 0..3) {
            values[i] = other[i];
        }
    }


    /**
     * Does the same copy as set(IntArray), but takes separate arguments, e.g. setv(1, 2, 3, 4).
     */
    fun setv(vararg other: Int) {
        for (i in 0..3) {
            values[i] = other[i];
        }
    }

    fun set(other: mat2i) {
        this.set(other.values);
    }

    /**
     * Makes a deep copy: the new matrix gets its own array, so changing it leaves other untouched.
     */
    constructor(other: mat2i) {
        alloc();
        this.set(other);
    }


    /**
     * Delegates to the one-argument vararg constructor, so a no-argument mat2i is the identity [1,
     * 0, 0, 1].
     */
    constructor() : this(1);

    /**
     * Returns a new negated matrix and leaves this unchanged. The fresh array is passed uncopied
     * because nothing else refers to it. Int negation wraps, so Int.MIN_VALUE stays Int.MIN_VALUE.
     */
    operator fun unaryMinus(): mat2i {
        val r = IntArray(4);
        for (i in 0..3) {
            r[i] = -values[i];
        }
        return mat2i(r, false);
    }

    /**
     * Returns an independent copy rather than this.
     */
    operator fun unaryPlus(): mat2i {
        val r = IntArray(4);
        for (i in 0..3) {
            r[i] = values[i];
        }
        return mat2i(r, false);
    }

    /**
     * Zeroes all four entries first so no old off-diagonal value remains, then writes 1 at indices
     * 0 and 3. Returns this for chaining.
     */
    fun setIdentity(): mat2i {
        for (i in 0..3) {
            values[i] = 0;
        }
        for (i in 0..1) {
            values[i * 2 + i] = 1;
        }
        return this;
    }

    /**
     * Takes a flat index from 0 to 3 into values; any other index throws.
     */
    operator fun get(index: Int): Int {
        return values[index];
    }

    operator fun set(index: Int, value: Int) {
        values[index] = value;
    }

    /**
     * A comma separates entries and a space follows every second one, so [1, 2, 3, 4] prints as
     * mat2i(1,2, 3,4).
     */
    override fun toString(): String {
        val bld = StringBuilder()
        bld.append("mat2i(")
        for (i in 0..3) {
            if (i > 0) {
                bld.append(',');
                if (i % 2 == 0) {
                    bld.append(' ');
                }
            }
            bld.append("" + values[i])
        }
        bld.append(")");
        return bld.toString();
    }

    override fun equals(other: Any?): Boolean {
        // A null or non-mat2i argument makes the elvis branch return false. Otherwise the four
        // entries are compared element by element.
        return values.contentEquals((other as? mat2i)?.values ?: return false);
    }

    override fun hashCode(): Int {
        // Built from the same array content that equals compares, so equal matrices hash alike.
        return values.contentHashCode() * 2673;
    }

    //mat2i to mat2d
    private fun setv(vararg other: Double) {
        // toInt truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. NaN becomes 0, and
        // values outside the Int range clamp to Int.MIN_VALUE or Int.MAX_VALUE.
        for (i in 0..3) {
            values[i] = other[i].toInt();
        }
    }

    private fun set(other: DoubleArray) {
        for (i in 0..3) {
            values[i] = other[i].toInt();
        }
    }

    private fun set(other: mat2d) {
        this.set(other.values);
    }

    /**
     * Builds an Int matrix from a mat2d by truncating each entry; the source matrix is not
     * changed.
     */
    constructor(other: mat2d) {
        alloc();
        this.set(other);
    }

    constructor(other: DoubleArray) {
        alloc();
        this.set(other);
    }

    //mat2i to mat2f
    private fun setv(vararg other: Float) {
        for (i in 0..3) {
            values[i] = other[i].toInt();
        }
    }

    /**
     * Float entries go through the same truncation and clamping as the Double overloads.
     */
    private fun set(other: FloatArray) {
        for (i in 0..3) {
            values[i] = other[i].toInt();
        }
    }

    private fun set(other: mat2f) {
        this.set(other.values);
    }

    constructor(other: mat2f) {
        alloc();
        this.set(other);
    }

    constructor(other: FloatArray) {
        alloc();
        this.set(other);
    }

    //mat2i to mat2l
    private fun setv(vararg other: Long) {
        // Long.toInt keeps only the low 32 bits, so 4294967297L becomes 1 instead of clamping.
        for (i in 0..3) {
            values[i] = other[i].toInt();
        }
    }

    private fun set(other: LongArray) {
        for (i in 0..3) {
            values[i] = other[i].toInt();
        }
    }

    private fun set(other: mat2l) {
        this.set(other.values);
    }

    constructor(other: mat2l) {
        alloc();
        this.set(other);
    }

    constructor(other: LongArray) {
        alloc();
        this.set(other);
    }

    //mat2i to mat2d

    operator fun plus(other: mat2d): mat2d {
        // The result is a new mat2d whose array is the output of the native call. Both operands
        // are only read.
        val m = mat2d();
        mat2iplusmat2d(m.values, this.values, other.values);
        return m;
    }

    /**
     * This method is not marked operator, so += does not reach it and it must be called by name.
     * It changes this matrix's own array in place through native code and returns this.
     */
    fun plusAssign(other: mat2d): mat2i {
        mat2iplusmat2dAssign(values, other.values)
        return this;
    }

    /**
     * Makes the same native call as plusAssign(mat2d).
     */
    fun add(other: mat2d): mat2i {
        mat2iplusmat2dAssign(values, other.values)
        return this;
    }

    //component wise addition of scalar
    operator fun plus(scalar: Double): mat2d {
       // Converts this into a new mat2d first, then adds scalar to each entry of that copy. This
       // matrix is not modified, and the sums stay in Double instead of being cut to Int.
       val m = mat2d(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] + scalar;
        }
        return m;
    }

    operator fun minus(other: mat2d): mat2d {
        val m = mat2d();
        mat2iminusmat2d(m.values, this.values, other.values);
        return m;
    }

    fun minusAssign(other: mat2d): mat2i {
        mat2iminusmat2dAssign(values, other.values)
        return this;
    }

    fun subtract(other: mat2d): mat2i {
        mat2iminusmat2dAssign(values, other.values)
        return this;
    }

    //component wise subtraction of scalar
    operator fun minus(scalar: Double): mat2d {
       val m = mat2d(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] - scalar;
        }
        return m;
    }

    /**
     * The result array comes from a fresh mat2d and is filled by native code from this and other.
     */
    operator fun times(other: mat2d): mat2d {
        val m = mat2d();
        mat2itimesmat2d(m.values, this.values, other.values);
        return m;
    }

    fun timesAssign(other: mat2d): mat2i {
        mat2itimesmat2dAssign(values, other.values)
        return this;
    }

    fun multiply(other: mat2d): mat2i {
        mat2itimesmat2dAssign(values, other.values)
        return this;
    }

    //component wise multiplication of scalar
    operator fun times(scalar: Double): mat2d {
       val m = mat2d(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] * scalar;
        }
        return m;
    }

    //mat2i to mat2f

    operator fun plus(other: mat2f): mat2f {
        val m = mat2f();
        mat2iplusmat2f(m.values, this.values, other.values);
        return m;
    }

    fun plusAssign(other: mat2f): mat2i {
        mat2iplusmat2fAssign(values, other.values)
        return this;
    }

    fun add(other: mat2f): mat2i {
        mat2iplusmat2fAssign(values, other.values)
        return this;
    }

    //component wise addition of scalar
    operator fun plus(scalar: Float): mat2f {
       // Works like plus(Double) but goes through mat2f, so the result keeps Float precision.
       val m = mat2f(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] + scalar;
        }
        return m;
    }

    operator fun minus(other: mat2f): mat2f {
        val m = mat2f();
        mat2iminusmat2f(m.values, this.values, other.values);
        return m;
    }

    fun minusAssign(other: mat2f): mat2i {
        mat2iminusmat2fAssign(values, other.values)
        return this;
    }

    fun subtract(other: mat2f): mat2i {
        mat2iminusmat2fAssign(values, other.values)
        return this;
    }

    //component wise subtraction of scalar
    operator fun minus(scalar: Float): mat2f {
       val m = mat2f(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] - scalar;
        }
        return m;
    }

    operator fun times(other: mat2f): mat2f {
        val m = mat2f();
        mat2itimesmat2f(m.values, this.values, other.values);
        return m;
    }

    fun timesAssign(other: mat2f): mat2i {
        mat2itimesmat2fAssign(values, other.values)
        return this;
    }

    fun multiply(other: mat2f): mat2i {
        mat2itimesmat2fAssign(values, other.values)
        return this;
    }

    //component wise multiplication of scalar
    operator fun times(scalar: Float): mat2f {
       val m = mat2f(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] * scalar;
        }
        return m;
    }

    //mat2i to mat2l

    operator fun plus(other: mat2l): mat2l {
        val m = mat2l();
        mat2iplusmat2l(m.values, this.values, other.values);
        return m;
    }

    fun plusAssign(other: mat2l): mat2i {
        mat2iplusmat2lAssign(values, other.values)
        return this;
    }

    fun add(other: mat2l): mat2i {
        mat2iplusmat2lAssign(values, other.values)
        return this;
    }

    //component wise addition of scalar
    operator fun plus(scalar: Long): mat2l {
       // Does Long arithmetic on a mat2l copy, so results beyond the Int range are kept as long as
       // they fit in a Long.
       val m = mat2l(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] + scalar;
        }
        return m;
    }

    operator fun minus(other: mat2l): mat2l {
        val m = mat2l();
        mat2iminusmat2l(m.values, this.values, other.values);
        return m;
    }

    fun minusAssign(other: mat2l): mat2i {
        mat2iminusmat2lAssign(values, other.values)
        return this;
    }

    fun subtract(other: mat2l): mat2i {
        mat2iminusmat2lAssign(values, other.values)
        return this;
    }

    //component wise subtraction of scalar
    operator fun minus(scalar: Long): mat2l {
       val m = mat2l(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] - scalar;
        }
        return m;
    }

    operator fun times(other: mat2l): mat2l {
        val m = mat2l();
        mat2itimesmat2l(m.values, this.values, other.values);
        return m;
    }

    fun timesAssign(other: mat2l): mat2i {
        mat2itimesmat2lAssign(values, other.values)
        return this;
    }

    fun multiply(other: mat2l): mat2i {
        mat2itimesmat2lAssign(values, other.values)
        return this;
    }

    //component wise multiplication of scalar
    operator fun times(scalar: Long): mat2l {
       val m = mat2l(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] * scalar;
        }
        return m;
    }

    //mat2i to mat2i

    operator fun plus(other: mat2i): mat2i {
        // The new matrix's array serves as the output of the native call, with this and other as
        // inputs.
        val m = mat2i();
        mat2iplusmat2i(m.values, this.values, other.values);
        return m;
    }

    fun plusAssign(other: mat2i): mat2i {
        mat2iplusmat2iAssign(values, other.values)
        return this;
    }

    fun add(other: mat2i): mat2i {
        mat2iplusmat2iAssign(values, other.values)
        return this;
    }

    //component wise addition of scalar
    operator fun plus(scalar: Int): mat2i {
       // Works on a copy made by the copy constructor. Int addition wraps on overflow.
       val m = mat2i(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] + scalar;
        }
        return m;
    }

    operator fun minus(other: mat2i): mat2i {
        val m = mat2i();
        mat2iminusmat2i(m.values, this.values, other.values);
        return m;
    }

    fun minusAssign(other: mat2i): mat2i {
        mat2iminusmat2iAssign(values, other.values)
        return this;
    }

    fun subtract(other: mat2i): mat2i {
        mat2iminusmat2iAssign(values, other.values)
        return this;
    }

    //component wise subtraction of scalar
    operator fun minus(scalar: Int): mat2i {
       val m = mat2i(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] - scalar;
        }
        return m;
    }

    operator fun times(other: mat2i): mat2i {
        val m = mat2i();
        mat2itimesmat2i(m.values, this.values, other.values);
        return m;
    }

    fun timesAssign(other: mat2i): mat2i {
        mat2itimesmat2iAssign(values, other.values)
        return this;
    }

    fun multiply(other: mat2i): mat2i {
        mat2itimesmat2iAssign(values, other.values)
        return this;
    }

    //component wise multiplication of scalar
    operator fun times(scalar: Int): mat2i {
       // Multiplies each entry by scalar, e.g. [1, 2, 3, 4] * 2 gives [2, 4, 6, 8], and leaves
       // this unchanged.
       val m = mat2i(this);
        for (i in m.values.indices) {
            m.values[i] = m.values[i] * scalar;
        }
        return m;
    }

    //mat2i to vec2d

    operator fun times(v: vec2d): vec2d {
        // Multiplying by a vec2d yields a vec2d. The array of out is the output of the native
        // call, with this matrix's entries and the vector's entries as inputs.
        val out = vec2d();
        mat2itimesvec2d(out.values, this.values, v.values);
        return out;
    }


    //mat2i to vec2f

    operator fun times(v: vec2f): vec2f {
        val out = vec2f();
        mat2itimesvec2f(out.values, this.values, v.values);
        return out;
    }


    //mat2i to vec2l

    operator fun times(v: vec2l): vec2l {
        val out = vec2l();
        mat2itimesvec2l(out.values, this.values, v.values);
        return out;
    }


    //mat2i to vec2i

    operator fun times(v: vec2i): vec2i {
        // Follows the same pattern with Int vectors, so the result stays in Int.
        val out = vec2i();
        mat2itimesvec2i(out.values, this.values, v.values);
        return out;
    }


    //internal
    private external fun mat2iminusmat2d(arr0: DoubleArray, arr1: IntArray, arr2: DoubleArray): Unit;
    /**
     * These external functions have native bodies reached through JNI. The three-array forms take
     * the output array first, then this matrix's array, then the other operand. The Assign forms
     * take this matrix's array as the one to change in place.
     */
    private external fun mat2iminusmat2dAssign(arr1: IntArray, arr2: DoubleArray): Unit;
    private external fun mat2iminusmat2f(arr0: FloatArray, arr1: IntArray, arr2: FloatArray): Unit;
    private external fun mat2iminusmat2fAssign(arr1: IntArray, arr2: FloatArray): Unit;
    private external fun mat2iminusmat2i(arr0: IntArray, arr1: IntArray, arr2: IntArray): Unit;
    private external fun mat2iminusmat2iAssign(arr1: IntArray, arr2: IntArray): Unit;
    private external fun mat2iminusmat2l(arr0: LongArray, arr1: IntArray, arr2: LongArray): Unit;
    private external fun mat2iminusmat2lAssign(arr1: IntArray, arr2: LongArray): Unit;
    private external fun mat2iplusmat2d(arr0: DoubleArray, arr1: IntArray, arr2: DoubleArray): Unit;
    private external fun mat2iplusmat2dAssign(arr1: IntArray, arr2: DoubleArray): Unit;
    private external fun mat2iplusmat2f(arr0: FloatArray, arr1: IntArray, arr2: FloatArray): Unit;
    private external fun mat2iplusmat2fAssign(arr1: IntArray, arr2: FloatArray): Unit;
    private external fun mat2iplusmat2i(arr0: IntArray, arr1: IntArray, arr2: IntArray): Unit;
    private external fun mat2iplusmat2iAssign(arr1: IntArray, arr2: IntArray): Unit;
    private external fun mat2iplusmat2l(arr0: LongArray, arr1: IntArray, arr2: LongArray): Unit;
    private external fun mat2iplusmat2lAssign(arr1: IntArray, arr2: LongArray): Unit;
    private external fun mat2itimesmat2d(arr0: DoubleArray, arr1: IntArray, arr2: DoubleArray): Unit;
    private external fun mat2itimesmat2dAssign(arr1: IntArray, arr2: DoubleArray): Unit;
    private external fun mat2itimesmat2f(arr0: FloatArray, arr1: IntArray, arr2: FloatArray): Unit;
    private external fun mat2itimesmat2fAssign(arr1: IntArray, arr2: FloatArray): Unit;
    private external fun mat2itimesmat2i(arr0: IntArray, arr1: IntArray, arr2: IntArray): Unit;
    private external fun mat2itimesmat2iAssign(arr1: IntArray, arr2: IntArray): Unit;
    private external fun mat2itimesmat2l(arr0: LongArray, arr1: IntArray, arr2: LongArray): Unit;
    private external fun mat2itimesmat2lAssign(arr1: IntArray, arr2: LongArray): Unit;
    /**
     * The vector forms use the same order: result r, matrix m, vector v.
     */
    private external fun mat2itimesvec2d(r: DoubleArray, m: IntArray, v: DoubleArray): Unit;
    private external fun mat2itimesvec2f(r: FloatArray, m: IntArray, v: FloatArray): Unit;
    private external fun mat2itimesvec2i(r: IntArray, m: IntArray, v: IntArray): Unit;
    private external fun mat2itimesvec2l(r: LongArray, m: IntArray, v: LongArray): Unit;

}
