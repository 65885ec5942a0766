/*
 * Hands out JDBC connections wrapped in ConnectionDelegate: getConnection polls an idle queue and
 * creates a new physical connection through DriverManager whenever the queue is empty. The
 * delegate's close gives the physical connection back through returnObject. Every created
 * connection is also recorded in a tracking list so dispose can close them all, idle or lent out.
 * The queue, the counter and the list are shared across threads, and creation updates the counter
 * and list under the queue's monitor.
 */
package de.brilaro.core.jdbc.simplepool;

import de.brilaro.core.collections.WeakLinkedList;
import de.brilaro.core.jdbc.ConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An unlimited connection pool, which creates as many physical connections as needed.
 * Connections need to be returned properly.
 *
 */
public class ConnectionPoolSimple implements ConnectionPool {

	private Logger logger = LoggerFactory.getLogger(ConnectionPoolSimple.class);

	private enum Type {
		url, urluserpwd, urlproperties
	}

	/**
	 * Rises on each creation and falls on each return, including returns of closed connections.
	 */
	private AtomicInteger openConns = new AtomicInteger();

	private String url;

	private String pwd;

	private String user;

	private Properties properties;

	private Type type;

	private LinkedBlockingQueue<Connection> pool;

	private WeakLinkedList<Connection> allEverCreatedConnections;

	private ConnectionPoolSimple(String url, String pwd, String user,
			Properties properties, Type type) {
		this.url = url;
		this.pwd = pwd;
		this.user = user;
		this.properties = properties;
		this.type = type;
		// Holds at most 100 idle connections; offer returns false and add throws
		// IllegalStateException when it is full.
		pool = new LinkedBlockingQueue<Connection>(100);
		allEverCreatedConnections = new WeakLinkedList<Connection>();
	}

	/**
	 * Connects with the URL alone; user, password and properties stay null.
	 */
	public ConnectionPoolSimple(String url) {
		this(url, null, null, null, Type.url);
	}

	private Connection createNewConnection() throws SQLException {
		switch (type) {
			case url:
				return DriverManager.getConnection(url);
			case urluserpwd:
				return DriverManager.getConnection(url, user, pwd);
			case urlproperties:
				return DriverManager.getConnection(url, properties);
		}
		throw new InternalError();
	}

	/**
	 * The new connection is queued for getConnection to poll, not returned directly.
	 */
	private void createNewConn() throws SQLException {
		Connection conn = createNewConnection();
		pool.offer(conn);
		synchronized (pool) {
			openConns.incrementAndGet();
			allEverCreatedConnections.add(conn);
		}
	}

	@Override
	public void dispose() {
		// Closes each tracked connection, including those still lent out, under the lock that
		// creation also takes.
		synchronized (pool) {
			for (Connection c : allEverCreatedConnections) {
				try {
					c.close();
				} catch (SQLException e) {
					logger.warn("cannot dispose", e);
				}
			}
		}
		pool.clear();
		allEverCreatedConnections.clear();
	}


	void returnObject(Connection conn) {
		try {
			// A connection the caller closed is not reused, yet the counter still falls.
			if (!conn.isClosed()) {
				pool.add(conn);
			}
			openConns.decrementAndGet();
		} catch (SQLException e) {
			logger.warn("reuse not possible", e);		  //the connection is not put back, so it is never reused
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		Connection conn = pool.poll();

		// If another thread polls the fresh connection first, the loop simply creates one more.
		while (conn == null) {
			createNewConn();
			conn = pool.poll();
		}

		return new ConnectionDelegate(this, conn);
	}



}
