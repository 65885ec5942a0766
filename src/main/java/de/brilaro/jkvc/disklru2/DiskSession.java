/*
 * Stores each entry in a DiskLruCacheWDY under the MD5 hash of its id, with one cache field per
 * entry field, and reads fields back through cache snapshots. Writes go through merge, which holds
 * the provider's lock for the hashed key while an editor writes every field and then commits, or
 * aborts on any failure; put removes the key first and then merges. get keeps each snapshot it
 * hands out in openSnapshots so that close can release them all. close then gives the session back
 * to the provider's pool, from which createSession may hand it out again.
 */
package de.brilaro.jkvc.disklru2;

import de.brilaro.core.io.ByteArrayOutputStream;
import de.brilaro.core.io.UtilHash;
import de.brilaro.core.io.UtilIO;
import de.brilaro.jkvc.Entry;
import de.brilaro.jkvc.Field;
import de.brilaro.jkvc.KVCException;
import de.brilaro.jkvc.Result;
import de.brilaro.jkvc.Session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class DiskSession implements Session {

	private DiskSessionProvider parent;
	private DiskLruCacheWDY     diskCache;

	/**
	 * Snapshots returned through get stay open here so ImplResult can read their fields later; all
	 * of them are closed in close, and every access synchronizes on the list itself.
	 */
	private List<DiskLruCacheWDY.Snapshot> openSnapshots;

	public DiskSession(DiskSessionProvider parent, DiskLruCacheWDY diskCache) {
		this.parent = parent;
		this.diskCache = diskCache;
		this.openSnapshots = new LinkedList<DiskLruCacheWDY.Snapshot>();
	}

	@Override
	public void put(String id, Entry entry) throws KVCException {
		// Removing first means fields missing from the new entry do not survive; remove and merge
		// take the key lock separately, so another thread can write between them.
		remove(id);
		merge(id, entry);
	}

	@SuppressWarnings("resource")
	@Override
	public void merge(String id, Entry entry) throws KVCException {
		// Hashing gives every id a cache key of fixed form, whatever characters the id contains;
		// equal ids always map to the same key.
		String key = this.hashEntryKey(id);

		try {
			parent.lockKey(key);

			DiskLruCacheWDY.Editor editor = diskCache.edit(key);

			// A null editor means another edit of this key is open; merge then returns normally
			// after a warning, so the caller gets no exception and the fields are not written.
			if (editor == null) {
				// already pending
				String message = "{} is already pending for change, ignoring this merge";
				LoggerFactory.getLogger(getClass()).warn(message, id);
				return;
			}

			try {

				for (Map.Entry<String, Field> field : entry.getFields().entrySet()) {
					OutputStream out;
					ByteArrayOutputStream byteArrayOutputStream;
					ObjectOutputStream oos;
					switch (field.getValue().getType()) {
					case BOOL:
						editor.set(field.getKey(), ((Entry.FBool) field.getValue()).getValue());
						break;
					case BYTEBUFFER:
						out = editor.newOutputStream(field.getKey());
						try {
							// The buffer is written through the delegate's file channel only for
							// this stream type; for any other stream nothing is written before
							// close.
							if (out instanceof DiskLruCacheWDY.Editor.FaultHidingOutputStream) {
								((DiskLruCacheWDY.Editor.FaultHidingOutputStream)out).getDelegate().getChannel().write(((Entry.FByteBuffer) field.getValue()).getValue());
							}
						} finally {
							out.close();
						}
						break;
					case DOUBLE:
						editor.set(field.getKey(), ((Entry.FDouble) field.getValue()).getValue());
						break;
					case LONG:
						editor.set(field.getKey(), ((Entry.FLong) field.getValue()).getValue());
						break;
					case OBJECT:
						// The object is serialized into memory first, so a serialization failure
						// happens before an output stream for the field is opened.
						byteArrayOutputStream = new ByteArrayOutputStream();
						oos = new ObjectOutputStream(
							byteArrayOutputStream);
						Object obj = ((Entry.FObject) field.getValue()).getValue();

						// Throwing here reaches the abort below, so the editor is closed and the
						// caller sees the failure.
						if (obj == null) {
							LoggerFactory.getLogger(getClass()).error("It is not possible add null objects in the session");
							throw new IllegalArgumentException("It is not possible add null objects in the session");
						}
						oos.writeObject(obj);
						oos.close();
						out = editor.newOutputStream(field.getKey());
						try {
							// Only the first getSize() bytes of the backing buffer hold serialized
							// data, so the copy is bounded by that size rather than the buffer
							// length.
							UtilIO.transfer(
								new ByteArrayInputStream(
									byteArrayOutputStream.getBackingBuffer(),
									0, byteArrayOutputStream.getSize()), out);
						} finally {
							out.close();
						}
						break;
					case STREAM:
						out = editor.newOutputStream(field.getKey());
						try {
							UtilIO.transfer(
								((Entry.FStream) field.getValue()).getValue(), out);
						} finally {
							out.close();
						}
						break;
					case STRING:
						editor.set(field.getKey(), ((Entry.FString) field.getValue()).getValue());
						break;

					}
				}

				// Commit publishes all written fields together; any exception inside the loop
				// reaches abort instead, which discards the partial edit.
				editor.commit();
			} catch (Exception e) {
				editor.abort();
				throw e; // rethrow
			}

		} catch (Exception e) {
			// Lock, I/O and argument failures all surface as KVCException; the finally releases
			// the key lock on every path, including the early return for a pending edit.
			throw new KVCException(e);
		} finally {
			parent.unlockKey(key);
		}
	}

	@Override
	public void remove(String id) throws KVCException {
		id = hashEntryKey(id);
		try {
			parent.lockKey(id);
			diskCache.remove(id);
		} catch (Exception e) {
			throw new KVCException(e);
		} finally {
			parent.unlockKey(id);
		}
	}

	@Override
	public void removeAll() throws KVCException {
		try {
			// Clears the whole cache without taking any key locks.
			diskCache.removeAll();
		} catch (IOException e) {
			throw new KVCException(e);
		}
	}

	@Override
	public Result get(String id) throws KVCException {
		id = hashEntryKey(id);
		try {
			parent.lockKey(id);
			DiskLruCacheWDY.Snapshot snapShot = diskCache.get(id); // do not close/commit the snapshot
			if (snapShot == null) {
				// Null means no entry exists for the hashed id.
				return null;
			} else {
				// open snapshots are closed when the session is closed
				synchronized (openSnapshots) {
					// ImplResult reads its field streams from this snapshot, so it must stay open
					// until the session closes.
					openSnapshots.add(snapShot);
				}
				return new ImplResult(snapShot);
			}
		} catch (Exception e) {
			throw new KVCException(e);
		} finally {
			parent.unlockKey(id);
		}

	}

	@Override
	public void close() throws KVCException {
		synchronized (openSnapshots) {
			for (DiskLruCacheWDY.Snapshot snapshot : openSnapshots) {
				try {
					snapshot.close();
				} catch (Exception e) {
					LoggerFactory.getLogger(getClass()).warn("could not close by close", e);
				}
			}
			openSnapshots.clear();
		}
		// After this the session may be returned by createSession to another caller, with an empty
		// snapshot list.
		parent.returnSession(this);
	}

	private String hashEntryKey(String id) {
		return UtilHash.getMD5(id);
	}

	/**
	 * Each getter lowercases the field name before looking it up, so a field is found only if it
	 * was stored under its lowercase name.
	 */
	private class ImplResult implements Result {

		private DiskLruCacheWDY.Snapshot snapshot;

		ImplResult(DiskLruCacheWDY.Snapshot snapshot) throws IOException {
			this.snapshot = snapshot;
		}

		@Override
		public int getInteger(String fieldName) throws KVCException {
			long l;
			try {
				fieldName = fieldName.toLowerCase();
				l = snapshot.getLong(fieldName);
			} catch (IOException e) {
				throw new KVCException(e);
			}
			// The stored long is narrowed and wraps outside int range, e.g. 4294967297 becomes 1.
			return (int)l;
		}

		@Override
		public long getLong(String fieldName) throws KVCException {
			try {
				fieldName = fieldName.toLowerCase();
				return snapshot.getLong(fieldName);
			} catch (IOException e) {
				throw new KVCException(e);
			}
		}

		@Override
		public Object getObject(String fieldName) throws KVCException {
			try {
				fieldName = fieldName.toLowerCase();
				InputStream in = snapshot.getInputStream(fieldName);

				if (in != null) {
					try {
						ObjectInputStream in2 = new ObjectInputStream(in);
						return in2.readObject();
					} finally {
						// Only the field stream is closed here; the snapshot stays open until the
						// session closes.
						in.close();
					}

				}
				return null;
			} catch (Exception e) {
				throw new KVCException(e);
			}
		}

		@Override
		public InputStream getBinaryStream(String fieldName) throws KVCException {
			fieldName = fieldName.toLowerCase();
			// The snapshot's stream is returned as is, so it can be read only while the snapshot
			// is still open.
			InputStream in = snapshot.getInputStream(fieldName);
			if (in == null) {
				return null;
			} else {
				return in;
			}
		}
	}

}
