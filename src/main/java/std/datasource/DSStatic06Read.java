/*
 * Reads a blob by Id or Path by handing an InputStream to the caller's io function and returning
 * that function's result. Handle overloads dispatch on the handle type. Data-source overloads run
 * the read in a Default-isolation transaction and tag errors with the id or path and the source
 * id; transaction overloads tag only the id or path. The pool overload tries the pool's cache
 * first, copies a missing blob from a remote source into the cache and reads it back, and
 * otherwise reads the owning source directly.
 */
package std.datasource;

import io.Streams;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Lang;
import std.Optional;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.implementations.DataSourceCache;

class DSStatic06Read extends DSStatic05Mkdirs {
	/**
	 * Dispatches like the list overloads: transactions, sources and pools, each possibly wrapped
	 * in a delegate; any other handle gets the unsupported-instance error.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Result<T, DSErr> read(DSHandle dataSource, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> io) {
		return Lang.match(dataSource, Lang.unmatched(handle -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)), Lang.is(DataSourceTransaction.class, transaction -> DSStatic06Read.read(transaction, id, io)), Lang.is(DelegateDataSourceTransaction.class, delgTransaction -> DSStatic06Read.read(delgTransaction.getDataSourceTransaction(), id, io)), Lang.is(DataSource.class, source -> DSStatic06Read.read(source, id, io)), Lang.is(DelegateDataSource.class, delgSource -> DSStatic06Read.read(delgSource.getDataSource(), id, io)), Lang.is(DataSourcePool.class, pool -> DSStatic06Read.read(pool, id, io)), Lang.is(DelegateDataSourcePool.class, delgPool -> DSStatic06Read.read(delgPool.getDataSourcePool(), id, io)));
	}

	/**
	 * No pool cases here, so a pool handle reaches the unmatched branch.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Result<T, DSErr> read(DSHandle dataSource, Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> io) {
		return Lang.match(dataSource, Lang.unmatched(handle -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)), Lang.is(DataSourceTransaction.class, transaction -> DSStatic06Read.read(transaction, path, io)), Lang.is(DelegateDataSourceTransaction.class, delgTransaction -> DSStatic06Read.read(delgTransaction.getDataSourceTransaction(), path, io)), Lang.is(DataSource.class, source -> DSStatic06Read.read(source, path, io)), Lang.is(DelegateDataSource.class, delgSource -> DSStatic06Read.read(delgSource.getDataSource(), path, io)));
	}

	/**
	 * onErr applies to the result of the whole transaction, so errors from running the transaction
	 * and from the read both carry the id and the source id.
	 */
	public static <T> Result<T, DSErr> read(DataSource ds, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> io) {
		return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, (transaction) ->
					transaction.getAbstraction(DSIdRead.class).flatMap(abs -> abs.read(id, io))
				).onErr(err -> {
					err.setId(id);
					err.setDataSourceId(ds.getId());
				});
	}

	/**
	 * Runs in the caller's transaction without ending it; errors get only the id, as there is no
	 * DataSource here to take an id from.
	 */
	public static <T> Result<T, DSErr> read(DataSourceTransaction transaction, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> io) {
		return transaction.getAbstraction(DSIdRead.class).flatMap(abs -> abs.read(id, io))
				.onErr(err -> {
					err.setId(id);
				});
	}

	public static <T> Result<T, DSErr> read(DataSource ds, Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> io) {
		return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, (transaction) ->
					transaction.getAbstraction(DSPathRead.class).flatMap(abs -> abs.read(path, io))
				).onErr(err -> {
					err.setPath(path);
					err.setDataSourceId(ds.getId());
				});
	}

	public static <T> Result<T, DSErr> read(DataSourceTransaction transaction, Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> io) {
		return transaction.getAbstraction(DSPathRead.class).flatMap(abs -> abs.read(path, io))
				.onErr(err -> {
					err.setPath(path);
				});
	}

	/**
	 * A cache hit, or any cache error other than ResourceNotFound, is returned as is. On a miss,
	 * if the owning source exposes DSRemote, the blob is copied into the cache and read back from
	 * there. A failed copy is logged and the read falls through to the owning source.
	 */
	public static <T> Result<T, DSErr> read(DataSourcePool dsp, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> io) {
		Optional<DataSource> cacheDtSource = dsp.getCache();

		if (cacheDtSource.isPresent()) {
			Result<T, DSErr> cacheDt = DataSourceCache.readBlob(cacheDtSource.get(), id, io);

			// Only a not-found cache error counts as a miss; any other cache error is returned
			// instead of trying the source.
			if (cacheDt.isOk() || (cacheDt.hasErr() && cacheDt.getErr().getType() != DSErr.DSErrType.ResourceNotFound)) {
				return cacheDt.onErr(err -> {
					err.setId(id);
				});
			}

			Optional<DataSource> ds = dsp.getDataSource(id);

			if (!ds.isPresent()) {
				return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the data source is unkown: '" + id.getDataSourceId() + "'"));
			}

			// This transaction only probes whether the source has a DSRemote abstraction; without
			// it the cache copy is skipped.
			Result<DSRemote, DSErr> remote = DS.executeTransaction(ds.get(), DataSource.IsolationLevel.Default, (tr) -> tr.getAbstraction(DSRemote.class));

			// copy remote blobs into the cache, then serve them from there
			if (remote.isOk()) {
				// writeBlob supplies the cache OutputStream and the inner DS.read streams the
				// source blob into it, so the whole blob is copied before io sees any byte.
				Result<?, DSErr> cp = DataSourceCache.writeBlob(cacheDtSource.get(), id, (out) -> DS.read(ds.get(), id, (in) -> Result.ok(Streams.transfer(in, out))));

				if (cp.isOk()) {
					return DataSourceCache.readBlob(cacheDtSource.get(), id, io).onErr(err -> {
						err.setId(id);
					});
				}

				else {
					cp.logErr();
				}
			}
		}

		// Reached when there is no cache, the source lacks DSRemote, or the copy failed.
		Optional<DataSource> ds = dsp.getDataSource(id);

		if (ds.isPresent()) {
			return DS.read(ds.get(), id, io).onErr(err -> {
				err.setId(id);
			});
		}

		return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the data source is unkown: '" + id.getDataSourceId() + "'"));
	}
}
