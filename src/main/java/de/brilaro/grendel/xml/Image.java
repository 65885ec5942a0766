/*
 * Element referring to an image by id, with a preserve-size flag and a surface color, all held
 * natively. The public constructor chains to the boolean constructor and then calls create to
 * attach a new native image for the Context.
 */
package de.brilaro.grendel.xml;

import de.brilaro.android_native.vut_jni.vec4f;
import de.brilaro.grendel.Context;

public class Image extends Element
{
	/**
	 * For creating in jni purposes only!
	 */
	protected Image()
	{
		super(false);
	}

	public Image(Context ctx)
	{
		// The Java object must be fully constructed before create attaches its native counterpart.
		this(false);
		create(ctx);
	}

	protected Image(boolean bool)
	{
		super(bool);
	}

	private native void create(Context ctx);

	public native String getId();

	public native void setId(String id);

	public native boolean getPreserveSize();

	public native boolean setPreserveSize(boolean p);

	public native vec4f getSurfaceColor();

	public native void setSurfaceColor(float r, float g, float b, float a);

	@Override
	public String toString()
	{
		String id = getId();
		// Uses the four components of the surface color in r, g, b, a order.
		float[] sc = getSurfaceColor().getValues();

		return String.format("%s id=%s color=(%f,%f,%f,%f)", super.toString(), id, sc[0], sc[1],
				sc[2], sc[3]);
	}

}
