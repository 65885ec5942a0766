package de.brilaro.core.math;

/**
 * 4D vector of floats, used as a colour with channels r, g, b and a.
 */
public final class Vec4f
{
	public float r;
	public float g;
	public float b;
	public float a;

	public Vec4f(float r, float g, float b, float a)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	@Override
	public String toString()
	{
		return "Vec4f [r=" + r + ", g=" + g + ", b=" + b + ", a=" + a + "]";
	}
}
