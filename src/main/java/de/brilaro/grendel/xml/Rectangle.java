/*
 * Geometry whose native rectangle is created for a Context by the public constructor.
 */
package de.brilaro.grendel.xml;

import de.brilaro.grendel.Context;

public class Rectangle extends Geometry
{
	/**
	 * For creating jni purposes only!
	 */
	protected Rectangle()
	{

	}

	public Rectangle(Context ctx)
	{
		create(ctx);
	}

	private native void create(Context ctx);
	
	
}
