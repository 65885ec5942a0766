/*
 * Base Java handle for a native scene element, exposing position and size through native
 * accessors. Every constructor increments a shared live-element counter, and finalization
 * decrements it and then frees the native object with delete. Subclasses chain to the boolean
 * constructor.
 */
package de.brilaro.grendel.xml;

import de.brilaro.jni.JNIObject;

import java.util.concurrent.atomic.AtomicInteger;

public class Element extends JNIObject
{
	public static AtomicInteger sLiveElements = new AtomicInteger();

	/**
	 * For creating jni purposes only!
	 */
	private Element()
	{
		sLiveElements.incrementAndGet();
	}

	protected Element(boolean b)
	{
		// The flag is not used here, so both constructors behave the same: each increments the
		// counter.
		sLiveElements.incrementAndGet();
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			// Runs inside try so that super.finalize still executes if the native delete throws.
			sLiveElements.decrementAndGet();
			delete();
		}
		finally
		{
			super.finalize();
		}

	}

	public native void delete();

	public native double getX();

	public native void setX(double x);

	public native double getY();

	public native void setY(double y);

	public native double getWidth();

	public native void setWidth(double w);

	public native double getHeight();

	public native void setHeight(double h);

	@Override
	public String toString()
	{
		// Reads all four values through native calls and prints them with the runtime class name,
		// e.g. "…Rectangle pos=(0.000000,0.000000) size=(…)".
		return String.format("%s pos=(%f,%f) size=(%f,%f)", getClass().getName(),
				getX(), getY(), getWidth(), getHeight());
	}
	
}
