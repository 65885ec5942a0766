/*
 * Holds elements through weak references, so the list does not keep them alive and a collected
 * element comes back as null from get or remove(int). Iteration copies the still-reachable
 * elements into a new ArrayList, skipping cleared references, so its iterators work on a snapshot
 * and changes made through them do not reach this list. Cleared references stay in the backing
 * list until remove(Object) prunes them, which means size and isEmpty still count them.
 */
package de.brilaro.core.collections;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class WeakLinkedList<E> implements List<E> {

	private LinkedList<WeakReference<E>> mList = new LinkedList<WeakReference<E>>();

	@Override
	public boolean add(E object) {
		return mList.add(new WeakReference<E>(object));
	}

	@Override
	public void add(int index, E object) {
		mList.add(index, new WeakReference<E>(object));
	}

	@Override
	public boolean addAll(Collection<? extends E> elements) {
		for (E element : elements) {
			mList.add(new WeakReference<E>(element));
		}
		// Always returns true, even for an empty collection.
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> elements) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public void clear() {
		mList.clear();
	}

	@Override
	public boolean contains(Object object) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public boolean containsAll(Collection<?> elements) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public E get(int index) {
		// The index counts cleared references too; a collected element gives null.
		return mList.get(index).get();
	}

	@Override
	public int indexOf(Object object) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public boolean isEmpty() {
		return mList.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		Iterator<WeakReference<E>> inner = mList.iterator();
		List<E> l = new ArrayList<E>();
		while (inner.hasNext()) {
			E val = inner.next().get();
			if (val != null)
				l.add(val);
		}
		return l.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return 0;
	}

	@Override
	public ListIterator<E> listIterator() {
		Iterator<WeakReference<E>> inner = mList.iterator();
		List<E> l = new ArrayList<E>();
		while (inner.hasNext()) {
			E val = inner.next().get();
			if (val != null)
				l.add(val);
		}
		return l.listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public E remove(int index) {
		return mList.remove(index).get();
	}

	@Override
	public boolean remove(Object object) {
		Iterator<WeakReference<E>> iter = mList.iterator();
		boolean found = false;
		while (iter.hasNext()) {
			E val = iter.next().get();
			if (val == null) {
				// drop references whose target has been collected
				iter.remove();
			} else {
				// Matches by identity, not equals, and removes every occurrence in one pass while
				// pruning cleared references.
				if (val == object) {
					iter.remove();
					found = true;
				}
			}
		}
		return found;
	}

	@Override
	public boolean removeAll(Collection<?> elements) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public boolean retainAll(Collection<?> elements) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public E set(int index, E object) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public int size() {
		// Counts cleared references as well, so it can exceed the number of elements an iterator
		// yields.
		return mList.size();
	}

	@Override
	public List<E> subList(int start, int end) {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public Object[] toArray() {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	public <T> T[] toArray(T[] array) {
		throw new RuntimeException("not implemented yet");
	}
}
