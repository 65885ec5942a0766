/*
 * Holds one record for the key-value container as named, typed fields in a hash map keyed by the
 * lowercased name. Each setter first normalises the name through checkId, then refuses to replace
 * an existing field of a different Type and only logs a warning when it overwrites one of the same
 * Type. The nested Field subclasses pair a value with its Type and expose it boxed through
 * getGenericValue.
 */
package de.brilaro.jkvc;

import de.brilaro.core.io.UtilIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * An Entry represents a single data entry in the Key-Value Container. ALl atomic types are supported (Sting, Numbers, Boolean, Streams and Object data).
 */
public class Entry {
	/**
	 * Keyed by the lowercased field name, so setLong("Count", 1) followed by setLong("count", 2)
	 * replaces the same field; HashMap iteration order is unspecified.
	 */
	private Map<String, Field> values;

	public Entry() {
		values = new HashMap<String, Field>();

	}

	/**
	 * Overwrites or adds a long value
	 */
	public void setLong(String name, long value) {
		// The normalised name must be used for both the lookup and the put, otherwise names
		// differing only in case would become separate fields.
		name = checkId(name);
		Field f = values.get(name);
		if (f != null) {
			LoggerFactory.getLogger(Entry.class).warn("reset the field {}", name);
			// A type conflict is fatal: a name first set by setObject cannot later hold a long,
			// while a same-type overwrite proceeds after the warning.
			if (f.getType() != Type.LONG) {
				throw new IllegalStateException("you did some non-sense: cannot reset " + name + " of " + f.getType() + " with " + Type.LONG);
			}
		}
		values.put(name, new FLong(name, value));
	}

	/**
	 * Overwrites or adds an integer value
	 */
	public void setInt(String name, int value) {
		// Widened to long and stored as an FLong, so int and long values under one name share
		// Type.LONG and may overwrite each other.
		setLong(name, (long) value);
	}

	/**
	 * Overwrites or adds an object value.
	 */
	public void setObject(String name, Object value) {
		name = checkId(name);
		Field f = values.get(name);
		if (f != null) {
			LoggerFactory.getLogger(Entry.class).warn("reset the field {}", name);
			if (f.getType() != Type.OBJECT) {
				throw new IllegalStateException("you did some non-sense: cannot reset " + name + " of " + f.getType() + " with " + Type.OBJECT);
			}
		}
		// The value is kept by reference; nothing rejects null here.
		values.put(name, new FObject(name, value));
	}

	/**
	 * Overwrites or adds an input stream.
	 */
	public void setBinaryStream(String name, InputStream value) {
		name = checkId(name);
		Field f = values.get(name);
		if (f != null) {
			LoggerFactory.getLogger(Entry.class).warn("reset the field {}", name);
			if (f.getType() != Type.STREAM) {
				throw new IllegalStateException("you did some non-sense: cannot reset " + name + " of " + f.getType() + " with " + Type.STREAM);
			}
		}
		// Only the stream reference is kept; nothing is read until getGenericValue is called on
		// the field.
		values.put(name, new FStream(name, value));
	}


	/**
	 * Rejects a null name with IllegalArgumentException and any name in Type.RESERVED with
	 * RuntimeException, then returns the lowercased name used as the map key.
	 */
	private String checkId(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		if (Type.RESERVED.contains(name)) {
			throw new RuntimeException("name not allowed " + name);
		}

		return name.toLowerCase();
	}

	/**
	 * @return all values
	 */
	public List<Field> getValues() {
		// Returns a new list, so adding to or removing from it leaves the entry unchanged, though
		// the Field objects themselves are shared.
		return new ArrayList<>(values.values());
	}

	public Map<String, Field> getFields() {
		// Returns the backing map itself; putting into it skips checkId and the type check.
		return values;
	}

	public static final class FString extends Field {
		private String value;

		protected FString() {
			super(null);
		}

		public String getValue() {
			return value;
		}

		@Override
		public Type getType() {
			return Type.STRING;
		}

		@Override
		public Object getGenericValue() {
			return value;
		}
	}

	public static final class FDouble extends Field {
		private double value;

		protected FDouble() {
			super(null);
		}

		public double getValue() {
			return value;
		}

		@Override
		public Type getType() {
			return Type.DOUBLE;
		}

		@Override
		public Object getGenericValue() {
			return value;
		}
	}

	public static final class FLong extends Field {
		private final long value;

		public FLong(String name, long value) {
			super(name);
			this.value = value;
		}

		public long getValue() {
			return value;
		}

		@Override
		public Type getType() {
			return Type.LONG;
		}

		@Override
		public Object getGenericValue() {
			// Autoboxed to a Long.
			return value;
		}
	}

	public static final class FBool extends Field {
		private boolean value;

		protected FBool() {
			super(null);
		}

		public boolean getValue() {
			return value;
		}

		@Override
		public Type getType() {
			return Type.BOOL;
		}

		@Override
		public Object getGenericValue() {
			return value;
		}
	}

	public static final class FStream extends Field {
		private final InputStream value;

		public FStream(String name, InputStream value) {
			super(name);
			this.value = value;
		}

		public InputStream getValue() {
			return value;
		}

		@Override
		public Type getType() {
			return Type.STREAM;
		}

		@Override
		public Object getGenericValue() {
			// Copies the stream's content into a new byte array through UtilIO.transfer,
			// rethrowing an IOException as an unchecked RuntimeException; reading advances the
			// stored stream.
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			try {
				UtilIO.transfer(value, tmp);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return tmp.toByteArray();
		}
	}

	public static final class FByteBuffer extends Field {
		private ByteBuffer value;

		protected FByteBuffer() {
			super(null);
		}

		public ByteBuffer getValue() {
			return value;
		}

		@Override
		public Type getType() {
			return Type.BYTEBUFFER;
		}

		@Override
		public Object getGenericValue() {
			return value;
		}
	}

	public static final class FObject extends Field {
		private final Object value;

		public FObject(String name, Object value) {
			super(name);
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		@Override
		public Type getType() {
			return Type.OBJECT;
		}

		@Override
		public Object getGenericValue() {
			return value;
		}
	}

}
