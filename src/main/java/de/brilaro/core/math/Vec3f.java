package de.brilaro.core.math;

/**
 * 3D Vector implementation based on floats.
 */
public final class Vec3f
{
	public float x;
	public float y;
	public float z;

	
	public Vec3f()
	{
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}
	
	public Vec3f(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Modifies this vector in place. The add and sub methods work on a clone instead.
	 */
	public final void subEqual(final Vec3f other)
	{
		this.x -= other.x;
		this.y -= other.y;
		this.z -= other.z;
	}

	public final void addEqual(final Vec3f other)
	{
		this.x += other.x;
		this.y += other.y;
		this.z += other.z;
	}

	public Vec3f add(final Vec3f other)
	{
		return Vec3f.add(this, other);
	}
	
	public Vec3f sub(final Vec3f other)
	{
		return Vec3f.sub(this, other);
	}
	
	@Override
	public String toString()
	{
		return "x=" + x + " y=" + y + " z=" + z;
	}
	
	/**
	 * Any non-Vec3f argument returns false. Float values
	 * are compared exactly. hashCode is overridden to match.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Vec3f)) return false;
		Vec3f v = (Vec3f)o;
		if(v == null) return false;
		if(this.x != v.x) return false; 
		if(this.y != v.y) return false; 
		if(this.z != v.z) return false;
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int h = hashOf(this.x);
		h = 31 * h + hashOf(this.y);
		return 31 * h + hashOf(this.z);
	}
	
	private static int hashOf(float f)
	{
		return f == 0.0f ? 0 : Float.floatToIntBits(f);
	}
	
	/**
	 * Modifies this vector in place. scale returns a new vector instead.
	 */
	public final void scaleEqual(float scale)
	{
		this.x *= scale;
		this.y *= scale;
		this.z *= scale;
	}

	public Vec3f scale(float scale)
	{
		return Vec3f.scale(this, scale);
	}
	
	public final float length()
	{
		return (float) Math.sqrt(this.x * this.x + this.y * this.y + this.z
				* this.z);
	}

	@Override
	public Vec3f clone()
	{
		Vec3f clone = new Vec3f();
		clone.x = this.x;
		clone.y = this.y;
		clone.z = this.z;
		return clone;
	}
	
	/**
	 * Scales v by scale.
	 * @param v vector to scale
	 * @param scale scale
	 * @return scaled vector
	 */
	public static Vec3f scale(Vec3f v, float scale)
	{
		Vec3f clone = v.clone();
		clone.scaleEqual(scale);
		return clone;
	}
	
	/**
	 * Adds in2 to in1.
	 * @param in1 vector 1
	 * @param in2 vector 2
	 * @return sum in1 + in2
	 */
	public static Vec3f add(Vec3f in1, Vec3f in2)
	{
		Vec3f clone = in1.clone();
		clone.addEqual(in2);
		return clone;
	}

	
	/**
	 * Substracts in2 from in1.
	 * @param in1 vector 1
	 * @param in2 vector 2
	 * @return difference in1 - in2
	 */
	public static Vec3f sub(Vec3f in1, Vec3f in2)
	{
		Vec3f clone = in1.clone();
		clone.subEqual(in2);
		return clone;
	}

	
}
