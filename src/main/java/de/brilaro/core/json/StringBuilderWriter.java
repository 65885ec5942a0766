/*
 * Collects written characters in an unsynchronized StringBuilder and gives them back through
 * toString, for building strings through the Writer API within this package.
 */
package de.brilaro.core.json;

import java.io.IOException;
import java.io.Writer;

/**
 * A {@link java.io.StringWriter} which uses a {@link StringBuilder} instead
 * of the synchronized {@link StringBuffer}
 *
 */
final class StringBuilderWriter extends Writer {

	private StringBuilder buf;

	public StringBuilderWriter() {
		buf = new StringBuilder();
		// Writer's inherited lock field is pointed at the builder, so any locking Writer methods
		// do happens on the buffer.
		lock = buf;
	}

	/**
	 * Closing and flushing do nothing, so writing and toString keep working afterwards.
	 */
	@Override
	public void close() throws IOException {
	}

	@Override
	public void flush() {
	}

	@Override
	public void write(int c) {
		buf.append((char) c);
	}

	@Override
	public void write(char[] cbuf, int off, int len) {
		// The last test catches int overflow: off 1 and len Integer.MAX_VALUE add up to a negative
		// number and are rejected.
		if ((off < 0) || (off > cbuf.length) || (len < 0) ||
				((off + len) > cbuf.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		buf.append(cbuf, off, len);
	}

	@Override
	public void write(String str) {
		buf.append(str);
	}

	@Override
	public void write(String str, int off, int len) {
		// substring takes a begin and an end index, so the end is off + len; with off 2 and len 3
		// the characters at 2 to 4 are appended.
		buf.append(str.substring(off, len + off));
	}

	@Override
	public StringBuilderWriter append(CharSequence csq) {
		// A null sequence is written as the four letters null, as the Writer contract specifies.
		if (csq == null) {
			write("null");
		} else {
			write(csq.toString());
		}
		return this;
	}

	@Override
	public StringBuilderWriter append(CharSequence csq, int start, int end) {
		CharSequence cs = (csq == null ? "null" : csq);
		write(cs.subSequence(start, end).toString());
		return this;
	}

	@Override
	public StringBuilderWriter append(char c) {
		write(c);
		return this;
	}

	@Override
	public String toString() {
		return buf.toString();
	}
}
