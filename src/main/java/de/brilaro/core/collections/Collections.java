package de.brilaro.core.collections;

import de.brilaro.core.lang.Function;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.Predicate;
import de.brilaro.core.lang.Supplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Basic collection helper.
 * 
 */
public class Collections
{
	
	/**
	 * Checks if both input collections contain the same values. Unless both are sets, the number of occurrences of
	 * each value must match as well.
	 * 
	 * @param c1
	 * @param c2
	 * @return
	 */
	public static <V> boolean valuesEquals(Iterable<? extends V> c1, Iterable<? extends V> c2)
	{
		// A null and an empty collection count as equal.
		if(isEmptyOrNull(c1) || isEmptyOrNull(c2))
		{
			return isEmptyOrNull(c1) == isEmptyOrNull(c2);
		}
		else
		{
			// Only when both are Sets is set equality used; otherwise counts must match, so
			// [a,a,b] differs from [a,b].
			if(c1 instanceof Set && c2 instanceof Set)
			{
				return Objects.equals(c1, c2);
			}
			else
			{
				return Objects.equals(countOccurrences(c1), countOccurrences(c2));
			}
		}
	}

	/**
	 * Get all values and write them out
	 * 
	 * @param c
	 * @return
	 */
	public static String toString(java.util.Collection<?> c)
	{
		StringBuilder sb = new StringBuilder();
		// Elements must be non-null, or toString throws.
		sb.append("entries " + c.hashCode() + " " + c.size());
		sb.append("\n");
		for(Object o : c)
		{
			sb.append(o.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	

	public static <T> java.util.List<T> emptyList()
	{
		return new ArrayList<>();
	}
	
	public static boolean isEmptyOrNull(Iterable<?> collectionOrNull)
	{
		if(collectionOrNull == null)
			return true;
		// A plain Iterable is probed by asking a fresh iterator whether it has a next element; a
		// single-use iterable would be consumed by this.
		if(collectionOrNull instanceof Collection)
			return ((Collection<?>) collectionOrNull).isEmpty();
		else
			return !collectionOrNull.iterator().hasNext();
	}

	/**
	 * Turns the array into an consistently mutable list. It is independent from the {@link #asUnmodifiableList(Object...)}.
	 * 
	 * @param src
	 * @return
	 */
	@Deprecated
	@SafeVarargs
	public static <T> List<T> asList(T... src)
	{
		return Arrays.toList(src);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> java.util.List<T> asList(java.util.Collection<T> src)
	{
		if(src == null)
			return null;
		// A List is returned as is, not copied, so changes to it affect the caller's collection.
		if(src instanceof java.util.List)
			return (java.util.List<T>) src;
		
		return new java.util.ArrayList<T>(src);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> java.util.Set<T> asSet(Iterable<T> src)
	{
		
		if(src == null)
			return null;
		// A Set is returned as is; anything else is copied into a new HashSet, which drops
		// duplicates.
		if(src instanceof java.util.Set)
			return (java.util.Set<T>) src;
		
		if(src instanceof Collection)
			return new HashSet<>((Collection<T>) src);
		else
		{
			Set<T> ret = new HashSet<>();
			for(T s : src)
			{
				ret.add(s);
			}
			return ret;
		}
	}
	
	/**
	 * Turns the array into an consistently UNMODIFIABLE list. It is independent from the {@link #asList(Object...)}.
	 * 
	 * @param src
	 * @return
	 */
	@Deprecated
	@SafeVarargs
	public static <T> java.util.List<T> asUnmodifiableList(T... src)
	{
		if(src == null)
			return null;
		return java.util.Collections.unmodifiableList(Arrays.toList(src));
	}
	
	
	public static <T> T[] asArray(java.util.Collection<T> col, T[] array)
	{
		// The array must have exactly col.size() slots; anything else throws
		// IllegalArgumentException.
		if(col.size() != array.length)
		{
			throw new IllegalArgumentException();
		}

		int i = 0;
		for(T t : col)
		{
			array[i] = t;
			i++;
		}

		return array;
	}

	/**
	 * Returns a new list with the filtered data
	 * 
	 * @param it
	 * @param filter
	 * @return
	 */
	public static <T> java.util.List<T> filter(Iterable<T> it, Predicate<T> filter)
	{
		java.util.List<T> ret = new ArrayList<>();
		for(T t : it)
		{
			if(filter.apply(t))
			{
				ret.add(t);
			}
		}

		return ret;
	}

	public static <T> java.util.List<T> filterNotNull(Iterable<T> it)
	{
		return filter(it, t -> Objects.nonNull(t));
	}

	/**
	 * The first token or null
	 * 
	 * @param it
	 * @return
	 */
	public static <T> T first(Iterable<T> it)
	{
		for(T t : it)
		{
			return t;
		}
		return null;
	}

	/**
	 * The first token which is accepted by the predicate or null.
	 * 
	 * @param it
	 * @param pred
	 * @return
	 */
	public static <T> T first(Iterable<T> it, Predicate<T> pred)
	{
		for(T t : it)
		{
			if(pred.apply(t))
			{
				return t;
			}
		}
		return null;
	}

	public static <T> boolean any(Iterable<T> it, Predicate<T> pred)
	{
		for(T t : it)
		{
			if(pred.apply(t))
			{
				return true;
			}
		}
		return false;
	}

	public static <T> boolean all(Iterable<T> it, Predicate<T> pred)
	{
		for(T t : it)
		{
			if(!pred.apply(t))
			{
				return false;
			}
		}
		return true;
	}
	
	public static <T,R> List<R> map(Iterable<T> collection, Function<T, R> mapping)
	{
		List<R> ret = new ArrayList<>();
		for(T t : collection)
		{
			ret.add(mapping.apply(t));
		}
		return ret;
	}
	
	/**
	 * Associates elements of the given collection with the specified selector function used to obtain keys for pairing with them in the returned map.
	 * In case any two elements are associated with the same key by the selector function, the associated map entry will represent the last of those elements.
	 * @param collection
	 * @param selector
	 * @return
	 */
	public static <K,V> Map<K, V> associateBy(Iterable<V> collection, std.Function<K, V> selector)
	{
		Map<K, V> ret = createLinkedHashMapBySizeOf(collection);
		for(V t : collection)
		{
			ret.put(selector.apply(t), t);
		}
		return ret;
	}
	
	/**
	 * Returns Map where key is element itself and value is provided by the specified valueSelector function.
	 * If any of two elements are equal, the last one gets added to the map. The returned map preserves the entry iteration order of the original collection.
	 * @param keys
	 * @param valueSelector
	 * @return
	 */
	public static <K,V> Map<K, V> associateWith(Iterable<K> keys, std.Function<V, K> valueSelector)
	{
		Map<K, V> ret = createLinkedHashMapBySizeOf(keys);
		for(K t : keys)
		{
			ret.put(t, valueSelector.apply(t));
		}
		return ret;
	}
	
	/**
	 * Counts the occurrences. E.g. count(a1,b,c,a2) => [a1:1, b:1, c:1, a2:1] or count(a1,a1,a2,a1) => [a1:3,a2:1]
	 * @param collection
	 * @return
	 */
	public static <K> Map<K, Integer> countOccurrences(Iterable<K> collection)
	{
		Map<K, Integer> ret = createLinkedHashMapBySizeOf(collection);
		for(K t : collection)
		{
			incrementAndGet(ret, t);
		}
		return ret;
	}
 
	public static <R,T> List<R> flatMap(Iterable<T> collection, std.Function<Iterable<R>, T> mapping)
	{
		List<R> ret = new ArrayList<>();
		for( T t: collection)
		{
			for(R r : mapping.apply(t))
			{
				ret.add(r);
			}
		}
		return ret;
	}

	/**
	 * Chunked transforms the collection such that it contains some. E.g. chunked([a,b,c,d,e,f,g,h],3) -> [[a,b,c],
	 * [d,e,f],[g,h]]
	 * 
	 * @param col
	 * @param nchunk
	 * @return
	 */
	public static <T> java.util.List<java.util.List<T>> chunked(Iterable<T> col, int nchunk)
	{
		java.util.List<java.util.List<T>> ret = new ArrayList<java.util.List<T>>();

		java.util.List<T> chunk = null;

		for(T t : col)
		{
			if(chunk == null || chunk.size() == nchunk)
			{
				chunk = new ArrayList<T>();
				ret.add(chunk);
			}

			chunk.add(t);
		}

		return ret;
	}

	
	/**
	 * Value copy of all entries as a new list
	 * 
	 * @param arrays
	 * @return
	 */
	@SafeVarargs
	public static <T> List<T> concat(Iterable<? extends T>... arrays)
	{
		ArrayList<T> ret = new ArrayList<>();
		for(Iterable<? extends T> a : arrays)
		{
			addAll(ret, a);
		}
		return ret;
	}
	
	/**
	 * Adds the given value to the collection, if it is not null
	 * @param c
	 * @param value
	 * @return
	 */
	public static <T> boolean addIfNotNull(Collection<T> c, T value)
	{
		if(value != null)
			return c.add(value);
		return false;
	}
	
	/**
	 * Adds all the contents of i into c. Faster for collections.
	 * @param c
	 * @param i
	 * @return
	 */
	public static <T> boolean addAll(Collection<T> c, Iterable<? extends T> i)
	{
		// For a Collection the return value is addAll's "changed" result. For a plain Iterable it
		// is true if any element was offered, even if the target rejected it.
		if(i instanceof Collection)
			return c.addAll((Collection<? extends T>)i);
		
		boolean ret = false;
		for(T t : i)
		{
			c.add(t);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Removes all entries from the collection which matches the given predicate. Returns true, if any entry was removed. 
	 * @param it
	 * @param pred
	 * @return
	 */
	public static <T> boolean removeIf(Iterable<T> it, Predicate<T> pred)
	{
		java.util.Objects.requireNonNull(pred);
		boolean ret = false;
		Iterator<T> iter = it.iterator();
		while(iter.hasNext())
		{
			// Requires an iterator that supports remove; otherwise the first match throws
			// UnsupportedOperationException.
			if(pred.apply(iter.next()))
			{
				iter.remove();
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Removes the first entry from the collection which matches the given predicate. Returns true if an entry was removed. 
	 * @param it
	 * @param pred
	 * @return
	 */
	public static <T> boolean removeIfFirst(Iterable<T> it, Predicate<T> pred)
	{
		java.util.Objects.requireNonNull(pred);
		boolean ret = false;
		Iterator<T> iter = it.iterator();
		while(iter.hasNext())
		{
			if(pred.apply(iter.next()))
			{
				iter.remove();
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	private static <K,V> java.util.LinkedHashMap<K, V> createLinkedHashMapBySizeOf(Iterable<?> t)
	{
		// Only Lists get a presized map; a Set or other Iterable starts at the default capacity.
		if(t instanceof java.util.List)
		{
			return new java.util.LinkedHashMap<>(((java.util.List<?>) t).size());
		}
		else
		{
			return new java.util.LinkedHashMap<>();
		}
	}

	/**
	 * Works like {@link java.util.Map#merge(Object, Object, java.util.function.BiFunction)}. E.g. if you initialize
	 * counter with 0 and add or increment a number to it.
	 *
	 * If the specified key is not already associated
	 * with a value, associates it with the given value.
	 * Otherwise, replaces the value with the results of
	 * the given remapping function, or removes if result
	 * is {@code null}. This method may be of use when combining
	 * multiple mapped values for a key. For example, to merge a new value into a map:
	 *
	 *  map.merge(key, msg, String::concat)
	 *
	 * <p>If the function returns {@code null} the mapping is removed.  If the
	 * function itself throws an (unchecked) exception, the exception is
	 * rethrown, and the current mapping is left unchanged.
	 */
	public static <K,V>  V mergeAndGet(
			Map<K,V> dst,
			K key,
			V value,
			std.Functions.Function2<? extends V, ? super V, ? super V> fn
		)
	{
		java.util.Objects.requireNonNull(fn);
		// value must be non-null, while null from fn removes the key. A stored null counts as
		// absent.
		java.util.Objects.requireNonNull(value);
		V oldValue = dst.get(key);
		V newValue = (oldValue == null) ? value :
				fn.apply(oldValue, value);
		if (newValue == null) {
			dst.remove(key);
		} else {
			dst.put(key, newValue);
		}
		return newValue;
	}

	/**
	 * Imagine a map from something to Numbers which might be not set yet. So we need treat that
	 * as zero and return that. It actually just an optimization of {@link #mergeAndGet(Map, Object, Object, std.Functions.Function2)}
	 * with predefined {@link Integer} functions and a convenience call.
	 *
	 * @param dst
	 * @param key
	 * @param value
	 * @return
	 */
	public static <K> int incrementAndGet(Map<K, Integer> dst, K key, int value)
	{
		// Boxed addition: a missing key starts at value, so incrementing an empty map by 3 gives
		// 3. Integer overflow wraps silently.
		return mergeAndGet(dst, key, Integer.valueOf(value), (u,v)-> u + v);
	}

	/**
	 * Same as {@link #incrementAndGet(Map, Object, int)} with an increment of 1.
	 *
	 * @param dst
	 * @param key
	 * @return
	 */
	public static <K> int incrementAndGet(Map<K, Integer> dst, K key)
	{
		return incrementAndGet(dst, key, 1);
	}

	/**
	 * More or less exactly {@link java.util.Map#computeIfAbsent(Object, java.util.function.Function)}
	 * but with the properly declared supplier.
	 */
	public static <K, V> V getOrPut(Map<K,V> dst, K key, Supplier<? extends V> fn)
	{
		java.util.Objects.requireNonNull(fn);
		// A stored null counts as absent and is replaced. If fn returns null, null is stored and
		// returned.
		V value = dst.get(key);
		if(value == null)
		{
			value = fn.get();
			dst.put(key, value);
		}
		return value;
	}
}
