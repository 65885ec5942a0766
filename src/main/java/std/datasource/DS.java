/*
 * Static entry point for data source work: loading entries, listing, querying, reading, writing,
 * copying, deleting and hashing blobs by path or by id. Most methods forward to a per-operation
 * helper class. Overloads taking a DataSource or pool are usually the outer form, while
 * DataSourceTransaction overloads run inside a transaction that is already open; the DataSource
 * forms written here open one through executeTransaction and call the transaction form. It also
 * builds a read-only in-memory data source over a list of DTOs, with its own filtering and sorting
 * for queries.
 */
package std.datasource;

import io.IOErr;
import io.Streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import std.ExceptionalFunction;
import std.Function;
import std.HashCalculator;
import std.None;
import std.Panic;
import std.Result;
import std.concurrent.Progress;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;

public class DS extends DSStatic13Backoff {
	/**
	 * Loads the entry for the id through the pool, then reads its DTParentId; an error from either
	 * step is passed through by flatMap.
	 */
	public static Result<Id, DSErr> getParent(DataSourcePool pool, Id id) {
		Result<DTO, DSErr> dtoRes = get(pool, id);
		return dtoRes.flatMap(dto -> dto.get(DTParentId.class));
	}

	/**
	 * Picks the most readable label available, in this order: display name, then the last name of
	 * the path, then the last segment of the id. The last step calls get() on the DTId result, so
	 * it relies on every DTO carrying an id.
	 */
	public static String getReadableName(DTO dto) {
		String name = dto.get(DTDisplayName.class, null);
		if (name != null) return name;

		Path path = dto.get(DTPath.class, null);
		if (path != null) return path.getName();

		return dto.get(DTId.class).get().getLastSegment();
	}

