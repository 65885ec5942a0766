/*
 * A mutable 2D float vector with public x and y. mul, add, sub and normalize return new instances
 * and leave the receiver unchanged; normalizeEqual alone rewrites the fields in place. The static
 * dot, norm and dist helpers build on each other, with dist computing norm of the difference.
 */
package de.brilaro.core.math;

/**
 * 2D Vector implementation based on floats.
 */
public final class Vec2f
{

	public float x;
	public float y;
	
	public Vec2f()
	{
		this.x = 0;
		this.y = 0;
	}

	public Vec2f(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Vec2f mul(float f)
	{
		return new Vec2f(x * f, y * f);
	}

	
	public Vec2f add(Vec2f other)
	{
		return new Vec2f(x + other.x, y + other.y);
	}

	public Vec2f sub(Vec2f other)
	{
		return new Vec2f(x - other.x, y - other.y);
	}

	
	public static Vec2f sub(Vec2f in1, Vec2f in2)
	{
		return new Vec2f(in1.x - in2.x, in1.y - in2.y);
	}

	
	public static double norm(Vec2f v)
	{
		return Math.sqrt(Vec2f.dot(v, v));
	}

	
	public static double dist(Vec2f x, Vec2f q)
	{
		// Takes the difference x - q and returns its Euclidean length, e.g. (3,4) and (0,0) give
		// 5.
		return Vec2f.norm(x.sub((q)));
	}

	/**
	 * Calculates the dot product of two 2D vectors.
	 * @param in1 vector 1
	 * @param in2 vector 2
	 * @return dot product
	 */
	public static float dot(Vec2f in1, Vec2f in2)
	{
		return in1.x * in2.x + in1.y * in2.y;
	}

	
	public float length()
	{
		return (float) Math.sqrt(x * x + y * y);
	}

	
	@Override
	public Vec2f clone()
	{
		Vec2f clone = new Vec2f();
		clone.x = x;
		clone.y = y;
		return clone;
	}
	
	public float getX()
	{
		return x;
	}
	
	public float getY()
	{
		return y;
	}

	/**
	 * A zero vector divides 0 by 0 and both fields become NaN.
	 */
	public final void normalizeEqual()
	{
		float len = length();
		x = x / len;
		y = y / len;
	}
	
	public Vec2f normalize()
	{
		// Works on a copy, so the receiver keeps its length.
		Vec2f n = clone();
		n.normalizeEqual();
		return n;
	}
	
}
