/*
 * Task that receives an input, usually a Connection, and may throw.
 */
package de.brilaro.core.jdbc.queue;

public interface JDBCFunction<Input, Output> {
	public Output apply(Input connection) throws Exception;
}
