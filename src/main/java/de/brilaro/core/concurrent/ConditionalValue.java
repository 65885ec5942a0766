/*
 * Holds a value readers can wait for: set stores it and signals, get waits in the inherited await,
 * peek reads without waiting.
 */
package de.brilaro.core.concurrent;

public class ConditionalValue<T> extends SimpleCondition
{

    T value;

    public ConditionalValue()
    {

    }

    public synchronized void set(T value)
    {
        this.value = value;
        signal();
    }

    /**
     * Reset leaves value untouched, so peek still returns the old value.
     */
    @Override
    public synchronized void reset()
    {
        super.reset();
    }

    public synchronized T peek()
    {
        return value;
    }

    public synchronized boolean isSet()
    {
        return super.isSignaled();
    }

    public synchronized T get() throws InterruptedException
    {
        await();
        return value;
    }

    public synchronized T getUninterruptibly()
    {
        awaitUninterruptibly();
        return value;
    }

}
