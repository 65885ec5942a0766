/*
 * Holds a float array whose contents are fixed after creation: fromValues copies the caller's
 * values in, and getValues copies them back out.
 */
package std;

import java.util.Arrays;

public final class ArrayFloat
{
	private final float[] array;

	private ArrayFloat(float[] array)
	{
		this.array = array;
	}

	public static ArrayFloat fromValues(float... items)
	{
		float[] dst = new float[items.length];
		System.arraycopy(items, 0, dst, 0, dst.length);
		return new ArrayFloat(dst);
	}

	public float get(long index)
	{
		return array[(int) index];
	}

	public void getValues(float[] to)
	{
		// The target array must hold at least length() elements, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(array, 0, to, 0, array.length);
	}

	public long length()
	{
		return array.length;
	}

	@Override public String toString()
	{
		return "ArrayFloat{" + "array=" + Arrays.toString(array) + '}';
	}
}
