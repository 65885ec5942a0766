package de.brilaro.core.collections;

import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.Predicate;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class Arrays
{
	@FunctionalInterface
	public interface ArrayListMutator<T>
	{
		public void mutate(ArrayList<T> mutable);
	}

	/**
	 * Linear scan; a null array throws.
	 */
	public static boolean contains(int[] array, int item)
	{
		int length = array.length;
		for(int i = 0; i < array.length; i++)
		{
			if(array[i] == item)
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean contains(Object[] array, Object item)
	{
		int length = array.length;
		for(int i = 0; i < length; i++)
		{
			if(array[i] == item || ( array[i] != null && array[i].equals(item)))
			{
				return true;
			}
		}
		return false;
	}
	
	@SafeVarargs
	public static <E> List<E> toList(E... vars)
	{
		// A null array gives null, not an empty list.
		if(vars == null)
			return null;
		ArrayList<E> ret = new ArrayList<E>(vars.length);
		for(E var : vars)
		{
			ret.add(var);
		}
		return ret;
	}
	
	/**
	 * Convenience drop down replacement for {@link #toList(Object...)}
	 * @param vars
	 * @return
	 */
	@Deprecated
	@SafeVarargs
	public static <E> List<E> asList(E... vars)
	{
		return toList(vars);
	}

	/**
	 * Mutate the both sets into one and then creates an array from it
	 * 
	 * @param c
	 * @param base
	 * @param more
	 * @return
	 */
	public static <T> T[] joinSets(Comparator<T> c, T[] base, T... more)
	{
		// When there is nothing to add, base is returned as is, unsorted and possibly with
		// duplicates. Otherwise duplicates, as judged by c, are dropped and the result is sorted.
		if(more == null || more.length == 0)
		{
			return base;
		}
		TreeSet<T> set = new TreeSet<>(c);
		set.addAll(Arrays.toList(base));
		set.addAll(Arrays.toList(more));
		// The result type comes from base's runtime component type, so base must be non-null.
		return set.toArray((T[]) Array.newInstance(base
				.getClass().getComponentType(), set.size()));
	}
	
	/**
	 * Alias for {@link #joinSets(java.util.Comparator, Object[], Object...)} with the class content as comparator
	 * @param base
	 * @param more
	 * @return
	 */
	public static <T extends Comparable> T[] joinSets(T[] base, T... more)
	{
		return joinSets((a, b) -> a.compareTo(b), base, more);
	}
	
	/**
	 * Use the array as a copy-on-write (COW) concept. The given array is copied into a mutable list, then modified
	 * and then copied again to be returned.
	 * 
	 * @param read
	 * @param mutator
	 * @return
	 */
	public static <T> T[] cow(T[] read, ArrayListMutator<T> mutator)
	{
		// read must be non-null; toList would return null and the ArrayList constructor would
		// throw.
		ArrayList<T> mutable = new ArrayList<T>(toList(read));
		mutator.mutate(mutable);
		return mutable.toArray((T[]) Array.newInstance(read.getClass().getComponentType(), mutable.size()));
	}
	
	/**
	 * Concatenates value copy of the given arrays. 
	 * @param arr1
	 * @param arr2
	 * @return
	 */
	public static <T> T[] concat(T[] arr1, T... arr2)
	{
		// copyOf keeps arr1's runtime type. For [a,b] + [c] the result has length 3 and c is at
		// index 2.
		T[] result = java.util.Arrays.copyOf(arr1, arr1.length + arr2.length);
		System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
		return result;
	}
	
	/**
	 * Create a wrapper array of native integers to objects
	 * @param src
	 * @return
	 */
	public static Integer[] toWrapperArray(int[] src)
	{
		if(src == null)
			return null;
		Integer[] r = new Integer[src.length];
		for(int i = 0; i < src.length;i++)
		{
			r[i] = src[i];
		}
		
		return r;
	}

	/**
	 * Checks if the first argument is the same object, or is equals any to the given one.
	 * @param o1 might be null
	 * @param others
	 * @return
	 */
	public static <V> boolean anyEquals(V o1, Object... others)
	{
		for(Object s : others)
		{
			if(Objects.equals(o1, s))
				return true;
		}
		return false;
	}

	/**
	 * Returns null when every element is null or there are none.
	 */
	public static <V> V firstNonNull(V... src)
	{
		for(V v : src)
		{
			if(v != null)
				return v;
		}
		
		return null;
	}

	public static <T> boolean any(T[] objects, Predicate<T> p)
	{
		for(T o : objects)
		{
			if(p.apply(o))
				return true;
		}
		return false;
	}
}
