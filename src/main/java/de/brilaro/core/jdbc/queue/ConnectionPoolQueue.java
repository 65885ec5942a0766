/*
 * Pool that opens one physical connection when built and returns the same QueuedConnection from
 * every getConnection, so all callers share it and its JDBCExecutor worker thread. dispose closes
 * that connection on the worker thread.
 */
package de.brilaro.core.jdbc.queue;

import de.brilaro.core.jdbc.ConnectionPool;
import de.brilaro.core.jdbc.SQLRuntimeException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.Callable;

public class ConnectionPoolQueue implements ConnectionPool{
	private String url;
	private JDBCExecutor exec;
	private Connection connection;
	private QueuedConnection queue;
	
	public ConnectionPoolQueue(String url) {
		this.url = url;
		
		try {
			connection = DriverManager.getConnection(url);
			exec = new JDBCExecutor(connection);
			queue = new QueuedConnection(exec, connection);
		} catch (SQLException e) {
			// The constructor declares no SQLException, so connection failures become unchecked.
			throw new SQLRuntimeException(e);
		}
	}

	@Override
	public void dispose() {
		try {
			exec.executeSQL(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					connection.close();
					return null;
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		return queue;
	}

}
