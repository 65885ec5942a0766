/*
 * Exposes one registered alias of the container as a Map from String keys to values. Each working
 * operation obtains a fresh session through SessionManager.createSession and closes it in a
 * finally block, so no session outlives a call. A value is stored as an Entry holding a single
 * object field named by valueName, while whole-map queries such as size or keySet throw
 * NotYetImplementedException.
 */
package de.brilaro.jkvc;

import de.brilaro.core.lang.NotYetImplementedException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A wrapper which maps a KVC alias to the Map interface.
 * Beware: only the key based operations work; e.g. entrySet() or keySet() are not implemented.
 */
public class KVCMap<Value> implements Map<String, Value> {
	/**
	 * Field name written by put and read by get; being lowercase already, it passes Entry's
	 * lowercasing unchanged, so both sides agree.
	 */
	private String valueName = "value";
	private String alias;

	public KVCMap(String alias) {
		this.alias = alias;
	}

	@Override
	public void clear() {
		Session session = SessionManager.createSession(alias);
		try {
			session.removeAll();
		} finally {
			session.close();
		}
	}

	@Override
	public boolean containsKey(Object key) {
		Session session = SessionManager.createSession(alias);
		try {
			// A null key fails on toString before any lookup; a key counts as present when the
			// session returns a non-null Result.
			return session.get(key.toString()) != null;
		} finally {
			session.close();
		}
	}

	@Override
	public boolean containsValue(Object value) {
		throw new NotYetImplementedException();
	}

	@Override
	public Set<Entry<String, Value>> entrySet() {
		throw new NotYetImplementedException();
	}

	@Override
	public Value get(Object key) {
		Session session = SessionManager.createSession(alias);
		try {
			Result rs = session.get(key.toString());
			if (rs == null) {
				return null;
			}
			// Unchecked cast; a stored value of another type surfaces as a ClassCastException at
			// the caller.
			return (Value) rs.getObject(valueName);
		} finally {
			session.close();
		}
	}

	@Override
	public boolean isEmpty() {
		throw new NotYetImplementedException();
	}

	@Override
	public Set<String> keySet() {
		throw new NotYetImplementedException();
	}

	@Override
	public Value put(String key, Value value) {
		// The previous value is read in its own session before the write session opens, so one put
		// uses two sessions and returns null for a new key.
		Value old = get(key);
		Session session = SessionManager.createSession(alias);
		try {
			// Fully qualified because inside a Map implementation the simple name Entry resolves
			// to Map.Entry.
			de.brilaro.jkvc.Entry e = new de.brilaro.jkvc.Entry();

			e.setObject(valueName, value);
			session.put(key, e);
		} finally {
			session.close();
		}
		return old;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Value> m) {
		// Each pair goes through put separately, costing two sessions per key.
		for (Entry<? extends String, ? extends Value> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public Value remove(Object key) {
		// As in put, the old value is fetched first in a separate session so it can be returned
		// after removal.
		Value old = get(key);
		Session session = SessionManager.createSession(alias);
		try {
			session.remove(key.toString());
		} finally {
			session.close();
		}
		return old;
	}

	@Override
	public int size() {
		throw new NotYetImplementedException();
	}

	@Override
	public Collection<Value> values() {
		throw new NotYetImplementedException();
	}
}
