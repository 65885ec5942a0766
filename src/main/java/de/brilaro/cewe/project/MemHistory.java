/*
 * Keeps an in-memory undo/redo history of copied states in a linked list, with mCurrent pointing
 * at the active slot. pushVersion copies the data through the supplied CopyHistorySerializer,
 * drops any redo slots after the current one, appends the new slot and trims the oldest one when
 * over capacity. readVersion passes a slot's stored data back through the same serializer. undo
 * and redo only move mCurrent along the list. Every method that changes the list is synchronized
 * on the instance.
 */
package de.brilaro.cewe.project;

import de.brilaro.history.History;
import de.brilaro.history.HistoryDescriptor;
import de.brilaro.history.HistoryException;
import de.brilaro.property.Properties;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * A trivial implementation for a History using a {@link LinkedList} internally to store all data of the history.
 * Moreover, this class just operates on one doubly linked list for the versions, guarded by synchronized methods.
 * There is no serialization in a custom format. However there is a {@link CopyHistorySerializer} which could be
 * used to simulate a deep copy of the history items.
 */
class MemHistory implements History {

	public interface CopyHistorySerializer {

		Object deserialize(Object simulatedData) throws HistoryException;

		Object serialize(Object data) throws HistoryException;
	}

	/**
	 * Both directions just copy, so the stored object and the object handed back are each separate
	 * copies.
	 */
	public static class CopyConstructorHistorySerializer implements CopyHistorySerializer {

		@Override
		public Object serialize(Object data) {
			return copy(data);
		}

		@SuppressWarnings("unchecked")
		private Object copy(Object data) {
			// Managed property objects are copied by Properties; anything else needs a createCopy
			// method found by reflection.
			if (Properties.isManaged(data)) {
				return Properties.createCopy(data);
			}
			try {
				// getDeclaredMethod looks only at the runtime class itself, for a createCopy
				// taking exactly that class as its one parameter; a method inherited from a
				// superclass is not found.
				Method m = data.getClass().getDeclaredMethod("createCopy", new Class[]{data.getClass()});
				// The receiver passed to invoke is the Class object, which is ignored when
				// createCopy is static; data is the argument.
				return m.invoke(data.getClass(), data);
			} catch (NoSuchMethodException e) {
				throw new HistoryException(e);
			} catch (IllegalAccessException e) {
				throw new HistoryException(e);
			} catch (InvocationTargetException e) {
				throw new HistoryException(e);
			}
		}

		@Override
		public Object deserialize(Object data) throws HistoryException {
			return copy(data);
		}
	}

	private boolean mDebug = true;
	private boolean mIgnorePushingSameVersion = true;
	private final LinkedList<MemHistorySlot> mHistoryItems;
	/**
	 * Null until the first push; once set, it is always an element of mHistoryItems, because
	 * trimming skips it and truncation stops at it.
	 */
	private MemHistorySlot mCurrent;
	private final int mAvailableSteps;
	private final CopyHistorySerializer mSerializer;
	private int mNextDescCounter;

	private static class MemHistorySlot {

		private final Object mSerializedData;
		private final HistoryDescriptor mDescriptor;

		private MemHistorySlot(Object serializedData, HistoryDescriptor descriptor) {
			mSerializedData = serializedData;
			mDescriptor = descriptor;
		}

		public HistoryDescriptor getDescriptor() {
			return mDescriptor;
		}

		public InputStream read() {
			throw new RuntimeException("unused");
		}

		public OutputStream write() {
			throw new RuntimeException("unused");
		}

		public Object getData() {
			return mSerializedData;
		}
	}

	public MemHistory(int numSteps, CopyHistorySerializer customSerializer) {
		mAvailableSteps = numSteps;
		mSerializer = customSerializer;
		mHistoryItems = new LinkedList<MemHistorySlot>();
	}

