/*
 * Adapts a JDBC ResultSet so that each supported operation is wrapped in a Callable and handed to
 * a JDBCExecutor's executeSQL, which returns that Callable's result to the caller. Cursor moves,
 * column getters, metadata lookup and close all follow this same pattern over one delegate and one
 * executor, which are fixed at construction. Getters that return primitives box the driver's value
 * inside the Callable and unbox it again once executeSQL returns. Binary streams and blobs are
 * wrapped again in QueuedInputStream or QueuedBlob with the same executor, so reads on those
 * objects stay tied to it. As with any JDBC result set, next must move the cursor onto a row
 * before the column getters can read values.
 */
package de.brilaro.core.jdbc.queue;

import de.brilaro.core.lang.NotYetImplementedException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A wrapper for a ResultSet which is associated to the JDBCExecutor, so that the supported calls on the delegate
 * are run through the executor. Unsupported operations throw a {@link NotYetImplementedException}.
 */
public class QueuedResultSet implements ResultSet {
	/**
	 * Executor that receives every supported call; it is also passed into each QueuedInputStream
	 * and QueuedBlob created here, so those wrappers share it with this result set.
	 */
	private final JDBCExecutor mExec;
	/**
	 * The wrapped driver result set. Every access to it in this class happens inside the call
	 * method of a Callable given to mExec, never directly on the calling thread's path.
	 */
	private final ResultSet mDelegate;

