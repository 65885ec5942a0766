/*
 * Keeps every entry in memory as a map from field name to value, inside a concurrent map keyed by
 * the lowercased entry key. put replaces an entry's field map wholesale, while merge updates the
 * existing field map in place under a lock on that map. get wraps the live map in a result without
 * copying it, so later merges are visible through an earlier result. close does nothing, so the
 * data lasts as long as the session object.
 */
package de.brilaro.jkvc.mem;

import de.brilaro.jkvc.Entry;
import de.brilaro.jkvc.Field;
import de.brilaro.jkvc.KVCException;
import de.brilaro.jkvc.Result;
import de.brilaro.jkvc.Session;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemSession implements Session {

	private Map<String, Map<String, Object>> data = new ConcurrentHashMap<String, Map<String, Object>>(100, 0.9f, 1);

	private Map<String, Object> cm() {
		return new ConcurrentHashMap<String, Object>(20, 0.9f, 1);
	}

	@Override
	public void put(String key, Entry entry) throws KVCException {
		// lowercase should be ok here, since this is a map and not an sql engine
		key = key.toLowerCase();
		// A fresh map drops every field of the previous entry; in it, a null value simply leaves
		// the field out.
		Map<String, Object> map = cm();
		for (Field field : entry.getValues()) {
			if(field.getGenericValue() == null) {
				map.remove(field.getName());
			} else {
				map.put(field.getName(), field.getGenericValue());
			}
		}
		data.put(key, map);
	}

	@Override
	public void merge(String key, Entry entry) throws KVCException {
		// lowercase should be ok here, since this is a map and not an sql engine
		key = key.toLowerCase();
		// An existing map is updated in place, so fields not named in this entry keep their
		// values.
		Map<String, Object> map = data.get(key);
		if (map == null) {
			map = cm();			
		}

		// Merges on the same existing map are serialized by this lock.
		synchronized (map) {
			for (Field field : entry.getValues()) {
				// As in put, a null value clears the field, since ConcurrentHashMap rejects null
				// values.
				if (field.getGenericValue() == null) {
					map.remove(field.getName());
				} else {
					map.put(field.getName(), field.getGenericValue());
				}
			}
			data.put(key, map);
		}
	}

	@Override
	public void remove(String key) throws KVCException {
		key = key.toLowerCase();
		data.remove(key);
	}

	@Override
	public void removeAll() throws KVCException {
		data.clear();
	}

	@Override
	public Result get(String key) throws KVCException {
		key = key.toLowerCase();
		Map<String, Object> map = data.get(key);

		if (map == null) {
			return null;
		} else {
			return new ImplRes(key, map);
		}
	}

	@Override
	public void close() throws KVCException {
	}

	/**
	 * The field map is kept by reference, so it reflects later changes to the entry. Lookups use
	 * the lowercased field name, while put and merge store names exactly as Field.getName returns
	 * them.
	 */
	private static class ImplRes implements Result {

		private final String id;

		private final Map<String, Object> values;

		public ImplRes(String id, Map<String, Object> values) {
			this.id = id;
			this.values = values;
		}

		@Override
		public int getInteger(String fieldName) throws KVCException {
			fieldName = fieldName.toLowerCase();
			try {
				// A missing field unboxes null, and the NullPointerException maps to 0; a value of
				// another type, such as a Long, fails the cast and becomes KVCException.
				return (Integer) values.get(fieldName);
			} catch (ClassCastException e) {
				throw new KVCException(e);
			} catch (NullPointerException e) {
				return 0;
			}
		}

		@Override
		public long getLong(String fieldName) throws KVCException {
			fieldName = fieldName.toLowerCase();
			try {
				// As in getInteger, a missing field gives 0; an Integer value fails the Long cast
				// and becomes KVCException.
				return (Long) values.get(fieldName);
			} catch (ClassCastException e) {
				throw new KVCException(e);
			} catch (NullPointerException e) {
				return 0;
			}
		}

		@Override
		public Object getObject(String fieldName) throws KVCException {
			fieldName = fieldName.toLowerCase();
			try {
				// Returns the stored value without a cast, or null for a missing field.
				return values.get(fieldName);
			} catch (ClassCastException e) {
				throw new KVCException(e);
			}
		}

		@Override
		public InputStream getBinaryStream(String fieldName) throws KVCException {
            fieldName = fieldName.toLowerCase();
            try {
                // The same stream object is handed to every caller, so all readers share its
                // position.
                return (InputStream) values.get(fieldName);
            } catch (ClassCastException e) {
                throw new KVCException(e);
            }
		}

	}

}
