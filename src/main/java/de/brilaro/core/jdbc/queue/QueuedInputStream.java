/*
 * Wraps an InputStream so that each read, skip, mark, reset, available and close call is handed as
 * a Callable to a JDBCExecutor and not run on the delegate directly. Each override builds an
 * anonymous Callable that forwards to the delegate with the same arguments, then returns whatever
 * execute gives back. Failures from execute are rethrown as a new IOException, or as a
 * RuntimeException where the overridden method declares no checked exception.
 */
package de.brilaro.core.jdbc.queue;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class QueuedInputStream extends InputStream{
	private final InputStream mDelegate;
	private final JDBCExecutor mExec;
	
	
	
	
	/**
	 * Neither argument is checked for null, so a null delegate or executor fails only on the first
	 * forwarded call.
	 */
	public QueuedInputStream( InputStream delegate, JDBCExecutor exec ) {
		mDelegate = delegate;
		mExec = exec;
	}

	@Override
	public int read() throws IOException {
		try{
			// The delegate's int is boxed into the Callable's Integer and unboxed on return, so
			// the end-of-stream value -1 passes through unchanged.
			return mExec.execute( new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					return mDelegate.read();
				}
			});
		}catch ( Exception e ) {
			// Whatever execute throws is wrapped here, even an IOException, so the original
			// exception is reached through getCause.
			throw new IOException( e );
		}
	}
	
	@Override
	public int read( final byte[] b ) throws IOException {
		try{
			return mExec.execute( new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					return mDelegate.read( b );
				}
			});
		}catch ( Exception e ) {
			throw new IOException( e );
		}
	}
	@Override
	public int read( final byte[] b, final int off, final int len ) throws IOException {
		try{
			return mExec.execute( new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					return mDelegate.read( b, off, len );
				}
			});
		}catch ( Exception e ) {
			throw new IOException( e );
		}
	}
	@Override
	public void reset() throws IOException {
		try{
			mExec.execute( new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					mDelegate.reset();
					// A Callable<Void> still has to return a value, and null is the only one its
					// type allows.
					return null;
				}
			});		
		}catch ( Exception e ) {
			throw new IOException( e );
		}
	}

	@Override
	public void close() throws IOException {
		try{
			mExec.execute( new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					mDelegate.close();
					return null;
				}
			});		
		}catch ( Exception e ) {
			throw new IOException( e );
		}
	}
	
	@Override
	public int available() throws IOException {
		try{
			return mExec.execute( new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					return mDelegate.available();
				}
			});
		}catch ( Exception e ) {
			throw new IOException( e );
		}
	}
	@Override
	public void mark(final int readlimit) {
		try{
			mExec.execute( new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					mDelegate.mark( readlimit );
					return null;
				}
			});
		}catch ( Exception e ) {
			// InputStream.mark declares no checked exception, so a failure has to surface
			// unchecked.
			throw new RuntimeException( e );
		}
	}
	@Override
	public boolean markSupported() {
		try{
			return mExec.execute( new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return mDelegate.markSupported();
				}
			});
		}catch ( Exception e ) {
			// markSupported also declares no checked exception, so failures are wrapped the same
			// way as in mark.
			throw new RuntimeException( e );
		}
	}
	@Override
	public long skip(final long n) throws IOException {
		try{
			return mExec.execute( new Callable<Long>() {
				@Override
				public Long call() throws Exception {
					// The delegate may skip fewer than n bytes, and its count is returned
					// unchanged.
					return mDelegate.skip( n );
				}
			});
		}catch ( Exception e ) {
			throw new IOException( e );
		}
	}
}
