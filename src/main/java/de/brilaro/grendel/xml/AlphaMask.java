/*
 * Container with a mask id and a surface color, both kept natively. The public constructor first
 * builds the Java side and then calls create to attach a new native object for the given Context.
 */
package de.brilaro.grendel.xml;

import de.brilaro.android_native.vut_jni.vec4f;
import de.brilaro.grendel.Context;

public class AlphaMask extends Container
{

	private AlphaMask()
	{
		super(false);
	}

	public AlphaMask(Context ctx)
	{
		super(false);
		create(ctx);
	}

	protected AlphaMask(boolean a)
	{
		super(a);
	}

	@Override
	public String toString()
	{
		return String.format("%s mask=%s", super.toString(), getMask());
	}

	private native void create(Context ctx);

	public native String getMask();

	public native void setMask(String id);

	public native vec4f getSurfaceColor();

	public native void setSurfaceColor(float r, float g, float b, float a);
}
