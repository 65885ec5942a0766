/*
 * Lists the entries of a folder in a data source by Id, by Path or by query. It also searches a
 * folder tree in parallel for regular files that score against a set of reference files.
 * Handle-level overloads dispatch on the concrete handle type and unwrap delegates until they
 * reach a transaction, a data source or a pool. Transaction-level overloads run a children query
 * and drain its cursor into a list. locateBlobGeneric starts recursiveSearch, which shares a
 * job-id list, an abort flag, a result map and an error list with every job it spawns. It then
 * polls the job list until it empties and sorts each match list by score.
 */
package std.datasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import std.Callable;
import std.Lang;
import std.None;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPathChildren;

class DSStatic04List extends DSStatic03Delete {
	/**
	 * Picks the overload by the runtime type of the handle, unwrapping delegate wrappers to their
	 * inner transaction, source or pool; a handle matching no case gets the unsupported-instance
	 * error from DSStatic00PublicDeclarations.
	 */
	public static Result<List<DTO>, DSErr> list(DSHandle dataSource, Id folder) {
		return Lang.match(dataSource, Lang.unmatched(handle -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)), Lang.is(DataSourceTransaction.class, transaction -> DSStatic04List.list(transaction, folder)), Lang.is(DelegateDataSourceTransaction.class, delgTransaction -> DSStatic04List.list(delgTransaction.getDataSourceTransaction(), folder)), Lang.is(DataSource.class, source -> DSStatic04List.list(source, folder)), Lang.is(DelegateDataSource.class, delgSource -> DSStatic04List.list(delgSource.getDataSource(), folder)), Lang.is(DataSourcePool.class, pool -> DSStatic04List.list(pool, folder)), Lang.is(DelegateDataSourcePool.class, delgPool -> DSStatic04List.list(delgPool.getDataSourcePool(), folder)));
	}

	/**
	 * Same dispatch as the Id variant but with no pool cases, so a pool handle reaches the
	 * unmatched branch.
	 */
	public static Result<List<DTO>, DSErr> list(DSHandleLocal dataSource, Path folder) {
		return Lang.match(dataSource, Lang.unmatched(handle -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)), Lang.is(DataSourceTransaction.class, transaction -> DSStatic04List.list(transaction, folder)), Lang.is(DelegateDataSourceTransaction.class, delgTransaction -> DSStatic04List.list(delgTransaction.getDataSourceTransaction(), folder)), Lang.is(DataSource.class, source -> DSStatic04List.list(source, folder)), Lang.is(DelegateDataSource.class, delgSource -> DSStatic04List.list(delgSource.getDataSource(), folder)));
	}

	public static Result<List<DTO>, DSErr> list(DataSource dataSource, Id folder) {
		// Runs the Id children query straight on the data source with every column projected, with
		// no transaction of its own, and the callback turns the cursor into a list.
		return DS.query(dataSource, Queries.getMaster(QueryByFilterIdChildren.class).create(DSQuery.ProjectionBuilder.all(), folder), (cursor) -> {
			List<DTO> list = new ArrayList<DTO>();

			// Reads the cursor one row at a time until move reports zero rows. A failed move or a
			// failed getCurrent returns its error.
			while (true) {
				Result<Long, DSErr> movedRefs = cursor.move(1);
				if (!movedRefs.isOk()) {
					return Result.castErr(movedRefs);
				}

				if (movedRefs.isOk() && movedRefs.get() > 0) {
					Result<DTO, DSErr> dto = cursor.getCurrent();

					if (dto.isOk()) {
						list.add(dto.get());
					}

					else {
						return Result.castErr(dto);
					}
				}

				else {
					break;
				}
			}

			return Result.ok(list);
		});
	}

	public static Result<List<DTO>, DSErr> list(DataSourcePool dataSourcePool, Id folder) {
		// The pool resolves which member data source owns the folder Id; with no owner the result
		// is ResourceNotFound, not an empty list.
		if (!dataSourcePool.getDataSource(folder).isPresent()) {
			return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
		}

		else {
			return DS.list(dataSourcePool.getDataSource(folder).get(), folder);
		}
	}

	public static Result<List<DTO>, DSErr> list(DataSource dataSource, Path folder) {
		// Wraps the Path listing in a transaction at IsolationLevel.None, whereas the Query
		// overload below uses Default.
		return DS.executeTransaction(dataSource, DataSource.IsolationLevel.None, transaction -> DS.list(transaction, folder));
	}

	public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, Path folder) {
		// Same cursor walk as list(DataSource, Id): advance one row at a time, stop when zero rows
		// move, and return the first error from move or getCurrent.
		return DS.query(transaction, Queries.getMaster(QueryByFilterPathChildren.class).create(DSQuery.ProjectionBuilder.all(), folder), (cursor) -> {
			List<DTO> list = new ArrayList<DTO>();

			while (true) {
				Result<Long, DSErr> movedRefs = cursor.move(1);
				if (!movedRefs.isOk()) {
					return Result.castErr(movedRefs);
				}

				if (movedRefs.isOk() && movedRefs.get() > 0) {
					Result<DTO, DSErr> dto = cursor.getCurrent();

					if (dto.isOk()) {
						list.add(dto.get());
					}

					else {
						return Result.castErr(dto);
					}
				}

				else {
					break;
				}
			}

			return Result.ok(list);
		});
	}

	public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, Id folder) {
		// Builds the Id children query and hands it to list(transaction, query), so this returns
		// exactly what that generic drain produces.
		return DS.list(transaction, Queries.getMaster(QueryByFilterIdChildren.class).create(DSQuery.ProjectionBuilder.all(), folder));
	}

	public static Result<List<DTO>, DSErr> list(DataSource dataSource, DSQuery.Query query) {
		return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> DS.list(transaction, query));
	}

	/**
	 * Drains any query's cursor into a list in cursor order; an empty result set gives an empty
	 * list, not an error.
	 */
	public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, DSQuery.Query query) {
		return DS.query(transaction, query, (cursor) -> {
			List<DTO> list = new ArrayList<DTO>();

			while (true) {
				Result<Long, DSErr> movedRefs = cursor.move(1);
				if (!movedRefs.isOk()) {
					return Result.castErr(movedRefs);
				}

				if (movedRefs.isOk() && movedRefs.get() > 0) {
					Result<DTO, DSErr> dto = cursor.getCurrent();

					if (dto.isOk()) {
						list.add(dto.get());
					}

					else {
						return Result.err(dto);
					}
				}

				else {
					break;
				}
			}

			return Result.ok(list);
		});
	}

	/**
	 * Appends every entry under folder to the caller-owned buffer, depth first: a directory's
	 * contents go in before the directory itself, so listing a with a/b/c.txt adds c.txt and then
	 * b. One buffer is shared by all levels of the recursion.
	 */
	public static Result<None, DSErr> listRecursive(DataSourceTransaction transaction, Path folder, List<DTO> buffer) {
		return DS.query(transaction, Queries.getMaster(QueryByFilterPathChildren.class).create(DSQuery.ProjectionBuilder.all(), folder), (cursor) -> {
			while (true) {
				Result<Long, DSErr> movedRefs = cursor.move(1);
				if (!movedRefs.isOk()) {
					return Result.castErr(movedRefs);
				}

				if (movedRefs.isOk() && movedRefs.get() > 0) {
					Result<DTO, DSErr> dto = cursor.getCurrent();

					if (dto.isOk()) {
						// Recursion happens inside the cursor callback, so child queries run on
						// the same transaction while the parent cursor is still open.
						if (dto.get().getAbstraction(DTEntryType.class).get().getValue() == DTEntryType.EntryType.Directory) {
							DS.listRecursive(transaction, dto.get().getAbstraction(DTPath.class).get().getValue(), buffer);
						}

						buffer.add(dto.get());
					}

					else {
						return Result.castErr(dto);
					}
				}

				else {
					break;
				}
			}

			return Result.none();
		});
	}

	/**
	 * Searches one folder and recurses into subdirectories, either as a task on threadPool or
	 * inline. Each call takes a fresh job id and registers it only when it submits a task. The
	 * task removes the id in its finally block. Child ids are registered before the parent's
	 * finally runs, so threads empties only after every submitted job has finished, which
	 * locateBlobGeneric waits for.
	 */
	protected static void recursiveSearch(DSStatic00PublicDeclarations.BlobSearchConfig config, Executor threadPool, AtomicInteger threadCount, List<Integer> threads, DataSource dataSource, Id folder, List<DTO> files, AtomicBoolean abort, Map<DTO, List<DTO>> result, List<DSErr> exceptions) {
		int jobId = threadCount.incrementAndGet();
		final boolean threadingAllowed;

		synchronized (threads) {
			// Check and add share one lock so two jobs cannot both take the last free slot; e.g.
			// with MAX_JOBS_IN_QUEUE 4 and four ids registered, the next call runs inline.
			threadingAllowed = (threads.size() < config.MAX_JOBS_IN_QUEUE);

			if (threadingAllowed) {
				threads.add(jobId);
			}

		}
		Callable<Result<None, DSErr>> r = () -> {
			try {
				// abort is checked before listing and before each candidate, so once the search is
				// marked done, pending jobs return without further queries.
				if (abort.get()) {
					return Result.none();
				}

				Result<List<DTO>, DSErr> dirs = DS.list(dataSource, folder);

				// A listing error is recorded in the shared exceptions list and ends only this
				// folder's job; other folders keep being searched.
				if (dirs.hasErr()) {
					synchronized (exceptions) {
						exceptions.add(dirs.getErr());
						return Result.none();
					}
				}

				for (DTO candidate : dirs.get()) {
					if (abort.get()) {
						return Result.none();
					}

					// Directories recurse, possibly as a new task; regular files are scored
					// against every reference file; other entry types are skipped.
					if (candidate.get(DTEntryType.class).get().equals(DTEntryType.EntryType.Directory)) {
						DS.recursiveSearch(config, threadPool, threadCount, threads, dataSource, candidate.get(DTId.class).get(), files, abort, result, exceptions);
						continue;
					}

					else if (candidate.get(DTEntryType.class).get().equals(DTEntryType.EntryType.Regular)) {
						for (DTO file : files) {
							// A positive score counts as a match, and the continue only moves to
							// the next reference file, so one candidate can be added to several
							// lists.
							if (config.scoreFunction.apply(file, candidate) > 0) {
								synchronized (result) {
									List<DTO> list = result.get(file);

									if (list == null) {
										list = new ArrayList<DTO>(1);
									}

									list.add(candidate);
									result.put(file, list);

									// Abort is set only when every reference file has a list and
									// each list holds at least MAX_RESULTS entries; e.g. with 2
									// files and MAX_RESULTS 3, sizes 3 and 5 stop the search, 3
									// and 2 do not.
									if (result.size() == files.size()) {
										boolean maxReached = true;

										for (List<DTO> l : result.values()) {
											if (l.size() < config.MAX_RESULTS) {
												maxReached = false;
												break;
											}
										}

										if (maxReached) {
											abort.set(true);
										}
									}

									continue;
								}
							}
						}
					}
				}
			}

			finally {
				synchronized (threads) {
					threads.remove(Integer.valueOf(jobId));
				}
			}

			return Result.none();
		};

		if (threadingAllowed) {
			// The task's return value is not kept, so its outcome is seen only through the shared
			// collections.
			Task.create(threadPool, (Callable) r);
		}

		// job queue is full, run in the calling thread
		else {
			r.call();
		}
	}

	/**
	 * Blocks until the search ends, polling every 200 ms until no job id is registered. An
	 * interrupt sets abort and returns the interruption as an error. Otherwise it returns, for
	 * each reference file, its matches sorted by descending score.
	 */
	public static Result<Map<DTO, List<DTO>>, DSErr> locateBlobGeneric(DataSource dataSource, Id folder, List<DTO> files, final DSStatic00PublicDeclarations.BlobSearchConfig config) {
		final List<Integer> threads = new ArrayList<Integer>(128);
		// Keys are ordered and matched by DTId, so DTOs with equal ids share one entry; access
		// from jobs goes through synchronized (result).
		final Map<DTO, List<DTO>> result = new TreeMap<DTO, List<DTO>>(new Comparator<DTO>() {
			public int compare(DTO o1, DTO o2) {
				return o1.get(DTId.class).get().compareTo(o2.get(DTId.class).get());
			}
		});
		final List<DSErr> exceptions = new ArrayList<DSErr>();
		AtomicBoolean abort = new AtomicBoolean(false);

		// If the top-level job is submitted, this call returns at once, which is why the loop
		// below polls threads.
		DS.recursiveSearch(config, Exec.inLimitedBackground(), new AtomicInteger(0), threads, dataSource, folder, files, abort, result, exceptions);

		while (true) {
			synchronized (threads) {
				if (threads.isEmpty()) {
					break;
				}
			}

			try {
				Thread.sleep(200);
			}

			catch (InterruptedException e) {
				abort.set(true);
				return Result.err(DSErr.auto(e));
			}
		}

		for (Map.Entry<DTO, List<DTO>> entry : result.entrySet()) {
			// Pairs each match with its score, so the comparator does not call scoreFunction again
			// for each comparison.
			class DtoDom { DTO dto; int dom; DtoDom(DTO dto, int dom) { this.dto = dto; this.dom = dom; } }

			ArrayList<DtoDom> sortMe = new ArrayList<DtoDom>(entry.getValue().size());

			for (DTO dto : entry.getValue()) {
				sortMe.add(new DtoDom(dto, config.scoreFunction.apply(entry.getKey(), dto)));
			}

			// Higher score first; e.g. scores 5, 9, 2 come out as 9, 5, 2. Collections.sort is
			// stable, so equal scores keep their insertion order.
			Collections.sort(sortMe, new Comparator<DtoDom>() {
				public int compare(DtoDom o1, DtoDom o2) {
					return o2.dom - o1.dom;
				}
			});
			// The list is refilled in place, so the map keeps the same list object.
			entry.getValue().clear();

			for (DtoDom domMatch : sortMe) {
				entry.getValue().add(domMatch.dto);
			}
		}

		// Gives every reference file a key, with an empty list when it had no match, so a lookup
		// for any input file returns a list.
		for (DTO dto : files) {
			if (result.get(dto) == null) {
				result.put(dto, new ArrayList<DTO>());
			}
		}

		return Result.ok(result);
	}
}
