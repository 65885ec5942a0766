/*
 * Serializes JDBC work: each execute variant takes a reentrant lock, submits the task to a single
 * worker thread, blocks for the result and releases the lock in finally. startTransaction and
 * endTransaction expose that lock so one caller can keep it across several calls.
 */
package de.brilaro.core.jdbc.queue;

import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.jdbc.SQLRuntimeException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class JDBCExecutor {
	/**
	 * Exactly one worker thread, so tasks run one at a time in submission order.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(1, new NamedThreadFactory("JDBCQueue", Thread.NORM_PRIORITY, true));
	private ReentrantLock mLock = new ReentrantLock();
	private Connection mConnection;
	
	public JDBCExecutor(Connection connection) {
		mConnection = connection;
	}
	
	public <Input,E> E execute(final JDBCFunction<Input,E> func,final Input input) throws SQLRuntimeException {
		startTransaction();
		try {
			return mExecutor.submit(new Callable<E>() {
				@Override
				public E call() throws Exception {
					return func.apply(input);
				}
			}).get();
		} catch (Exception e) {
			// Task failures arrive wrapped in ExecutionException and, like interrupts, become an
			// unchecked SQLRuntimeException.
			throw new SQLRuntimeException(e);
		} finally {
			endTransaction();
		}
	}
	
	public <E> E execute(JDBCFunction<Connection,E> function) throws SQLRuntimeException {
		return execute(function, mConnection);
	}
	
	public <E> E executeSQL(final Callable<E> callable) throws SQLException{
		startTransaction();
		try {
			return mExecutor.submit(callable).get();
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			endTransaction();
		}
	}
	
	public <E> E execute(final Callable<E> callable) throws InterruptedException, ExecutionException{
		startTransaction();
		try {
			return mExecutor.submit(callable).get();
		} finally {
			endTransaction();
		}
	}
	
	public void startTransaction(){
		mLock.lock();
	}
	
	public void endTransaction(){
		// Each lock() adds a hold: a transaction holds 1, an execute inside raises it to 2 and
		// drops it back to 1, so the lock stays held. A call from a thread without the lock does
		// nothing.
		if(mLock.isHeldByCurrentThread()){
			mLock.unlock();
		}
	}
	
}