	/**
	 * When the transaction offers DSPathId, the id is built straight from the path and the data
	 * source id, with no lookup. Otherwise the entry at the path is fetched, projecting only DTId,
	 * and its id is returned.
	 */
	public static Result<Id, DSErr> resolveId(DataSource dataSource, Path path) {
		return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> {
			if (transaction.getAbstraction(DSPathId.class).isOk()) {
				return Result.ok(path.toId(dataSource.getId()));
			} else {
				return DSStatic09Get.get(transaction, DSQuery.ProjectionBuilder.select(DTId.class), path).flatMap(input -> input.get(DTId.class));
			}
		});
	}

	/**
	 * Capabilities come from the transaction's DSQuery abstraction; if that abstraction is
	 * unavailable, its error is returned instead.
	 */
	public static Result<Capabilities, DSErr> getCapabilities(DataSource dataSource) {
		return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> {
			return transaction.getAbstraction(DSQuery.class).flatMap(DSQuery::getCapabilities);
		});
	}

	/**
	 * Wraps a list in the package's Iterator type, as handed to query callbacks such as the one in
	 * asDataSource.
	 */
	public static <T> Iterator<T> iteratorFrom(List<T> input) {
		return new DSStatic00PublicDeclarations.ListIterator<>(input);
	}

	// Used for mapping errors
	public static DSErr mapDSErr(Throwable error, String message) {
		// Passes null for data source id and path, so neither is attached to the resulting error.
		return mapDSErr(error, message, null, null);
	}

	/**
	 * Chooses the error kind from the throwable. With no throwable it is a ProtocolError carrying
	 * the message. A FileNotFoundException goes to DSErr.auto, and the message is not used. Any
	 * other throwable becomes a channel I/O error holding the message and an IOErr built from the
	 * exception. In each case the data source id and path are attached only when non-null.
	 */
	public static DSErr mapDSErr(Throwable error, String message, String dataSourceId, Path path) {
		if (error == null) {
			DSErr dsErr = new DSErr(DSErr.DSErrType.ProtocolError, message);

			if (dataSourceId != null) {
				dsErr.setDataSourceId(dataSourceId);
			}
			if (path != null) {
				dsErr.setPath(path);
			}

			return dsErr;
		} else if (error instanceof FileNotFoundException) {
			DSErr dsErr = DSErr.auto(error);
			if (dataSourceId != null) {
				dsErr.setDataSourceId(dataSourceId);
			}
			if (path != null) {
				dsErr.setPath(path);
			}
			return dsErr;
		} else {
			DSErr dsErr = DSErr.channelIoErr(message, IOErr.fromException(error));
			if (dataSourceId != null) {
				dsErr.setDataSourceId(dataSourceId);
			}
			if (path != null) {
				dsErr.setPath(path);
			}
			return dsErr;
		}
	}

	/* Default implementations of miscellaneous methods. */
	public static Result<String, DSErr> getHash(DataSourceTransaction transaction, Path path, HashCalculator.HashAlgorithm algorithm) {
		// Streams the content at the path through a hashing stream whose sink is a null output
		// stream. The bytes are discarded and only the digest is kept, so a large blob is hashed
		// without being buffered.
		return transaction.getAbstraction(DSPathRead.class).flatMap(read -> {
			return read.read(path, channel -> {
				Streams.HashingOutputStream hashingOutputStream = Streams.createHashingOutputStream(algorithm, new Streams.NullOutputStream());
				try {
					Streams.transfer(channel, hashingOutputStream);
					// finish() comes before getHashString() so that the digest covers every byte
					// transferred.
					hashingOutputStream.finish();
					return Result.ok(hashingOutputStream.getHashString());
				} finally {
					// Closing in finally releases the hashing stream even when the transfer throws
					// an IOException.
					hashingOutputStream.close();
				}
			});
		});
	}

	/**
	 * Opens a transaction with the default isolation level and hashes inside it through the
	 * transaction overload.
	 */
	public static Result<String, DSErr> getHash(DataSource source, Path path, HashCalculator.HashAlgorithm algorithm) {
		return executeTransaction(source, DataSource.IsolationLevel.Default, transaction -> {
			return getHash(transaction, path, algorithm);
		});
	}

	/**
	 * Same as the path variant, but reads through the DSIdRead abstraction, so it fails when the
	 * transaction offers no id-based reads.
	 */
	public static Result<String, DSErr> getHash(DataSourceTransaction transaction, Id id, HashCalculator.HashAlgorithm algorithm) {
		return transaction.getAbstraction(DSIdRead.class).flatMap(read -> {
			return read.read(id, channel -> {
				Streams.HashingOutputStream hashingOutputStream = Streams.createHashingOutputStream(algorithm, new Streams.NullOutputStream());
				try {
					Streams.transfer(channel, hashingOutputStream);
					hashingOutputStream.finish();
					return Result.ok(hashingOutputStream.getHashString());
				} finally {
					hashingOutputStream.close();
				}
			});
		});
	}

	public static Result<String, DSErr> getHash(DataSource source, Id id, HashCalculator.HashAlgorithm algorithm) {
		return executeTransaction(source, DataSource.IsolationLevel.Default, transaction -> {
			return getHash(transaction, id, algorithm);
		});
	}

	/**
	 * The list is copied so that later changes to the caller's list do not alter what the data
	 * source returns. Every execute call reuses one MyTx and ignores the isolation level, so there
	 * is no commit or rollback; the only abstraction offered is DSQuery.
	 */
	public static StaticDataSource asDataSource(String dataSourceId, List<DTO> contents) {
		final List<DTO> defensiveCopy = new ArrayList<>(contents);
		return new StaticDataSource() {
			private final MyTx mTx = new MyTx();

			@Override
			public <T> Result<T, DSErr> getAbstraction(Class<T> abstractionType) {
				return mTx.getAbstraction(abstractionType);
			}

			@Override
			public String getId() {
				return dataSourceId;
			}

			@Override
			public <T> Result<T, DSErr> execute(DataSource.IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> code) {
				return code.apply(mTx);
			}

			class MyTx implements DataSourceTransaction {
				/**
				 * Declares filter-by-id queries as the single guaranteed query kind; callers
				 * checking capabilities see nothing else.
				 */
				private final Result<Capabilities, DSErr> mCapabilities = Result.ok(Capabilities.CapabilitiesBuilder.declare().addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class))).create());
				private final DSQuery mDSQuery = new DSQuery() {
					@Override
					public Result<Capabilities, DSErr> getCapabilities() {
						return mCapabilities;
					}

					@Override
					public <T> Result<T, DSErr> withEntries(DSQuery.Query query, Function<Result<T, DSErr>, Iterator<DTO>> code) {
						// Filtering runs before the grouping check. A query with any grouping
						// field is still rejected with invalidQuery, because grouping is not
						// supported.
						List<DTO> filtered = applyFilter(defensiveCopy, query.getFilter());
						if (query.getGrouping().getGroupingFields().size() > 0) {
							return Result.err(DSErr.invalidQuery(query));
						}
						// Sorting is done in place on the new list from applyFilter, so the copied
						// contents keep their original order.
						applySorting(filtered, query.getSorting());

						return code.apply(iteratorFrom(filtered));
					}
				};

				@Override
				public <T> Result<T, DSErr> getAbstraction(Class<T> abstractionType) {
					// Any abstraction other than DSQuery, such as path or id reads, yields
					// invalidAbstraction.
					if (abstractionType == DSQuery.class) {
						return Result.ok((T) mDSQuery);
					} else {
						return Result.err(DSErr.invalidAbstraction(abstractionType));
					}
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static void applySorting(List<DTO> filtered, DSQuery.Sorting sorting) {
		// Sort directives are tried in order, and the first one that yields a non-zero result
		// decides.
		Collections.sort(filtered, (l, r) -> {
			for (DSQuery.SortingDirective directive : sorting.getSortings()) {
				final Object leftProp;
				final Object rightProp;
				// Descending swaps which entry feeds leftProp and rightProp, so the comparison
				// result comes out reversed.
				switch (directive.getDirection()) {
					case Ascending:
						leftProp = l.get(directive.getType(), null);
						rightProp = r.get(directive.getType(), null);
						break;
					case Descending:
						rightProp = l.get(directive.getType(), null);
						leftProp = r.get(directive.getType(), null);
						break;
					default:
						throw new Panic();
				}

				// Missing values rank below present ones in ascending order. For example, with
				// left=null and right=5 the result is -1, so the entry without the field sorts
				// first. Descending swaps the operands, so such entries sort last. When both
				// values are missing, the comparator returns 0 at once and later directives are
				// not consulted.
				if (leftProp == null && rightProp == null) {
					return 0;
				} else if (leftProp != null && rightProp == null) {
					return 1;
				} else if (leftProp == null) {
					return -1;
				}

				// Values that are not both Comparable are passed over, and the next directive is
				// tried.
				if (leftProp instanceof Comparable && rightProp instanceof Comparable) {
					int c = ((Comparable<Object>) leftProp).compareTo(rightProp);
					if (c != 0) return c;
				}
			}

			return 0;
		});
	}

	/**
	 * Keeps each entry that passes the directive chain. Each directive's connector decides how the
	 * next directive combines with it. With an empty directive list the inner loop never runs, and
	 * every entry is kept.
	 */
	private static List<DTO> applyFilter(List<DTO> unfiltered, DSQuery.Filter filter) {
		List<DTO> result = new ArrayList<>();

		int numDirectives = filter.getDirectives().size();

		// Per directive: the current value if the directive matched it, otherwise null
		DTO[] matchMask = new DTO[numDirectives];

		outer:
		for (DTO value : unfiltered) {
			Arrays.fill(matchMask, null);
			// Holds the connector of the previous directive; it stays null only while the first
			// directive is being processed.
			DSQuery.FilterConnector lastConnector = null;
			for (int i = 0; i < filter.getDirectives().size(); i++) {
				DSQuery.FilterDirective<?> directive = filter.getDirectives().get(i);

				// The raw Class cast lets the wildcard-typed directive look up its property. An
				// entry without that property never matches the directive, whatever the
				// comparator, even IsNot.
				Object propValue = value.get((Class) directive.getType(), null);
				if (propValue != null) {
					switch (directive.getComparator()) {
						case Is:
							if (propValue.equals(directive.getValue())) {
								matchMask[i] = value;
							}
							break;
						case IsNot:
							if (!propValue.equals(directive.getValue())) {
								matchMask[i] = value;
							}
							break;
						case IsLargerThan:
							// Ordering comparators only match Comparable values. A value of a
							// non-comparable type leaves the directive unmatched rather than
							// failing.
							if (propValue instanceof Comparable) {
								if (((Comparable) propValue).compareTo(directive.getValue()) > 0) {
									matchMask[i] = value;
								}
							}
							break;
						case IsSmallerThan:
							if (propValue instanceof Comparable) {
								if (((Comparable) propValue).compareTo(directive.getValue()) < 0) {
									matchMask[i] = value;
								}
							}
							break;
						default:
							throw new Panic("not implemented");
					}
				}

				// If this isn't the first directive to process
				if (lastConnector != null) {
					// And drops the entry when the current directive fails. AndNot drops it when
					// the current directive matches. Or drops nothing at this point.
					switch (lastConnector) {
						case And:
							// But this directive doesn't match...
							if (matchMask[i] == null) {
								continue outer;
							}
							break;
						case AndNot:
							// or this directive does match
							if (matchMask[i] != null) {
								continue outer;
							}
							break;
						case Or:
							break;
						default:
							throw new Panic("logic failure");
					}

					// or neither of the directives match
					if (matchMask[i] == null && matchMask[i - 1] == null) {
						continue outer;
					}
				} else if (matchMask[i] == null && numDirectives <= i + 1) {
					// A non-matching directive without a predecessor that is also the last one excludes the value.
					continue outer;
				}

				// The connector belongs to the directive just processed and is applied when the
				// next one is checked, so the last directive's connector is never used.
				lastConnector = directive.getConnector();
			}

			// Reached only when no directive rule skipped the entry through continue outer.
			result.add(value);
		}

		return result;
	}

	/**
	 * Returns path-based access for the data source, built by DSStatic12Access.
	 */
	public static AccessPath access(DataSource dataSource) {
		return DSStatic12Access.access(dataSource);
	}

	public static AccessId accessById(DataSource dataSource) {
		return DSStatic12Access.accessById(dataSource);
	}

	/**
	 * The copyBlob overloads forward to DSStatic08Copy and return the Long it produces. The first
	 * opens work on whole data sources; the others use transactions that are already open.
	 */
	public static Result<Long, DSErr> copyBlob(DataSource sourceSet, Path sourcePath, DataSource destinationSet, Path destinationPath) {
		return DSStatic08Copy.copyBlob(sourceSet, sourcePath, destinationSet, destinationPath);
	}

	public static Result<Long, DSErr> copyBlob(DataSourceTransaction sourceTransaction, Id sourceId, DataSourceTransaction destinationSet, Path destinationPath) {
		return DSStatic08Copy.copyBlob(sourceTransaction, sourceId, destinationSet, destinationPath);
	}

	public static Result<Long, DSErr> copyBlob(DataSourceTransaction sourceTransaction, Path sourcePath, DataSourceTransaction destinationSet, Path destinationPath) {
		return DSStatic08Copy.copyBlob(sourceTransaction, sourcePath, destinationSet, destinationPath);
	}

	/**
	 * Directory copies also pass a Progress that receives Float values.
	 */
	public static Result<Long, DSErr> copyDirectory(DataSource sourceSet, Path sourcePath, DataSource destinationSet, Path destinationPath, Progress<Float> progress) {
		return DSStatic08Copy.copyDirectory(sourceSet, sourcePath, destinationSet, destinationPath, progress);
	}

	public static Result<Long, DSErr> copyDirectory(DataSourceTransaction source, Path directory, DataSourceTransaction destination, Path destDirectory, Progress<Float> progress) {
		return DSStatic08Copy.copyDirectory(source, directory, destination, destDirectory, progress);
	}

	/**
	 * The delete overloads accept a handle, a local handle, a data source or a transaction,
	 * addressed by id or path. All forward to DSStatic03Delete.
	 */
	public static Result<None, DSErr> delete(DSHandle handle, Id id) {
		return DSStatic03Delete.delete(handle, id);
	}

	public static Result<None, DSErr> delete(DSHandleLocal localHandle, Path path) {
		return DSStatic03Delete.delete(localHandle, path);
	}

	public static Result<None, DSErr> delete(DataSource dataSource, Id id) {
		return DSStatic03Delete.delete(dataSource, id);
	}

	public static Result<None, DSErr> delete(DataSource dataSource, Path path) {
		return DSStatic03Delete.delete(dataSource, path);
	}

	public static Result<None, DSErr> delete(DataSourceTransaction transaction, Id id) {
		return DSStatic03Delete.delete(transaction, id);
	}

	public static Result<None, DSErr> delete(DataSourceTransaction transaction, Path path) {
		return DSStatic03Delete.delete(transaction, path);
	}

	/**
	 * Every method in this class that starts from a DataSource opens its transaction through here.
	 * The call and its result are handled by DSStatic13Backoff.
	 */
	public static <T> Result<T, DSErr> executeTransaction(DataSource dataSource, DataSource.IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> code) {
		return DSStatic13Backoff.executeTransaction(dataSource, isolationLevel, code);
	}

	/**
	 * The exists overloads forward to DSStatic09Get and report the answer as a Boolean inside the
	 * Result.
	 */
	public static Result<Boolean, DSErr> exists(DSHandleLocal localHandle, Path path) {
		return DSStatic09Get.exists(localHandle, path);
	}

	public static Result<Boolean, DSErr> exists(DataSource dataSource, Path path) {
		return DSStatic09Get.exists(dataSource, path);
	}

	public static Result<Boolean, DSErr> exists(DataSourceTransaction transaction, Path path) {
		return DSStatic09Get.exists(transaction, path);
	}

	/**
	 * The get overloads return one entry as a DTO, looked up by id or path through DSStatic09Get;
	 * getParent builds on the pool form.
	 */
	public static Result<DTO, DSErr> get(DSHandle handle, Id id) {
		return DSStatic09Get.get(handle, id);
	}

	public static Result<DTO, DSErr> get(DSHandleLocal localHandle, Path path) {
		return DSStatic09Get.get(localHandle, path);
	}

	public static Result<DTO, DSErr> get(DataSource dataSource, Id id) {
		return DSStatic09Get.get(dataSource, id);
	}

	public static Result<DTO, DSErr> get(DataSource dataSource, Path path) {
		return DSStatic09Get.get(dataSource, path);
	}

	public static Result<DTO, DSErr> get(DataSourcePool dataSourceSet, Id id) {
		return DSStatic09Get.get(dataSourceSet, id);
	}

	public static Result<DTO, DSErr> get(DataSourceTransaction transaction, Id id) {
		return DSStatic09Get.get(transaction, id);
	}

	public static Result<DTO, DSErr> get(DataSourceTransaction transaction, Path path) {
		return DSStatic09Get.get(transaction, path);
	}

	/**
	 * The list overloads return a list of DTOs from DSStatic04List. One form takes a query instead
	 * of an id or path.
	 */
	public static Result<List<DTO>, DSErr> list(DSHandle handle, Id id) {
		return DSStatic04List.list(handle, id);
	}

	public static Result<List<DTO>, DSErr> list(DSHandleLocal localHandle, Path path) {
		return DSStatic04List.list(localHandle, path);
	}

	public static Result<List<DTO>, DSErr> list(DataSource dataSource, Id id) {
		return DSStatic04List.list(dataSource, id);
	}

	public static Result<List<DTO>, DSErr> list(DataSource dataSource, Path path) {
		return DSStatic04List.list(dataSource, path);
	}

	public static Result<List<DTO>, DSErr> list(DataSource dataSource, DSQuery.Query query) {
		return DSStatic04List.list(dataSource, query);
	}

	public static Result<List<DTO>, DSErr> list(DataSourcePool dataSourceSet, Id id) {
		return DSStatic04List.list(dataSourceSet, id);
	}

	public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, Id id) {
		return DSStatic04List.list(transaction, id);
	}

	public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, Path path) {
		return DSStatic04List.list(transaction, path);
	}

	/**
	 * Unlike list, the results go into the output list supplied by the caller, and the returned
	 * Result carries only success or error.
	 */
	public static Result<None, DSErr> listRecursive(DataSourceTransaction transaction, Path start, List<DTO> output) {
		return DSStatic04List.listRecursive(transaction, start, output);
	}

	/**
	 * Forwards to DSStatic04List with the candidates and a BlobSearchConfig, returning a map from
	 * DTO to a list of DTOs.
	 */
	public static Result<Map<DTO, List<DTO>>, DSErr> locateBlobGeneric(DataSource dataSourceSet, Id sourceBlob, List<DTO> possibleGroundingCandidates, DSStatic00PublicDeclarations.BlobSearchConfig config) {
		return DSStatic04List.locateBlobGeneric(dataSourceSet, sourceBlob, possibleGroundingCandidates, config);
	}

	/**
	 * Forwards directory creation for the path to DSStatic05Mkdirs.
	 */
	public static Result<None, DSErr> mkdirs(DataSource dataSource, Path directory) {
		return DSStatic05Mkdirs.mkdirs(dataSource, directory);
	}

	/**
	 * Unlike the Result-returning methods, this one reports failure by throwing IOException.
	 */
	public static File provideLocalFile(DataSourcePool dataSourceSet, Id sourceId) throws IOException {
		return DSStatic08Copy.provideLocalFile(dataSourceSet, sourceId);
	}

	/**
	 * These query overloads collect the matching entries into a list.
	 */
	public static Result<List<DTO>, DSErr> query(DSHandle handle, DSQuery.Query query) {
		return DSStatic01Query.query(handle, query);
	}

	public static Result<List<DTO>, DSErr> query(DataSource dataSource, DSQuery.Query query) {
		return DSStatic01Query.query(dataSource, query);
	}

	/**
	 * The callback form hands the callback an iterator of entries and returns whatever Result the
	 * callback builds.
	 */
	public static <T> Result<T, DSErr> query(DataSource dataSource, DSQuery.Query query, Function<Result<T, DSErr>, Iterator<DTO>> code) {
		return DSStatic01Query.query(dataSource, query, code);
	}

	/**
	 * The read overloads give the callback an InputStream; the callback may throw IOException, and
	 * it builds the Result that read returns.
	 */
	public static <T> Result<T, DSErr> read(DSHandle handle, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> code) {
		return DSStatic06Read.read(handle, id, code);
	}

	public static <T> Result<T, DSErr> read(DSHandle handle, Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> code) {
		return DSStatic06Read.read(handle, path, code);
	}

	public static <T> Result<T, DSErr> read(DataSource dataSource, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> code) {
		return DSStatic06Read.read(dataSource, id, code);
	}

	public static <T> Result<T, DSErr> read(DataSource dataSource, Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> code) {
		return DSStatic06Read.read(dataSource, path, code);
	}

	public static <T> Result<T, DSErr> read(DataSourcePool dataSourceSet, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> code) {
		return DSStatic06Read.read(dataSourceSet, id, code);
	}

	public static <T> Result<T, DSErr> read(DataSourceTransaction transaction, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> code) {
		return DSStatic06Read.read(transaction, id, code);
	}

	public static <T> Result<T, DSErr> read(DataSourceTransaction transaction, Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> code) {
		return DSStatic06Read.read(transaction, path, code);
	}

	/**
	 * Whole-content byte reads, forwarded to DSStatic10Bytes.
	 */
	public static Result<byte[], DSErr> readBytes(DSHandleLocal localHandle, Path path) {
		return DSStatic10Bytes.readBytes(localHandle, path);
	}

	public static Result<byte[], DSErr> readBytes(DataSource dataSource, Path path) {
		return DSStatic10Bytes.readBytes(dataSource, path);
	}

	/**
	 * The charset is given by name and passed on unchanged to DSStatic11Text.
	 */
	public static Result<String, DSErr> readText(DataSourceTransaction transaction, Id id, String charset) {
		return DSStatic11Text.readText(transaction, id, charset);
	}

	public static Result<String, DSErr> readText(DataSourceTransaction transaction, Path path, String charset) {
		return DSStatic11Text.readText(transaction, path, charset);
	}

	/**
	 * UTF-8 forms of the text read, forwarded to DSStatic11Text.
	 */
	public static Result<String, DSErr> readUTF8(DataSource dataSource, Path path) {
		return DSStatic11Text.readUTF8(dataSource, path);
	}

	public static Result<String, DSErr> readUTF8(DataSourceTransaction transaction, Path path) {
		return DSStatic11Text.readUTF8(transaction, path);
	}

	/**
	 * The write overloads give the callback an OutputStream, mirroring the read overloads.
	 */
	public static <T> Result<T, DSErr> write(DSHandle handle, Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> code) {
		return DSStatic07Write.write(handle, id, code);
	}

	public static <T> Result<T, DSErr> write(DSHandle handle, Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> code) {
		return DSStatic07Write.write(handle, path, code);
	}

	public static <T> Result<T, DSErr> write(DataSource dataSource, Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> code) {
		return DSStatic07Write.write(dataSource, id, code);
	}

	/**
	 * Takes the data from an InputStream instead of a callback, and returns the Long result of
	 * DSStatic07Write.
	 */
	public static Result<Long, DSErr> write(DataSource dataSource, Path path, InputStream source) {
		return DSStatic07Write.write(dataSource, path, source);
	}

	public static <T> Result<T, DSErr> write(DataSource dataSource, Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> code) {
		return DSStatic07Write.write(dataSource, path, code);
	}

	public static <T> Result<T, DSErr> write(DataSourceTransaction transaction, Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> code) {
		return DSStatic07Write.write(transaction, id, code);
	}

	public static <T> Result<T, DSErr> write(DataSourceTransaction transaction, Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> code) {
		return DSStatic07Write.write(transaction, path, code);
	}

	/**
	 * Whole-content byte writes, forwarded to DSStatic10Bytes.
	 */
	public static Result<None, DSErr> writeBytes(DSHandleLocal localHandle, Path path, byte[] contents) {
		return DSStatic10Bytes.writeBytes(localHandle, path, contents);
	}

	public static Result<None, DSErr> writeBytes(DataSource dataSource, Id id, byte[] contents) {
		return DSStatic10Bytes.writeBytes(dataSource, id, contents);
	}

	public static Result<None, DSErr> writeBytes(DataSourceTransaction transaction, Path path, byte[] data) {
		return DSStatic10Bytes.writeBytes(transaction, path, data);
	}

	/**
	 * Writes text with the charset named by the caller, through DSStatic11Text.
	 */
	public static Result<None, DSErr> writeText(DataSourceTransaction transaction, Id id, String text, String charset) {
		return DSStatic11Text.writeText(transaction, id, text, charset);
	}

	public static Result<None, DSErr> writeText(DataSourceTransaction transaction, Path path, String text, String charset) {
		return DSStatic11Text.writeText(transaction, path, text, charset);
	}

	/**
	 * UTF-8 form of the text write, forwarded to DSStatic11Text.
	 */
	public static Result<None, DSErr> writeUTF8(DataSource dataSource, Path path, String text) {
		return DSStatic11Text.writeUTF8(dataSource, path, text);
	}

	public static Result<None, DSErr> writeUTF8(DataSourceTransaction transaction, Path path, String text) {
		return DSStatic11Text.writeUTF8(transaction, path, text);
	}
}
