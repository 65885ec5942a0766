/*
 * A boolean that readers wait for: set stores the value and signals the inherited condition, and
 * get returns the value once the inherited await returns.
 */
package de.brilaro.core.concurrent;

public class ConditionalBoolean extends SimpleCondition
{
    boolean value;

    public ConditionalBoolean()
    {

    }

    public synchronized void set(boolean b)
    {
        value = b;
        signal();
    }

    public synchronized boolean isSet()
    {
        return isSignaled();
    }

    public synchronized boolean get() throws InterruptedException
    {
        await();
        return value;
    }

    public synchronized boolean getUninterruptibly()
    {
        awaitUninterruptibly();
        return value;
    }

}
