package de.brilaro.jkvc;

/**
 * A Session provides a connection to the KVC backend and provides the appropriate accessor methods.
 */
public interface Session {

	/**
	 * Returns the single result set for the given key or null if there is no value.
	 */
	public Result get(String key) throws KVCException;

	/**
	 * Adds or overwrites the values for the given key.
	 */
	public void put(String key, Entry entry) throws KVCException;

	/**
	 * Remove the value for the given key.
	 */
	public void remove(String key) throws KVCException;

	/**
	 * Removes all values from the KVC.
	 */
	public void removeAll() throws KVCException;

	/**
	 * Adds or overwrites the values from the Entry for the given key.
	 */
	public void merge(String key, Entry entry) throws KVCException;

	/**
	 * Closes the connection to the KVC provider and releases its resources. Should only be called when all operations on this session have been
	 * completed.
	 */
	public void close() throws KVCException;

}
