/*
 * Two mutable int coordinates; the no-argument constructor leaves both at zero.
 */
package de.brilaro.core.math;

/**
 * 2D vector of ints.
 */
public final class Vec2i
{
	public int x;
	public int y;

	public Vec2i()
	{
	}

	public Vec2i(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString()
	{
		return "Vec2i [x=" + x + ", y=" + y + "]";
	}
}