	/**
	 * Neither argument is checked; a null executor or delegate is stored as is and only shows up
	 * when the first delegated method runs.
	 */
	public QueuedResultSet(JDBCExecutor exec, ResultSet delegate) {
		mExec = exec;
		mDelegate = delegate;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean absolute(int row) throws SQLException {

		throw new NotYetImplementedException();
	}

	@Override
	public void afterLast() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void beforeFirst() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void clearWarnings() throws SQLException {
		throw new NotYetImplementedException();
	}

	/**
	 * Closes the delegate through the executor. By the JDBC contract, closing a result set that is
	 * already closed has no effect, so repeated calls are harmless at the delegate.
	 */
	@Override
	public void close() throws SQLException {
		// executeSQL is typed by the Callable's parameter; with Void nothing useful comes back,
		// and the returned value is simply discarded.
		mExec.executeSQL(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				mDelegate.close();
				// Void has no instances, so null is the only value a Callable<Void> can return.
				return null;
			}
		});
	}

	@Override
	public void deleteRow() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean first() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {

		throw new NotYetImplementedException();
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {

		throw new NotYetImplementedException();
	}

	/**
	 * The parameter is final because the anonymous Callable captures it. The driver's stream is
	 * obtained on the executor and then wrapped, so later reads go through a QueuedInputStream
	 * bound to the same mExec.
	 */
	@Override
	public InputStream getBinaryStream(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<InputStream>() {
			@Override
			public InputStream call() throws Exception {
				// Note the argument order: stream first, executor second, unlike QueuedBlob. For a
				// SQL NULL column JDBC returns null, and that null is passed into the wrapper, so
				// the caller still receives a non-null wrapper object.
				return new QueuedInputStream(mDelegate.getBinaryStream(columnIndex), mExec);
			}
		});
	}

	/**
	 * Same as the index variant, but the column is looked up by label, which JDBC matches without
	 * regard to case.
	 */
	@Override
	public InputStream getBinaryStream(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<InputStream>() {
			@Override
			public InputStream call() throws Exception {
				return new QueuedInputStream(mDelegate.getBinaryStream(columnLabel), mExec);
			}
		});
	}

	/**
	 * Fetches the blob on the executor and returns it wrapped in a QueuedBlob sharing mExec, so
	 * the caller never gets the driver's Blob directly.
	 */
	@Override
	public Blob getBlob(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<Blob>() {
			@Override
			public Blob call() throws Exception {
				// Here the executor comes first and the delegate value second, the reverse of
				// QueuedInputStream. A SQL NULL column yields a null driver Blob, which ends up
				// inside a non-null QueuedBlob.
				return new QueuedBlob(mExec, mDelegate.getBlob(columnIndex));
			}
		});
	}

	/**
	 * Label-based form of getBlob; the wrapping and the null case behave exactly as in the index
	 * variant.
	 */
	@Override
	public Blob getBlob(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<Blob>() {
			@Override
			public Blob call() throws Exception {
				return new QueuedBlob(mExec, mDelegate.getBlob(columnLabel));
			}
		});
	}

	/**
	 * The driver's primitive boolean is autoboxed to Boolean inside call, and booleanValue unboxes
	 * it after executeSQL returns. Per JDBC, a SQL NULL column reads as false.
	 */
	@Override
	public boolean getBoolean(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Autoboxing happens on this return, because the Callable's type parameter must be
				// a reference type.
				return mDelegate.getBoolean(columnIndex);
			}
		}).booleanValue();
	}

	/**
	 * Label-based counterpart of getBoolean, with the same boxing round trip and the same false
	 * for SQL NULL.
	 */
	@Override
	public boolean getBoolean(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mDelegate.getBoolean(columnLabel);
			}
		}).booleanValue();
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	/**
	 * Returns whatever array the driver hands back, without any wrapping, or null when the column
	 * is SQL NULL.
	 */
	@Override
	public byte[] getBytes(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<byte[]>() {
			@Override
			public byte[] call() throws Exception {
				return mDelegate.getBytes(columnIndex);
			}
		});
	}

	/**
	 * Label-based getBytes; the result comes straight from the delegate via executeSQL.
	 */
	@Override
	public byte[] getBytes(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<byte[]>() {
			@Override
			public byte[] call() throws Exception {
				return mDelegate.getBytes(columnLabel);
			}
		});
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {

		throw new NotYetImplementedException();
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public int getConcurrency() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public String getCursorName() throws SQLException {
		throw new NotYetImplementedException();
	}

	/**
	 * Reads a java.sql.Date on the executor; SQL NULL yields null, since Date is a reference type
	 * and no unboxing takes place.
	 */
	@Override
	public Date getDate(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<Date>() {
			@Override
			public Date call() throws Exception {
				return mDelegate.getDate(columnIndex);
			}
		});
	}

	/**
	 * Label-based getDate with the same null behaviour.
	 */
	@Override
	public Date getDate(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<Date>() {
			@Override
			public Date call() throws Exception {
				return mDelegate.getDate(columnLabel);
			}
		});
	}

	/**
	 * The Calendar is captured by the Callable and handed to the driver unchanged. JDBC uses it to
	 * build the date when the database stores no time zone, so the caller's calendar is read on
	 * whatever thread runs the Callable.
	 */
	@Override
	public Date getDate(final int columnIndex, final Calendar cal) throws SQLException {
		return mExec.executeSQL(new Callable<Date>() {
			@Override
			public Date call() throws Exception {
				return mDelegate.getDate(columnIndex, cal);
			}
		});
	}

	/**
	 * Label-based form of getDate with a Calendar; both the label and cal are final so the
	 * anonymous Callable can capture them.
	 */
	@Override
	public Date getDate(final String columnLabel, final Calendar cal) throws SQLException {
		return mExec.executeSQL(new Callable<Date>() {
			@Override
			public Date call() throws Exception {
				return mDelegate.getDate(columnLabel, cal);
			}
		});
	}

	/**
	 * Boxes to Double inside call and unboxes with doubleValue. Per JDBC, a SQL NULL reads as 0.0,
	 * so it cannot be told apart from a stored zero by this value alone.
	 */
	@Override
	public double getDouble(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return mDelegate.getDouble(columnIndex);
			}
		}).doubleValue();
	}

	/**
	 * Label-based getDouble with the same boxing and the same 0.0 for SQL NULL.
	 */
	@Override
	public double getDouble(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return mDelegate.getDouble(columnLabel);
			}
		}).doubleValue();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public int getFetchSize() throws SQLException {
		throw new NotYetImplementedException();
	}

	/**
	 * Boxes to Float inside call and unboxes with floatValue. For example, a stored 1.5 comes back
	 * as Float 1.5 and then as float 1.5, while SQL NULL gives 0.0f.
	 */
	@Override
	public float getFloat(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<Float>() {
			@Override
			public Float call() throws Exception {
				return mDelegate.getFloat(columnIndex);
			}
		}).floatValue();
	}

	/**
	 * Label-based getFloat; it works the same way as the index form.
	 */
	@Override
	public float getFloat(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<Float>() {
			@Override
			public Float call() throws Exception {
				return mDelegate.getFloat(columnLabel);
			}
		}).floatValue();
	}

	@Override
	public int getHoldability() throws SQLException {
		throw new NotYetImplementedException();
	}

	/**
	 * For a column holding 42, the driver returns int 42, which is boxed to Integer 42 in call and
	 * then unboxed by intValue back to 42. A SQL NULL reads as 0 by the JDBC contract. Column
	 * indexes start at 1, and an index out of range makes the driver throw SQLException.
	 */
	@Override
	public int getInt(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return mDelegate.getInt(columnIndex);
			}
		}).intValue();
	}

	/**
	 * Label-based getInt with the same boxing round trip; an unknown label makes the driver throw
	 * SQLException.
	 */
	@Override
	public int getInt(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return mDelegate.getInt(columnLabel);
			}
		}).intValue();
	}

	/**
	 * Boxes to Long inside call and unboxes with longValue. SQL NULL reads as 0L.
	 */
	@Override
	public long getLong(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				return mDelegate.getLong(columnIndex);
			}
		}).longValue();
	}

	/**
	 * Label-based getLong, working exactly like the index variant.
	 */
	@Override
	public long getLong(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				return mDelegate.getLong(columnLabel);
			}
		}).longValue();
	}

	/**
	 * The metadata object is returned as the driver created it and is not wrapped, so calls made
	 * on it later go to the driver directly rather than through mExec.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return mExec.executeSQL(new Callable<ResultSetMetaData>() {
			@Override
			public ResultSetMetaData call() throws Exception {
				return mDelegate.getMetaData();
			}
		});
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {

		throw new NotYetImplementedException();
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {

		throw new NotYetImplementedException();
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {

		throw new NotYetImplementedException();
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public int getRow() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Statement getStatement() throws SQLException {
		throw new NotYetImplementedException();
	}

	/**
	 * Returns the driver's string, or null for SQL NULL, so no unboxing step is needed here.
	 */
	@Override
	public String getString(final int columnIndex) throws SQLException {
		return mExec.executeSQL(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return mDelegate.getString(columnIndex);
			}
		});
	}

	/**
	 * Label-based getString; JDBC matches labels without regard to case, and when two columns
	 * share a label the first one is used.
	 */
	@Override
	public String getString(final String columnLabel) throws SQLException {
		return mExec.executeSQL(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return mDelegate.getString(columnLabel);
			}
		});
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public int getType() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void insertRow() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		throw new NotYetImplementedException();
	}

	/**
	 * Asks the delegate itself whether it is closed, instead of keeping a local flag, so the
	 * answer also reflects a close done by the driver, for example when the owning statement is
	 * closed.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return mExec.executeSQL(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mDelegate.isClosed();
			}
		}).booleanValue();
	}

	/**
	 * True only while the cursor is on the first row. The value is boxed in call and unboxed with
	 * booleanValue.
	 */
	@Override
	public boolean isFirst() throws SQLException {
		return mExec.executeSQL(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mDelegate.isFirst();
			}
		}).booleanValue();
	}

	/**
	 * True only while the cursor is on the last row. Per JDBC, drivers may have to fetch ahead to
	 * answer this, so it can cost more than the other checks.
	 */
	@Override
	public boolean isLast() throws SQLException {
		return mExec.executeSQL(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mDelegate.isLast();
			}
		}).booleanValue();
	}

	/**
	 * Moves the cursor to the last row through the executor. JDBC requires a scrollable result set
	 * for this, and a forward-only one makes the driver throw SQLException. The result is false
	 * when there are no rows.
	 */
	@Override
	public boolean last() throws SQLException {
		return mExec.executeSQL(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mDelegate.last();
			}
		}).booleanValue();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {

		throw new NotYetImplementedException();
	}

	@Override
	public void moveToInsertRow() throws SQLException {

		throw new NotYetImplementedException();
	}

	/**
	 * Advances the cursor through the executor. The cursor starts before the first row, so this
	 * must be called once before any getter; it returns false once it moves past the last row, for
	 * example on the very first call when the result is empty.
	 */
	@Override
	public boolean next() throws SQLException {
		return mExec.executeSQL(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mDelegate.next();
			}
		}).booleanValue();
	}

	/**
	 * Moves the cursor back one row through the executor; like last, this needs a scrollable
	 * result set. It returns false once the cursor moves before the first row.
	 */
	@Override
	public boolean previous() throws SQLException {
		return mExec.executeSQL(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return mDelegate.previous();
			}
		}).booleanValue();
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean rowInserted() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateRow() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateRowId(int columnIndex, RowId value) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateRowId(String columnLabel, RowId value) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean wasNull() throws SQLException {
		throw new NotYetImplementedException();
	}

	@Override
	public void refreshRow() throws SQLException {
		// does nothing
	}

    // JDBC 4.1 methods: not supported, like the other operations that throw NotYetImplementedException

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw new NotYetImplementedException();
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw new NotYetImplementedException();
    }
}
