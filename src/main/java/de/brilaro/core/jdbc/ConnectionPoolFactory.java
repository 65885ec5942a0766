/*
 * Creates a ConnectionPool for a JDBC URL, picking the implementation by PoolType.
 */
package de.brilaro.core.jdbc;

import de.brilaro.core.jdbc.queue.ConnectionPoolQueue;
import de.brilaro.core.jdbc.simplepool.ConnectionPoolSimple;

public class ConnectionPoolFactory {
	public static enum PoolType{
		SIMPLE, SINGLE_THREAD_QUEUE
	}
	
	public static ConnectionPool create(String url, PoolType type) {
		switch(type) {
		case SIMPLE:
			return new ConnectionPoolSimple(url);
		case SINGLE_THREAD_QUEUE:
			return new ConnectionPoolQueue(url);
		default:
		}
		// Reached only for a constant without a case; a null type fails at the switch.
		throw new InternalError();
	}
}
