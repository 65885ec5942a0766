package de.brilaro.core.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * If we have a number of items a1 a3 a5, then {@link #of(Object[])} compares those positions.
 * Items which are not contained are placed after the known ones and are equal among each other.
 * 
 *
 * @param <T>
 */
public class ArrayIndexComparator<T> implements Comparator<T>
{
	private Map<T, Integer> mItem2Index = new HashMap<>();
 
	/**
	 * A duplicate item keeps the index of its last occurrence.
	 */
	private ArrayIndexComparator(Iterable<T> array2)
	{
		int i = 0;
		for(T t : array2)
		{
			mItem2Index.put(t, i);
			i++;
		}
	}

	private ArrayIndexComparator(T[] array2)
	{
		int i = 0;
		for(T t : array2)
		{
			mItem2Index.put(t, i);
			i++;
		}
	}
	
	@Override
	public int compare(T o1, T o2)
	{
		Integer i1 = mItem2Index.get(o1);
		Integer i2 = mItem2Index.get(o2);
		// Unknown items sort after known ones: compare(false, true) is -1, so the known item comes
		// first. Two unknown items compare as 0.
		if(i1 == null || i2 == null)
		{
			return Boolean.compare(i1 == null, i2 == null);
		}
		else
		{
			return Integer.compare(i1, i2);
		}
		
	}
	
	public static <T> ArrayIndexComparator<T> of(T[] array)
	{
		return new ArrayIndexComparator<>(Arrays.toList(array));
	}
	
	public static <T> ArrayIndexComparator<T> of(java.util.Collection<T> array)
	{
		return new ArrayIndexComparator<T>(array);
	}
	
	public static ArrayIndexComparator<Integer> of(int[] array)
	{
		return new ArrayIndexComparator<>(Arrays.toWrapperArray(array));
	}
}
