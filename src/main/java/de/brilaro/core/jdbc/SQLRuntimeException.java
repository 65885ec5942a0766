/*
 * Unchecked wrapper that carries an SQL or other failure as its cause.
 */
package de.brilaro.core.jdbc;

public class SQLRuntimeException extends RuntimeException{
	public SQLRuntimeException(Throwable cause) {
		super(cause);
	}
}
