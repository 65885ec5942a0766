/*
 * Wraps a Blob so that every method runs on the JDBCExecutor's worker thread through executeSQL,
 * with the caller blocked under the executor lock until the result arrives. Any failure surfaces
 * as an SQLException whose cause is the ExecutionException carrying the delegate's error.
 */
package de.brilaro.core.jdbc.queue;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.concurrent.Callable;

public class QueuedBlob implements Blob {

	/**
	 * Same executor as the connection that created the blob, so blob calls queue alongside that
	 * connection's statements and transactions.
	 */
	private final JDBCExecutor mExec;
	private final Blob mDelegate;
	
	public QueuedBlob(JDBCExecutor exec, Blob delegate) {	
		mExec = exec;
		mDelegate = delegate;
	}
	
	@Override
	public void free() throws SQLException {
		mExec.executeSQL(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				 mDelegate.free();
				 return null;
			}
		});
		
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		 return mExec.executeSQL(new Callable<InputStream>() {

			@Override
			public InputStream call() throws Exception {
				// The stream itself is not wrapped, so later reads on it run on the caller's
				// thread, outside the executor.
				return mDelegate.getBinaryStream();
			}
		});
	}

	@Override
	public InputStream getBinaryStream(final long pos, final long length) throws SQLException {
		return mExec.executeSQL(new Callable<InputStream>() {

			@Override
			public InputStream call() throws Exception {
				return mDelegate.getBinaryStream(pos,length);
			}
		});
	}

	@Override
	public byte[] getBytes(final long pos,final int length) throws SQLException {
		return mExec.executeSQL(new Callable<byte[]>() {

			@Override
			public byte[] call() throws Exception {
				// JDBC blob positions are 1-based: pos 1 with length 4 yields the first four
				// bytes.
				return mDelegate.getBytes(pos, length);
			}
		});
	}

	@Override
	public long length() throws SQLException {
		return mExec.executeSQL(new Callable<Long>() {

			@Override
			public Long call() throws Exception {
				return mDelegate.length();
			}
		});
	}

	@Override
	public long position(final byte[] pattern, final long start) throws SQLException {
		return mExec.executeSQL(new Callable<Long>() {

			@Override
			public Long call() throws Exception {
				// The search starts at the 1-based position start; the delegate's -1 for no match
				// passes through unchanged.
				return mDelegate.position(pattern, start);
			}
		});
	}

	@Override
	public long position(final Blob pattern, final long start) throws SQLException {
		return mExec.executeSQL(new Callable<Long>() {

			@Override
			public Long call() throws Exception {
				return mDelegate.position(pattern, start);
			}
		});
	}

	@Override
	public OutputStream setBinaryStream(final long pos) throws SQLException {
		return mExec.executeSQL(new Callable<OutputStream>() {

			@Override
			public OutputStream call() throws Exception {
				// The returned stream is also unwrapped; writes through it bypass the executor and
				// its lock.
				return mDelegate.setBinaryStream(pos);
			}
		});
	}

	@Override
	public int setBytes(final long pos, final byte[] bytes) throws SQLException {
		return mExec.executeSQL(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {
				// Returns the number of bytes written, as reported by the delegate.
				return mDelegate.setBytes(pos, bytes);
			}
		});
	}

	@Override
	public int setBytes(final long pos, final byte[] bytes,final int offset, final int len) throws SQLException {
		return mExec.executeSQL(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {
				return mDelegate.setBytes(pos, bytes,offset,len);
			}
		});
	}

	@Override
	public void truncate(final long len) throws SQLException {
		mExec.executeSQL(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				mDelegate.truncate(len);
				return null;
			}
		});
		
	}
}
