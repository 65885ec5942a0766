package de.brilaro.jkvc;

/**
 * A SessionProvider provides the {@link Session} object for a given connection.
 */
public interface SessionProvider {
	/**
	 * Creates a new session for the corresponding KVC backend. Sessions must not be pooled, but they are short lived.
	 */
	Session createSession() throws KVCException;

	/**
	 * Closes all underlying resources which may be open or closed if already done.
	 */
	public void close() throws KVCException;

	/**
	 * May flush out cached data or simulate a on-disk persistence.
	 */
	public void flush() throws KVCException;
}
