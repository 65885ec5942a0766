/*
 * Transform container carrying a native 3x3 matrix that can be reset, replaced, multiplied,
 * translated, scaled about a pivot or rotated about a pivot. The public constructor chains to the
 * boolean constructor and then calls create for the Context.
 */
package de.brilaro.grendel.xml;

import de.brilaro.android_native.vut_jni.mat3d;
import de.brilaro.grendel.Context;

public class Matrix extends Transform
{

	public Matrix(Context ctx)
	{
		// Passes true where the other element types pass false; the flag travels up through
		// Container to Element, which does not use it.
		this(true);
		create(ctx);
	}

	/**
	 * For creating in jni purposes only!
	 */
	protected Matrix(boolean b)
	{
		super(b);
	}

	/**
	 * For creating in jni purposes only!
	 */
	protected Matrix()
	{
	}

	private native void create(Context ctx);

	public native void reset();

	public native mat3d getTransform();

	public native void setTransform(mat3d m);

	public native void multiply(double[] m);

	public native void translate(double dx, double dy);

	public native void scale(double sx, double sy, double px, double py);

	public native void rotate(double alpha, double px, double py);

	@Override
	public String toString()
	{
		// Adds nothing to the Container description, so the matrix values are not printed.
		return super.toString();
	}
	
	
}
