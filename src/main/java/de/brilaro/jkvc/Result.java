package de.brilaro.jkvc;

import java.io.InputStream;

/**
 * The Result interface represents the data from a KVC query and provides methods for retrieving the various columns.
 */
public interface Result {

	/**
	 * Returns the stream value of the named column
	 */
	public InputStream getBinaryStream(String columnName) throws KVCException;

	/**
	 * Returns the named column value as an int.
	 */
	public int getInteger(String columnName) throws KVCException;

	/**
	 * Returns the named column value as a long
	 */
	public long getLong(String columnName) throws KVCException;

	/**
	 * Handles the mapping from the involved concrete data types. Depending on the implementation, this may not return all potential supported types, but must
	 * at least support the following types:
	 * <ul>
	 * <li>The types supported by setters (setInt, setLong, setBinaryStream, setObject)</li>
	 * <li>String</li>
	 * </ul>
	 *
	 * @return the object depending on the type of the stored value
	 */
	public Object getObject(String columnName) throws KVCException;
}
