package de.brilaro.core.lang;

/**
 * A non-thread safe implementation of an integer mutator which will be passed as a parameter
 * because we don't have pointers in java (neither references to be specific).
 *
 */
public final class RefInt extends Number
{
    /**
     * Defaults to 0. Access is not synchronized.
     */
    private int mValue;


    public RefInt()
    {
    }

    public RefInt(int val)
    {
        mValue = val;
    }

    public void set(int value)
    {
        this.mValue = value;
    }

    public int get()
    {
        return mValue;
    }


    @Override
    public int intValue()
    {
        return mValue;
    }

    @Override
    public long longValue()
    {
        return mValue;
    }

    @Override
    public float floatValue()
    {
        return mValue;
    }

    @Override
    public double doubleValue()
    {
        return mValue;
    }

    public int incrementAndGet(int val)
    {
        // Adds val and returns the new value; int overflow wraps silently.
        return mValue += val;
    }

    public int incrementAndGet()
    {
        return incrementAndGet(1);
    }


    /**
     * Increments the value by 1, as well known from C.
     *
     * @return the value before the increment was performed.
     */
    public int incrementAfter()
    {
        // Post-increment: from 5, this returns 5 and leaves 6.
        return mValue++;
    }
}
