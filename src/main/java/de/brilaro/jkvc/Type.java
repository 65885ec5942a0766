package de.brilaro.jkvc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines the supported value types. Values which are not either primitive inbuilt types or streams, must be Objects.
 */
public enum Type {
	/**
	 * Ordinal order is not used by the code shown here.
	 */
	STRING, LONG, BOOL, DOUBLE, STREAM, BYTEBUFFER, OBJECT;

	/**
	 * Field names which an {@link Entry} refuses.
	 */
	public static final List<String> RESERVED;

	static {
		// Names are compared exactly and in lowercase. Entry checks them before lowercasing its
		// own names.
		List<String> l = new ArrayList<>();
		l.add("id");
		l.add("rowsize");
		l.add("rowlastaccess");
		RESERVED = Collections.unmodifiableList(l);
	}

}
