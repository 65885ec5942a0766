/*
 * Set whose membership is decided by reference identity (==) and identity hash codes, not by
 * equals. Two distinct but equal strings therefore both count as members. Elements are stored as
 * keys of an IdentityHashMap with null values, and most methods pass straight through to that map
 * or its key set.
 */
package de.brilaro.core.collections;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Uses {@link IdentityHashMap} for {@link Set} interface.
 * 
 * @param <K>
 */
public class IdentityHashSet<K> implements Set<K>
{

	private IdentityHashMap<K, K> mMap = new IdentityHashMap<K, K>();

	@Override
	public boolean add(K e)
	{
		// The check is needed because the map stores null values, so put()'s return cannot tell
		// presence apart.
		boolean ret = !mMap.containsKey(e);
		mMap.put(e, null);
		return ret;
	}

	@Override
	public boolean addAll(Collection<? extends K> collection)
	{
		boolean ret = false;
		for(K k : collection)
		{
			// The OR keeps ret true once any element was newly added.
			ret |= add(k);
		}
		return ret;
	}

	@Override
	public boolean contains(Object o)
	{
		return mMap.containsKey(o);
	}

	@Override
	public boolean containsAll(Collection<?> collection)
	{
		throw new RuntimeException("todo implement");
	}

	@Override
	public Iterator<K> iterator()
	{
		// Iteration order is whatever IdentityHashMap's key set yields, not the order of
		// insertion.
		return mMap.keySet().iterator();
	}

	@Override
	public boolean removeAll(Collection<?> collection)
	{
		throw new RuntimeException("todo implement");
	}

	@Override
	public boolean retainAll(Collection<?> collection)
	{
		throw new RuntimeException("todo implement");
	}

	@Override
	public Object[] toArray()
	{
		return mMap.keySet().toArray();
	}

	@Override
	public <T> T[] toArray(T[] array)
	{
		return mMap.keySet().toArray(array);
	}

	@Override
	public void clear()
	{
		mMap.clear();
	}

	@Override
	public boolean isEmpty()
	{
		return mMap.isEmpty();
	}

	@Override
	public boolean remove(Object o)
	{
		// As in add, presence is read first, because the value that remove returns is null either
		// way.
		boolean ret = mMap.containsKey(o);
		mMap.remove(o);
		return ret;
	}

	@Override
	public int size()
	{
		return mMap.size();
	}

}
