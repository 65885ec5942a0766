/*
 * Declares byte-array reads and writes, positioned variants, seek and close for the object that
 * FileSystem.open returns.
 */
package de.brilaro.cewe.vfs;

public interface Blob {
	void close() throws Exception;

	long read(byte[] b) throws Exception;

	long readAt(byte[] b, long off) throws Exception;

	int readSlice(byte[] b, int offset, int len) throws Exception;

	long seek(long offset, long whence) throws Exception;

	long write(byte[] b) throws Exception;

	long writeAt(byte[] b, long off) throws Exception;
}