	@Override
	public synchronized HistoryDescriptor pushVersion(Object data, String description) throws HistoryException {
		long start = System.currentTimeMillis();
		HistoryDescriptor descriptor = createDescriptor(description);

		// Runs before the new slot is added and removes at most one slot per push, so with
		// numSteps 3 the list levels off at 4 entries. It also runs when the push is then ignored
		// as a duplicate.
		if (mHistoryItems.size() > mAvailableSteps && mHistoryItems.getFirst() != mCurrent) {
			mHistoryItems.removeFirst();
		}

		// The copy is made before the sameness check, so a copy is taken even for a push that is
		// then ignored.
		MemHistorySlot newSlot = new MemHistorySlot(mSerializer.serialize(data), descriptor);

		// optimization: if we push the same thing currently present, just ignore it
		if (mIgnorePushingSameVersion && mCurrent != null && data.hashCode() == mCurrent.getData().hashCode()) {
			if (mDebug) {
				LoggerFactory.getLogger(getClass()).
						debug("ignoring pushing into History, current state is equal. Took {}ms",
								(System.currentTimeMillis() - start));
			}
			// Sameness rests only on equal hashCode values of the new data and the stored copy;
			// the descriptor created above is dropped, though it used up a counter value.
			return mCurrent.getDescriptor();
		}

		// if we currently have a position, which is not the last item in the list, remove until we have the actual
		// but last item, so we replace a redo branch
		if (mCurrent != null) {
			// With slots A, B, C, D and current B, the loop removes D and then C, and the new slot
			// is appended after B.
			while (mHistoryItems.size() > 0 && mCurrent != mHistoryItems.getLast()) {
				MemHistorySlot poll = mHistoryItems.removeLast();
			}
		}

		mCurrent = newSlot;
		mHistoryItems.add(mCurrent);

		if (mDebug) {
			LoggerFactory.getLogger(getClass()).
					debug("serialize into History took {}ms",
							(System.currentTimeMillis() - start));
		}

		return mCurrent.getDescriptor();
	}

	@Override
	public synchronized Object readVersion(HistoryDescriptor version) throws HistoryException {
		long start = System.currentTimeMillis();
		for (MemHistorySlot slot : mHistoryItems) {
			// Descriptors are matched by identity, so only descriptor objects handed out by this
			// history are found.
			if (slot.getDescriptor() == version) {
				try {

					Object o = mSerializer.deserialize(slot.getData());

					if (mDebug) {
						LoggerFactory.getLogger(getClass()).
								debug("deserialize from History took {}ms",
										(System.currentTimeMillis() - start));

					}

					return o;
				} catch (Exception e) {
					throw new HistoryException(e);
				}
			}
		}
		throw new HistoryException("no such descriptor " + version);
	}

	@Override
	public synchronized List<HistoryDescriptor> getVersions() throws HistoryException {
		ArrayList<HistoryDescriptor> versions = new ArrayList<HistoryDescriptor>(mHistoryItems.size());
		for (MemHistorySlot slot : mHistoryItems) {
			versions.add(slot.getDescriptor());
		}
		return versions;
	}

	@Override
	public HistoryDescriptor getCurrent() throws HistoryException {
		// Not synchronized; mCurrent is read into a local once so the null check and the returned
		// descriptor refer to the same slot.
		MemHistorySlot current = mCurrent;
		if (current == null) {
			return null;
		}
		return current.getDescriptor();
	}

	@Override
	public synchronized HistoryDescriptor undo() throws HistoryException {
		if (mCurrent == null || mHistoryItems.size() == 0) {
			return null;
		}

		// Finds the position by a linear scan. Slots are never removed here, so redo remains
		// possible until the next push.
		int index = indexOf(getCurrent());

		// At the first slot, null is returned and mCurrent is left unchanged.
		if (index - 1 < 0) {
			return null;
		}

		index--;
		mCurrent = mHistoryItems.get(index);
		return mCurrent.getDescriptor();
	}

	@Override
	public synchronized HistoryDescriptor redo() throws HistoryException {
		if (mCurrent == null || mHistoryItems.size() == 0) {
			return null;
		}

		int index = indexOf(getCurrent());

		if (index + 1 >= mHistoryItems.size()) {
			return null;
		}

		index++;
		mCurrent = mHistoryItems.get(index);
		return mCurrent.getDescriptor();
	}

	private int indexOf(HistoryDescriptor desc) {
		int i = 0;
		for (MemHistorySlot slot : mHistoryItems) {
			if (slot.getDescriptor() == desc) {
				return i;
			}
			i++;
		}
		// Since mCurrent always stays in the list, undo and redo never reach this throw.
		throw new HistoryException("no such desc " + desc);
	}

	@Override
	public synchronized boolean canUndo() throws HistoryException {
		if (mCurrent == null || mHistoryItems.size() == 0) {
			return false;
		}

		return mCurrent != mHistoryItems.getFirst();
	}

	@Override
	public synchronized boolean canRedo() throws HistoryException {
		if (mCurrent == null || mHistoryItems.size() == 0) {
			return false;
		}

		return mCurrent != mHistoryItems.getLast();
	}

	/**
	 * Returns the configured step count, not the number of slots currently held.
	 */
	public long getSize() throws HistoryException {
		return mAvailableSteps;
	}

	private HistoryDescriptor createDescriptor(String name) {
		// Ids start at 1 and grow with every push, ignored ones included; the same counter value
		// is passed as both the first and the last constructor argument.
		int id = ++mNextDescCounter;
		return new HistoryDescriptor(id, name, System.currentTimeMillis(), mNextDescCounter);
	}
}
