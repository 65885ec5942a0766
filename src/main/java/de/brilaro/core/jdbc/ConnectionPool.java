/*
 * Abstraction for obtaining JDBC connections and releasing the pool's resources.
 */
package de.brilaro.core.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionPool {
	public Connection getConnection() throws SQLException;
	
	public void dispose();
}
