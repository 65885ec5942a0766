/*
 * Mutable long box, starting at 0, that can be passed wherever a Number is expected.
 */
package std;

public final class RefLong extends Number {
    private long mValue;

    @Override
    public int intValue() {
        // Throws OverflowException when the value is outside int range instead of truncating.
        return Lang.castInt(mValue);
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

    public RefLong add(long val) {
        // Changes this instance in place and returns it, so calls can be chained.
        mValue += val;
        return this;
    }

    public long inc(){
        return ++mValue;
    }

    @Override
    public String toString() {
        return Long.toString(mValue);
    }
}
