/*
 * Static helpers for lists, arrays and maps. They cover a shared empty list, identity-or-equals
 * search, read-only list views, typed sub-arrays and concatenation, null-aware map comparison, and
 * a map/filter that copies results into a collection.
 */
package std;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Collections
{

	/**
	 * A single shared immutable list. Any get throws, and emptyList casts it to the caller's
	 * element type.
	 */
	@SuppressWarnings("rawtypes")
	private static final List EMPTY_LIST = new AbstractList()
	{
		@Override
		public Object get(int location)
		{
			throw new IndexOutOfBoundsException();
		}

		@Override
		public int size()
		{
			return 0;
		}
	};

	public static final <T> List<T> emptyList()
	{
		return EMPTY_LIST;
	}

	public static int indexOf(Object[] array, Object target)
	{
		for (int i = 0; i < array.length; i++)
		{
			// A null target matches a null slot by identity, but throws NullPointerException if it
			// reaches a non-null element first.
			if (array[i] == target || target.equals(array[i]))
			{
				return i;
			}
		}
		return -1;
	}

	public static <T> List<T> unmodifiableList(Iterable<T> list)
	{
		final List<T> l;
		// A List is wrapped as a live view, so its later changes show through. Any other Iterable
		// is copied once.
		if (list instanceof List)
		{
			l = ((List<T>) list);
		}
		else
		{
			l = new ArrayList<>();
			for (T t : list)
			{
				l.add(t);
			}
		}
		return new AbstractList<T>()
		{
			@Override
			public T get(int location)
			{
				return l.get(location);
			}

			@Override
			public int size()
			{
				return l.size();
			}
		};
	}

	public static <T> List<T> list(T... a)
	{
		List<T> list = new ArrayList<T>(a.length);
		for (T t : a)
		{
			list.add(t);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] subArray(T[] array, int start, int length)
	{
		// The result keeps the source's runtime component type, so a String[] gives a String[].
		T[] r = (T[]) Array.newInstance(array.getClass().getComponentType(), length);
		System.arraycopy(array, start, r, 0, length);
		return r;
	}

	public static <K, V> boolean equals(Map<K, V> a, Map<K, V> b)
	{
		if (a == b)
		{
			return true;
		}
		if (a == null || b == null)
		{
			return false;
		}
		if (a.size() != b.size())
		{
			return false;
		}
		for (java.util.Map.Entry<K, V> e : a.entrySet())
		{
			V v = b.get(e.getKey());
			// Values are compared by identity first, so two null values match. Otherwise both must
			// be non-null and equal.
			if (v == e.getValue())
			{
				continue;
			}
			else if (v != null && e.getValue() != null && v.equals(e.getValue()))
			{
				continue;
			}
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] concate(T[]... arrays)
	{
		// With no arrays the result is null. Otherwise the component type comes from the first
		// array, so {a,b} and {c} give a three-slot array of that type.
		if (arrays.length == 0)
		{
			return null;
		}
		int l = 0;
		for (T[] a : arrays)
		{
			l += a.length;
		}
		T[] ar = (T[]) Array.newInstance(arrays[0].getClass().getComponentType(), l);
		int ptr = 0;
		for (T[] a : arrays)
		{
			System.arraycopy(a, 0, ar, ptr, a.length);
			ptr += a.length;
		}
		return ar;
	}

	@SuppressWarnings("unchecked")
	public static <X, Y> void map(Collection<X> source, Collection<Y> dest, Function<Y, X> function, Function<Boolean, X> filter)
	{
		for (X x : source)
		{
			// A null filter accepts every element. Otherwise only elements for which it returns
			// true are mapped and added.
			if (filter != null && !filter.apply(x))
			{
				continue;
			}
			Y y = function.apply(x);
			dest.add(y);
		}
	}

	public static <X, Y> void map(Collection<X> source, Collection<Y> dest, Function<Y, X> function)
	{
		map(source, dest, function, null);
	}

	public static <X, Y> ArrayList<Y> map(Collection<X> source, Function<Y, X> function, Function<Boolean, X> filter)
	{
		ArrayList<Y> a = new ArrayList<>(source.size());
		map(source, a, function, filter);
		return a;
	}

	public static <X, Y> ArrayList<Y> map(Collection<X> source, Function<Y, X> function)
	{
		return map(source, function, null);
	}
}
