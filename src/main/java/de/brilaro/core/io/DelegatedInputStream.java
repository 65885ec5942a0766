package de.brilaro.core.io;

import java.io.InputStream;

public abstract class DelegatedInputStream extends InputStream {
	
	protected InputStream in;
	
	/**
	 * The field is set before the null check, but a null stream still makes construction fail.
	 */
	public DelegatedInputStream(InputStream in) {
		this.in = in;
		if (in==null) {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * The result ignores close, so the wrapped stream stays open for its owner.
	 */
	public static InputStream uncloseableStream(InputStream stream) {
		return new DelegatedInputStream(stream) {
			@Override
			public void close() throws java.io.IOException {
			}
		};
	}

	/**
	 * @param buffer
	 * @return
	 * @throws java.io.IOException
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte[] buffer) throws java.io.IOException {
		return in.read(buffer);
	}

	/**
	 * @return
	 * @throws java.io.IOException
	 * @see java.io.InputStream#available()
	 */
	public int available() throws java.io.IOException {
		return in.available();
	}

	/**
	 * @param readlimit
	 * @see java.io.InputStream#mark(int)
	 */
	public void mark(int readlimit) {
		in.mark(readlimit);
	}

	/**
	 * @return
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() {
		return in.markSupported();
	}

	/**
	 * @param byteOffset
	 * @param buffer
	 * @param byteCount
	 * @return
	 * @throws java.io.IOException
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws java.io.IOException {
		return in.read(buffer, byteOffset, byteCount);
	}

	/**
	 * @return
	 * @throws java.io.IOException
	 * @see java.io.InputStream#read()
	 */
	public int read() throws java.io.IOException {
		return in.read();
	}

	/**
	 * 
	 * @see java.io.InputStream#reset()
	 */
	public void reset() throws java.io.IOException {
		in.reset();
	}

	/**
	 * @param byteCount
	 * @return
	 * @throws java.io.IOException
	 * @see java.io.InputStream#skip(long)
	 */
	public long skip(long byteCount) throws java.io.IOException {
		return in.skip(byteCount);
	}

	/**
	 * @throws java.io.IOException
	 * @see java.io.InputStream#close()
	 */
	public void close() throws java.io.IOException {
		in.close();
	}

	/**
	 * @param obj
	 * @return
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// equals, hashCode and toString act on the wrapped stream, so a wrapper equals its own
		// inner stream but not another wrapper of it.
		return in.equals(obj);
	}

	/**
	 * @return
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return in.hashCode();
	}

	/**
	 * @return
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return in.toString();
	}

}
