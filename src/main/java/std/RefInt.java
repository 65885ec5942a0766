/*
 * Mutable int box that can also be passed wherever a Number is expected. Starts at 0 with the
 * no-arg constructor.
 */
package std;

public final class RefInt extends Number {
    private int mValue;

    public RefInt() {}

    public RefInt(int val){
        mValue = val;
    }

    public int get(){
        return mValue;
    }

    @Override
    public int intValue() {
        return mValue;
    }

    @Override
    public long longValue() {
        return mValue;
    }

    @Override
    public float floatValue() {
        return mValue;
    }

    @Override
    public double doubleValue() {
        return mValue;
    }

    public int inc(){
        // Pre-increment: returns the new value, wrapping to Integer.MIN_VALUE after
        // Integer.MAX_VALUE.
        return ++mValue;
    }

    @Override
    public String toString() {
        return Integer.toString(mValue);
    }
}
