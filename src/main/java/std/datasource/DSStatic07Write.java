/*
 * Writes a blob by Id or Path by handing an OutputStream to the caller's io function. Handle
 * overloads dispatch on the handle type. Data-source and pool overloads wrap the write in a
 * Default-isolation transaction, and transaction overloads call the DSIdWrite or DSPathWrite
 * abstraction directly. Unlike the read side, errors are returned without the id or path attached.
 */
package std.datasource;

import io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.Lang;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathWrite;

class DSStatic07Write extends DSStatic06Read {
	/**
	 * Dispatches like the read overloads, unwrapping delegates to a transaction, source or pool.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Result<T, DSErr> write(DSHandle dataSource, Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> io) {
		return Lang.match(dataSource, Lang.unmatched(handle -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)), Lang.is(DataSourceTransaction.class, transaction -> DSStatic07Write.write(transaction, id, io)), Lang.is(DelegateDataSourceTransaction.class, delgTransaction -> DSStatic07Write.write(delgTransaction.getDataSourceTransaction(), id, io)), Lang.is(DataSource.class, source -> DSStatic07Write.write(source, id, io)), Lang.is(DelegateDataSource.class, delgSource -> DSStatic07Write.write(delgSource.getDataSource(), id, io)), Lang.is(DataSourcePool.class, pool -> DSStatic07Write.write(pool, id, io)), Lang.is(DelegateDataSourcePool.class, delgPool -> DSStatic07Write.write(delgPool.getDataSourcePool(), id, io)));
	}

	/**
	 * No pool cases, so a pool handle reaches the unmatched branch.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Result<T, DSErr> write(DSHandle dataSource, Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> io) {
		return Lang.match(dataSource, Lang.unmatched(handle -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)), Lang.is(DataSourceTransaction.class, transaction -> DSStatic07Write.write(transaction, path, io)), Lang.is(DelegateDataSourceTransaction.class, delgTransaction -> DSStatic07Write.write(delgTransaction.getDataSourceTransaction(), path, io)), Lang.is(DataSource.class, source -> DSStatic07Write.write(source, path, io)), Lang.is(DelegateDataSource.class, delgSource -> DSStatic07Write.write(delgSource.getDataSource(), path, io)));
	}

	/**
	 * Uses the caller's transaction without ending it; a transaction without DSIdWrite returns the
	 * getAbstraction error.
	 */
	public static <T> Result<T, DSErr> write(DataSourceTransaction dataSource, Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> io) {
		return dataSource.getAbstraction(DSIdWrite.class).flatMap(abs -> abs.write(id, io));
	}

	public static <T> Result<T, DSErr> write(DataSourceTransaction dataSource, Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> io) {
		return dataSource.getAbstraction(DSPathWrite.class).flatMap(abs -> abs.write(path, io));
	}

	public static <T> Result<T, DSErr> write(DataSource ds, Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> io) {
		return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, (transaction) ->
					transaction.getAbstraction(DSIdWrite.class).flatMap(abs -> abs.write(id, io))
				);
	}

	public static <T> Result<T, DSErr> write(DataSourcePool dsp, Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> io) {
		// The source is looked up by the id's data-source id through dsp.get, not through
		// getDataSource(id) as on the read side; a failed lookup ends the write before any
		// transaction opens.
		return dsp.get(id.getDataSourceId()).flatMap(ds ->
				DS.executeTransaction(ds, DataSource.IsolationLevel.Default, (transaction) ->
					transaction.getAbstraction(DSIdWrite.class).flatMap(abs -> abs.write(id, io))
				));
	}

	public static <T> Result<T, DSErr> write(DataSource ds, Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> io) {
		return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, (transaction) ->
				transaction.getAbstraction(DSPathWrite.class).flatMap(abs -> abs.write(path, io))
				);
	}

	/**
	 * Copies the whole input stream to path inside the transaction and returns the Long from
	 * Streams.transfer; the stream is not closed here.
	 */
	public static Result<Long, DSErr> write(DataSource ds, Path path, InputStream in) {
		return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, (transaction) ->
					transaction.getAbstraction(DSPathWrite.class)
					.flatMap(abs -> abs.write(path, out -> {
							return Result.ok(Streams.transfer(in, out));
					})));
	}
}
