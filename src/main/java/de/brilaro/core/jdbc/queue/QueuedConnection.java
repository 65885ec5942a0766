/*
 * Connection facade shared by every user of a ConnectionPoolQueue: supported calls are packaged as
 * tasks and run on the JDBCExecutor's single worker thread against one physical connection, while
 * the caller blocks under the executor's reentrant lock. Statements, prepared statements and blobs
 * it creates are wrapped with the same executor, so their later calls queue the same way.
 * Transactions follow the auto-commit flag: switching it off makes the calling thread keep the
 * lock until auto-commit is switched back on or close is called. Many other operations throw
 * NotYetImplementedException.
 */
package de.brilaro.core.jdbc.queue;

import de.brilaro.core.lang.NotYetImplementedException;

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
import java.util.concurrent.Callable;

public class QueuedConnection implements Connection {
    /**
     * Executor shared with the pool and every statement or blob this connection creates; its lock
     * and thread serialize all their work.
     */
    private JDBCExecutor mExec;
    private Connection mDelegate;

    /**
     * Package-private, built by the queue pool. Reads the delegate's auto-commit directly on the
     * calling thread, not through the executor, to seed mLastAutocommit, which setAutoCommit
     * compares against.
     */
    QueuedConnection(JDBCExecutor exec, Connection delegate) throws SQLException {
        mExec = exec;
        mDelegate = delegate;
        mLastAutocommit = mDelegate.getAutoCommit();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unsupported here, like the other methods that throw NotYetImplementedException after
        // check().
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public Statement createStatement() throws SQLException {
        check();
        return mExec.executeSQL(new Callable<Statement>() {

            @Override
            public Statement call() throws Exception {
                // The delegate statement is created on the worker thread and wrapped with the same
                // executor and this connection, so its later calls queue the same way.
                return new QueuedStatement(mExec, QueuedConnection.this, mDelegate.createStatement());
            }
        });
    }

    @Override
    public PreparedStatement prepareStatement(final String sql) throws SQLException {
        check();
        return mExec.executeSQL(new Callable<PreparedStatement>() {

            @Override
            public PreparedStatement call() throws Exception {
                // Same wrapping as createStatement; sql is passed to the delegate unchanged.
                return new QueuedPreparedStatement(mExec, QueuedConnection.this, mDelegate.prepareStatement(sql));
            }
        });
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        check();
        // Callable statements are unsupported in every overload; only plain and prepared
        // statements are wrapped.
        throw new NotYetImplementedException();
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }


    /**
     * Cached auto-commit state, one field for all threads using this shared connection; it decides
     * whether setAutoCommit takes or releases the executor lock.
     */
    private boolean mLastAutocommit;
    @Override
    public void setAutoCommit(final boolean autoCommit) throws SQLException {
        check();
        // A repeated value returns early, touching neither the lock nor the delegate, so calling
        // setAutoCommit(false) twice adds only one lock hold.
        if (mLastAutocommit == autoCommit) return;
        // true to false begins a transaction: this thread holds the lock until close or
        // auto-commit is turned back on.
        if (mLastAutocommit) {
            mLastAutocommit = autoCommit;
            // Blocks until no other thread holds the lock, then keeps one hold; the executeSQL
            // below adds and removes a second, leaving a count of 1.
            mExec.startTransaction();
        } else {
            mLastAutocommit = autoCommit;
            // Releases the transaction's hold only if this thread has it; the delegate switch
            // below then runs as an ordinary queued call, and turning auto-commit on makes the
            // driver commit the open transaction.
            mExec.endTransaction();

        }
        // Worked case: thread A turns auto-commit off (count 1), runs two queries (each going 1 to
        // 2 to 1), then turns it on (count 0, then 1 and 0 here); thread B's calls wait in
        // startTransaction the whole time.
        mExec.executeSQL(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mDelegate.setAutoCommit(autoCommit);
                return null;
            }
        });
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        check();
        // Asks the driver on the worker thread instead of returning mLastAutocommit.
        return mExec.executeSQL(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mDelegate.getAutoCommit();
            }
        });
    }

    /**
     * Commits on the delegate; the executor lock stays held while auto-commit is off.
     */
    @Override
    public void commit() throws SQLException {
        check();
        mExec.executeSQL(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mDelegate.commit();
                return null;
            }
        });
    }

    /**
     * Rolls back on the delegate; the executor lock stays held while auto-commit is off.
     */
    @Override
    public void rollback() throws SQLException {
        check();
        mExec.executeSQL(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mDelegate.rollback();
                return null;
            }
        });
    }

    /**
     * The shared physical connection stays open; closing just returns an open transaction to
     * auto-commit, which releases this thread's lock hold.
     * The pool's dispose closes the connection itself.
     */
    @Override
    public void close() throws SQLException {

        // No check() here; a second close finds auto-commit already on and does nothing.
        if (!mLastAutocommit) {
            setAutoCommit(true);
        }
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public String getCatalog() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        // Accepts any level without forwarding it; the delegate keeps its current isolation.
        check();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public void clearWarnings() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        check();
        // Only the no-argument createStatement is supported; both overloads with result-set
        // options throw.
        throw new NotYetImplementedException();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        check();
        // This three-argument overload throws, while the four-argument one below forwards these
        // same options.
        throw new NotYetImplementedException();
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public int getHoldability() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        check();
        // Savepoints are unsupported, so a transaction can only be committed or rolled back as a
        // whole.
        throw new NotYetImplementedException();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
        check();
        return mExec.executeSQL(new Callable<PreparedStatement>() {

            @Override
            public PreparedStatement call() throws Exception {
                // Forwards the three-argument form, so resultSetHoldability does not reach the
                // delegate.
                return new QueuedPreparedStatement(mExec, QueuedConnection.this, mDelegate.prepareStatement(sql, resultSetType, resultSetConcurrency));
            }
        });
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws SQLException {
        check();
        return mExec.executeSQL(new Callable<PreparedStatement>() {

            @Override
            public PreparedStatement call() throws Exception {
                return new QueuedPreparedStatement(mExec, QueuedConnection.this, mDelegate.prepareStatement(sql, autoGeneratedKeys));
            }
        });
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws SQLException {
        check();
        return mExec.executeSQL(new Callable<PreparedStatement>() {

            @Override
            public PreparedStatement call() throws Exception {
                // The column indexes name the generated-key columns to return and are passed to
                // the delegate as given.
                return new QueuedPreparedStatement(mExec, QueuedConnection.this, mDelegate.prepareStatement(sql, columnIndexes));
            }
        });
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final String[] columnNames) throws SQLException {
        check();
        return mExec.executeSQL(new Callable<PreparedStatement>() {

            @Override
            public PreparedStatement call() throws Exception {
                return new QueuedPreparedStatement(mExec, QueuedConnection.this, mDelegate.prepareStatement(sql, columnNames));
            }
        });
    }

    @Override
    public Clob createClob() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public Blob createBlob() throws SQLException {
        check();
        return mExec.executeSQL(new Callable<Blob>() {

            @Override
            public Blob call() throws Exception {
                // The blob is created on the worker thread and wrapped with the same executor, so
                // its reads and writes queue with this connection's work.
                return new QueuedBlob(mExec, mDelegate.createBlob());
            }
        });
    }

    @Override
    public NClob createNClob() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public boolean isValid(final int timeout) throws SQLException {
        check();
        // Uses the executor's own connection, which the queue pool sets to the same physical
        // connection as mDelegate; failures come back as an unchecked SQLRuntimeException, not an
        // SQLException.
        return mExec.execute(new JDBCFunction<Connection, Boolean>() {

            @Override
            public Boolean apply(Connection connection) throws Exception {
                return connection.isValid(timeout);
            }
        });
    }

    @Override
    public void setClientInfo(final String name, final String value) throws SQLClientInfoException {
        check();
        // Errors, including the driver's SQLClientInfoException, arrive wrapped in
        // SQLRuntimeException rather than as the declared exception type.
        mExec.execute(new JDBCFunction<Connection, Void>() {

            @Override
            public Void apply(Connection connection) throws Exception {
                connection.setClientInfo(name, value);
                return null;
            }
        });
    }

    @Override
    public void setClientInfo(final Properties properties) throws SQLClientInfoException {
        check();
        mExec.execute(new JDBCFunction<Connection, Void>() {

            @Override
            public Void apply(Connection connection) throws Exception {
                connection.setClientInfo(properties);
                return null;
            }
        });
    }

    @Override
    public String getClientInfo(final String name) throws SQLException {
        check();
        return mExec.execute(new JDBCFunction<Connection, String>() {

            @Override
            public String apply(Connection connection) throws Exception {
                return connection.getClientInfo(name);
            }
        });
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        check();
        return mExec.execute(new JDBCFunction<Connection, Properties>() {

            @Override
            public Properties apply(Connection connection) throws Exception {
                return connection.getClientInfo();
            }
        });
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        check();
        throw new NotYetImplementedException();
    }

    /**
     * Empty body: the calls to it at the start of most methods add no validation.
     */
    private void check() {
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Always false, consistent with close, which never closes the shared physical connection.
        return false;
    }

    // JDBC 4.1 methods: not supported, like the other operations that throw NotYetImplementedException

    @Override
    public void setSchema(String schema) throws SQLException {
        // Unlike most methods above, these do not call check() first.
        throw new NotYetImplementedException();
    }

    @Override
    public String getSchema() throws SQLException {
        throw new NotYetImplementedException();
    }

    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        throw new NotYetImplementedException();
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw new NotYetImplementedException();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw new NotYetImplementedException();
    }
}
