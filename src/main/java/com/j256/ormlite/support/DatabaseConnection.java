package com.j256.ormlite.support;

import java.sql.SQLException;

/**
 * Database specific connection information that should be used by the JDBC database connectors.
 */
public interface DatabaseConnection {

	/**
	 * Value indicating that there was more than one row returned from the select statement.
	 */
	public static final Object MORE_THAN_ONE = new Object();

	/**
	 * Close the database work. This will do any cleanup and terminate the underlying connection.
	 */
	public void close() throws SQLException;

	/**
	 * Return true if the database is closed and false otherwise.
	 */
	public boolean isClosed() throws SQLException;

	/**
	 * Turn on/off the auto-commit flag for this connection.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException;

}
