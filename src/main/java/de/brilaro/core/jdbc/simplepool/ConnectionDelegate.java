/*
 * Wraps one physical JDBC connection lent out by ConnectionPoolSimple so that closing it hands the
 * connection back to the pool instead of ending it. Nearly every Connection method first runs
 * check and then forwards the call unchanged to the physical connection, so statements, savepoints
 * and metadata come straight from the driver. Once close has run, the wrapper is finished: every
 * later call except close throws, while the physical connection may already be serving another
 * caller. Schema and network-timeout calls are answered here rather than forwarded.
 */
package de.brilaro.core.jdbc.simplepool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Delegates the Connection interface from the underlying physical connection.
 */
public class ConnectionDelegate implements Connection {

	/**
	 * The physical connection, owned by the pool; after close the same object may be handed to
	 * another wrapper, so it must not be reached through this one once virtuallyClosed is set.
	 */
	private Connection conn;

	/**
	 * Pool that receives the physical connection on close, through its package-private
	 * returnObject.
	 */
	private ConnectionPoolSimple pool;

	/**
	 * Starts false and is set only by close, never cleared; check consults it so that a connection
	 * already given back cannot be used through a stale wrapper.
	 */
	private boolean virtuallyClosed;

	/**
	 * Package-private, so only code in this package, such as ConnectionPoolSimple.getConnection,
	 * creates wrappers; neither argument is checked for null.
	 */
	ConnectionDelegate(ConnectionPoolSimple pool, Connection conn) {
		this.conn = conn;
		this.pool = pool;
	}

	/**
	 * Guard at the top of every method except close; it throws an unchecked RuntimeException
	 * rather than SQLException, so a caller catching only SQLException will not catch it.
	 */
	private void check() {
		if (virtuallyClosed)
			throw new RuntimeException("already closed");
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		check();
		// Unwrapping is answered by the physical connection, so the result can be the driver's own
		// object, which keeps working after this wrapper is closed.
		return conn.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		check();
		return conn.isWrapperFor(iface);
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Statements are created on the physical connection and not tracked here, so closing this
		// wrapper does not close them.
		check();
		return conn.createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		check();
		return conn.prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		check();
		return conn.prepareCall(sql);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		check();
		return conn.nativeSQL(sql);
	}

	/**
	 * Settings such as auto-commit, read-only, catalog and isolation level are changed on the
	 * physical connection and are not reset by close, so they carry over to whoever gets that
	 * connection next.
	 */
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		check();
		conn.setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		check();
		return conn.getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		check();
		conn.commit();
	}

	@Override
	public void rollback() throws SQLException {
		check();
		conn.rollback();
	}

	@Override
	public void close() throws SQLException {
		// Only the first close hands the connection back; repeated calls do nothing, so one
		// wrapper never returns the same connection to the pool twice.
		if (!virtuallyClosed) {
			virtuallyClosed = true;
			// returnObject puts the connection back in the idle queue only if it is still open.
			pool.returnObject(conn);
		}

		/*
		 * important: the physical connection is never really closed here,
		 * it goes back to the pool to be reused.
		 */
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Because check runs first, calling isClosed after close throws instead of returning true.
		check();
		return conn.isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		check();
		return conn.getMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		check();
		conn.setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		check();
		return conn.isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		check();
		conn.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		check();
		return conn.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		check();
		conn.setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		check();
		return conn.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		check();
		return conn.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		check();
		conn.clearWarnings();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		check();
		return conn.createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		check();
		return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		check();
		return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		check();
		return conn.getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		check();
		conn.setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		check();
		conn.setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException {
		check();
		return conn.getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		check();
		return conn.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		check();
		return conn.setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		check();
		conn.rollback(savepoint);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		check();
		conn.releaseSavepoint(savepoint);
	}

	@Override
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		check();
		return conn.createStatement(resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		check();
		return conn.prepareStatement(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		check();
		return conn.prepareCall(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		check();
		return conn.prepareStatement(sql, autoGeneratedKeys);

	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		check();
		return conn.prepareStatement(sql, columnIndexes);

	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		check();
		return conn.prepareStatement(sql, columnNames);
	}

	@Override
	public Clob createClob() throws SQLException {
		check();
		return conn.createClob();
	}

	@Override
	public Blob createBlob() throws SQLException {
		check();
		return conn.createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		check();
		return conn.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		check();
		return conn.createSQLXML();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		check();
		return conn.isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		check();
		conn.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		check();
		conn.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		check();
		return conn.getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		check();
		return conn.getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		check();
		return conn.createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		check();
		return conn.createStruct(typeName, attributes);
	}

	/**
	 * Closes the underlying physical connection.
	 *
	 * @throws SQLException
	 */
	public void abort(Executor executor) throws SQLException {
		// Does not set virtuallyClosed or call returnObject, and the executor argument is ignored;
		// the close happens on the calling thread.
		check();
		conn.close();
	}

	/**
	 * Network timeouts are not supported, always 0.
	 *
	 * @throws SQLException
	 */
	public int getNetworkTimeout() throws SQLException {
		check();
		return 0;
	}

	/**
	 * Schemas are not supported, always null.
	 *
	 * @throws SQLException
	 */
	public String getSchema() throws SQLException {
		check();
		return null;
	}

	/**
	 * Network timeouts are not supported, does nothing.
	 *
	 * @throws SQLException
	 */
	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		// Both arguments are ignored; only the closed check has any effect, and the same holds for
		// setSchema below.
		check();

	}

	/**
	 * Schemas are not supported, does nothing.
	 *
	 * @throws SQLException
	 */
	public void setSchema(String schema) throws SQLException {
		check();

	}

}
