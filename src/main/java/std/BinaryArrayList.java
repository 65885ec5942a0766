/*
 * A list that keeps its elements sorted by a comparator and finds them by binary search. Every
 * add, lookup and removal depends on that order. Only add, putElement, removeElement and the
 * remove methods change the list. Positional add and set fall through to AbstractList, which
 * throws UnsupportedOperationException, so the order cannot be broken that way.
 */
package std;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BinaryArrayList<T> extends AbstractList<T>
{
	private final ArrayList<T> mList;
	private final Comparator<T> mComparator;

	public BinaryArrayList(int initialCapacity, Comparator<T> comparator)
	{
		mList = new ArrayList<T>(initialCapacity);
		mComparator = comparator;
	}

	public BinaryArrayList(List<T> list, Comparator<T> comparator)
	{
		mList = new ArrayList<T>(list);
		java.util.Collections.sort(mList, comparator);
		mComparator = comparator;
	}

	protected ArrayList<T> getInternalList()
	{
		return mList;
	}

	/**
	 * copy decides whether the caller's list is shared or duplicated. sort decides whether it is
	 * ordered here or assumed to be ordered already.
	 */
	private BinaryArrayList(ArrayList<T> list, Comparator<T> comparator, boolean copy, boolean sort)
	{
		if (copy)
		{
			list = new ArrayList<>(list);
		}
		mList = list;
		mComparator = comparator;
		if (sort)
		{
			java.util.Collections.sort(list, comparator);
		}
	}

	/**
	 * Shares the caller's list without copying or sorting it. That list must already be sorted by
	 * the comparator, and later outside changes show through.
	 */
	public static <T> BinaryArrayList<T> wrap(ArrayList<T> list, Comparator<T> comparator)
	{
		return new BinaryArrayList<>(list, comparator, false, false);
	}

	@Override public boolean add(T object)
	{
		// When an equal element exists, the new one goes in at the index binarySearch found, so
		// duplicates are kept side by side.
		int index = java.util.Collections.binarySearch(mList, object, mComparator);
		if (index >= 0)
		{
			mList.add(index, object);
			return true;
		}
		else
		{
			// binarySearch returns -(insertion point) - 1 for a miss. For example, -3 becomes 2.
			index = -(index + 1);
			mList.add(index, object);
			return true;
		}
	}

	/**
	 * Works like a map put: an element that compares equal is replaced in place and returned,
	 * otherwise the new one is inserted and null is returned.
	 */
	public T putElement(T object)
	{
		int index = java.util.Collections.binarySearch(mList, object, mComparator);
		if (index >= 0)
		{
			T prev = mList.get(index);
			mList.remove(index);
			mList.add(index, object);
			return prev;
		}
		else
		{
			index = -(index + 1);
			mList.add(index, object);
			return null;
		}
	}

	/**
	 * The example only needs to compare equal under the comparator, so a partly filled key object
	 * can find the stored element.
	 */
	public T getElement(T example)
	{
		int index = java.util.Collections.binarySearch(mList, example, mComparator);
		if (index >= 0)
		{
			return mList.get(index);
		}
		else
		{
			return null;
		}
	}

	public T removeElement(T example)
	{
		int index = java.util.Collections.binarySearch(mList, example, mComparator);
		if (index >= 0)
		{
			return mList.remove(index);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Objects of the wrong type make the comparator throw ClassCastException, which is reported as
	 * not found. Any negative search result also becomes -1.
	 */
	@Override public int indexOf(Object object)
	{
		int index = 0;
		try
		{
			index = java.util.Collections.binarySearch(mList, (T) object, mComparator);
		}
		catch (ClassCastException e)
		{
			return -1;
		}
		if (index >= 0)
		{
			return index;
		}
		else
		{
			return -1;
		}
	}

	@Override public T remove(int location)
	{
		return mList.remove(location);
	}

	@Override public boolean remove(Object object) throws ClassCastException
	{
		// Returns false when nothing matched and also when the stored element is null.
		return removeElement((T) object) != null;
	}

	@Override public T get(int location)
	{
		return mList.get(location);
	}

	@Override public int size()
	{
		return mList.size();
	}
}
