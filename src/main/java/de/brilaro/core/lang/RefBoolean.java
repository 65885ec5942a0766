package de.brilaro.core.lang;

import java.io.Serializable;

/**
 * Sometimes it is required to share a mutable boolean value, which has no naming and is serializable
 * and contrary to the JVM runtime also comparable. Do not use it extensively because it
 * resembles different spirits - use boolean instead!
 *
 */
public class RefBoolean implements Serializable, Comparable<RefBoolean>
{

    private boolean value;

    public RefBoolean()
    {
    }

    public RefBoolean(boolean b)
    {
        // The no-argument constructor leaves the value false.
        value = b;
    }

    @Override
    public int compareTo(RefBoolean another)
    {
        // Orders false before true; another must not be null.
        return another.value == value ? 0 : (value ? +1 : -1);
    }

    public void set(boolean value)
    {
		this.value = value;
	}

    public boolean get()
    {
		return value;
	}

}
