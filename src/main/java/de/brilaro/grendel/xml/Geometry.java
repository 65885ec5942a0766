/*
 * Element with a stroke width, a stroke color and a fill color, all held natively. The colors are
 * set as separate r, g, b, a floats and read back as vec4f.
 */
package de.brilaro.grendel.xml;

import de.brilaro.android_native.vut_jni.vec4f;

public class Geometry extends Element
{

	/**
	 * For creating in jni purposes only!
	 */
	protected Geometry()
	{
		super(false);
	}

	public native double getStrokeWidth();

	public native void setStrokeWidth(double w);

	public native vec4f getFillColor();

	public native void setFillColor(float r, float g, float b, float a);

	public native vec4f getStrokeColor();

	public native void setStrokeColor(float r, float g, float b, float a);

	@Override
	public String toString()
	{
		// Expects getValues to return at least four entries; indices 0 to 3 are printed in the
		// order r, g, b, a, matching the setter arguments.
		float[] fc = getFillColor().getValues();
		float[] sc = getStrokeColor().getValues();
		double strokeWidth = getStrokeWidth();
		return String
				.format("%s strokeWidth=%f strokeColor=(%f,%f,%f,%f) fillColor=(%f,%f,%f,%f)",
						super.toString(), strokeWidth, sc[0], sc[1], sc[2], sc[3], fc[0], fc[1],
						fc[2], fc[3]);
	}
}
