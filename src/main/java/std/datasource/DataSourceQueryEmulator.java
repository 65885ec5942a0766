/*
 * Runs a query that a data source cannot execute directly by choosing an emulation whose simpler
 * children-of-parent query the source guarantees, fetching that full list, and then filtering and
 * sorting it in memory to match the original query. The constructor picks the emulation once.
 * queryEntireList builds the fallback query, reads entries inside a transaction from a cached
 * iterator or a fresh query, and passes the collected list through the emulation before returning
 * it. When a cached iterator exists and a QuickUpdateRunnable is given, the cached list comes back
 * at once, and a background task revalidates the iterator and delivers the refreshed, emulated
 * list through redefine. iterFunction walks any iterator, publishes throttled progress and writes
 * fresh iterators back into the cache; destroy stops both walks and the refresh.
 */
package std.datasource;

import io.IOErr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import std.Lang;
import std.Panic;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Progress;
import std.concurrent.Task;
import std.datasource.abstractions.dao.DTCreatedAt;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTEntryType.EntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTMimeType.MimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery.Filter;
import std.datasource.abstractions.ds.DSQuery.FilterDirective;
import std.datasource.abstractions.ds.DSQuery.Query;
import std.datasource.cts.Capabilities;
import std.datasource.cts.Capabilities.Cap;
import std.datasource.cts.QueryMaster;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterIdChildrenEntryType;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeType;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModDsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModDsc;
import std.datasource.implementations.DataSourceCache;

public class DataSourceQueryEmulator {
	/**
	 * The constructor checks these in array order and takes the first entry that can emulate the
	 * query and whose fallback master the data source lists as a guaranteed capability, so the
	 * order decides which emulation wins when several match the same query.
	 */
	private static final AbsEmulatedQuery[] EMULATIONS = new AbsEmulatedQuery[]{
			new EmulatedQuery_QueryByFilterIdChildrenSortLastModAsc(),
			new EmulatedQuery_QueryByFilterIdChildrenSortLastModDsc(),
			new EmulatedQuery_QueryByFilterIdChildrenMimeTypeSortLastModDsc(),
			new EmulatedQuery_QueryByFilterIdChildrenMimeTypeSortLastModAsc(),
			new EmulatedQuery_QueryByFilterIdChildrenMimeType(),
			new EmulatedQuery_QueryByFilterIdChildrenEntryType()
	};

	/**
	 * Receives the refreshed result from the background task started in queryEntireList: either
	 * the walk's error or the list already passed through the emulation.
	 */
	public interface QuickUpdateRunnable {
		void redefine(final Result<List<DTO>, DSErr> entries);
	}

	/**
	 * Decides for each collected entry whether iterFunction publishes a progress event; position
	 * is the zero-based index of the entry just added.
	 */
	public interface ProgressNotifier {
		boolean shouldFireProgress(long position, long entryCount);
	}

	/**
	 * Fires on every call during the first measurement window, then derives a batch size from how
	 * many entries arrived in that window and fires once per batch. Example: with 5 updates per
	 * second and position 10000 when the window closes, batchSize is 10000 / 5000 * 200 = 400, so
	 * later events fire about every 401st entry.
	 */
	public static class TargetRateNotifier implements ProgressNotifier {
		private int updatesPerSec;
		private long lastFiredAt;
		private long batchSize;
		private long startTimeMeasurement;
		/**
		 * Length of the measurement window in milliseconds, shared by all instances.
		 */
		private static long measurementDuration = 5000;

		public TargetRateNotifier(int updatesPerSec) {
			this.updatesPerSec = updatesPerSec;
		}

		@Override
		public boolean shouldFireProgress(long position, long entryCount) {
			// Once a batch size exists, the event is suppressed until position has moved more than
			// batchSize past the last fired position.
			if (batchSize != 0 && lastFiredAt >= position - batchSize)
				return false;

			// While batchSize is zero the clock is checked on every call. If the computed size
			// rounds down to zero (fewer than 25 entries after the window at 5 updates per
			// second), measurement continues and every entry keeps firing.
			if (batchSize == 0) {
				if (startTimeMeasurement == 0)
					startTimeMeasurement = System.currentTimeMillis();

				long t = Math.abs(System.currentTimeMillis() - startTimeMeasurement);
				if (t > measurementDuration) {
					// Uses the fixed window length rather than the measured time t, so the size is
					// entries per 5000 ms times the milliseconds between wanted updates.
					batchSize = (long) ((double) position / measurementDuration * (1000. / updatesPerSec));
				}
			}
			lastFiredAt = position;
			return true;
		}
	}

	/**
	 * Orders two entries by one field, reading fallback where the field is absent; only when those
	 * values are equal does it compare the entry ids, multiplied by direction. Callers that negate
	 * the whole result for a descending sort also reverse this id tie-break.
	 */
	public static <T extends Comparable<T>> int compareDTO(
			Class<? extends Field<T>> type,
			DTO a,
			DTO b,
			T fallback,
			int direction) {
		int r = a.get(type, fallback).compareTo(b.get(type, fallback));
		if (r != 0)
			return r;
		return direction * a.get(DTId.class).get().compareTo(b.get(DTId.class).get());
	}

	/**
	 * One way of emulating a query type. master recognises the original query, getFallbackMaster
	 * names the simpler query that actually runs, createFallbackQuery builds it, and
	 * applyEmulation reshapes the fallback's full result into what the original query would
	 * return.
	 */
	private static abstract class AbsEmulatedQuery<T extends QueryMaster> {
		final T master;

		AbsEmulatedQuery(Class<T> tClass) {
			master = Queries.getMaster(tClass);
		}

		boolean canEmulate(Query query) {
			return master.apply(query).isPresent();
		}

		abstract Query createFallbackQuery(Query query);

		abstract QueryMaster getFallbackMaster();

		abstract List<DTO> applyEmulation(final List<DTO> result);
	}

	/**
	 * Emulates a children-by-mime-type query by listing all children of the parent and dropping
	 * entries whose mime type the filter does not support or whose parent differs.
	 */
	private static class EmulatedQuery_QueryByFilterIdChildrenMimeType extends AbsEmulatedQuery<QueryByFilterIdChildrenMimeType> {
		Filter mFilter;

		EmulatedQuery_QueryByFilterIdChildrenMimeType() {
			super(QueryByFilterIdChildrenMimeType.class);
		}

		@Override
		Query createFallbackQuery(Query query) {
			// The filter is kept for applyEmulation, so createFallbackQuery must run before
			// applyEmulation on the same instance. Instances are shared static entries, so
			// callers set the filter and apply the emulation under a lock on the instance.
			mFilter = query.getFilter();
			// The fallback keeps the projection and the parent id taken from the original query
			// and drops the mime-type condition, which applyEmulation enforces afterwards.
			return getFallbackMaster().create(
					query.getProjection(),
					master.apply(query).get().getParentId());
		}

		@Override
		List<DTO> applyEmulation(final List<DTO> result) {
			final List<DTO> dirs = new ArrayList<>();
			final List<DTO> toRemove = new ArrayList<>();
			Id parentId = null;
			MimeType mimeType = null;
			// Filter values come from the directives. If a type appears twice the last directive
			// wins, and a missing mime-type directive leaves mimeType null for MimeType.supports.
			for (FilterDirective directive : mFilter.getDirectives()) {
				if (directive.getType() == DTMimeType.class)
					mimeType = (MimeType) directive.getValue();
				if (directive.getType() == DTParentId.class)
					parentId = (Id) directive.getValue();
			}
			// Without a parent id no entry can be matched, so a new empty list is returned and the
			// input is left unchanged.
			if (parentId == null) return new ArrayList<>();

			for (DTO dto : result) {
				if (dto.get(DTEntryType.class, null) == EntryType.Directory)
					dirs.add(dto);
				// This test never removes entries whose entry type cannot be read.
				if (dto.get(DTEntryType.class).isOk()) {
					MimeType t = getMimeType(dto);
					if (!MimeType.supports(mimeType, t) ||
							!dto.get(DTParentId.class).isOk() ||
							!dto.get(DTParentId.class).get().equals(parentId))
						toRemove.add(dto);
				}
			}

			// Entries that fail the test and all directories are removed here, and directories are
			// then re-added at the front in the order they were found.
			result.removeAll(toRemove);
			result.removeAll(dirs);
			result.addAll(0, dirs);
			return result;
		}

		/**
		 * Uses the stored mime type when present; otherwise it guesses one from the display name
		 * or, if there is none, from the last segment of the id.
		 */
		MimeType getMimeType(DTO dto) {
			Result<MimeType, DSErr> mimeType = dto.get(DTMimeType.class);
			if (mimeType.isOk()) return mimeType.get();
			return MimeType.guess(dto.get(DTDisplayName.class, dto.get(DTId.class).get().getLastSegment()));
		}

		@Override
		QueryByFilterIdChildren getFallbackMaster() {
			return Queries.getMaster(QueryByFilterIdChildren.class);
		}
	}

	/**
	 * Emulates a children-by-entry-type query by keeping only children whose entry type equals the
	 * one in the filter. With no entry-type directive the target is null, which keeps the entries
	 * whose lookup falls back to null.
	 */
	private static class EmulatedQuery_QueryByFilterIdChildrenEntryType extends AbsEmulatedQuery<QueryByFilterIdChildrenEntryType> {
		Filter mFilter;

		EmulatedQuery_QueryByFilterIdChildrenEntryType() {
			super(QueryByFilterIdChildrenEntryType.class);
		}

		@Override
		Query createFallbackQuery(Query query) {
			mFilter = query.getFilter();
			return getFallbackMaster().create(
					query.getProjection(),
					master.apply(query).get().getParentId());
		}

		@Override
		List<DTO> applyEmulation(final List<DTO> result) {
			final List<DTO> entries = new ArrayList<>();
			EntryType type = null;
			for (FilterDirective directive : mFilter.getDirectives()) {
				if (directive.getType() == DTEntryType.class)
					type = (EntryType) directive.getValue();
			}

			for (DTO dto : result) {
				if (dto.get(DTEntryType.class, null) == type)
					entries.add(dto);
			}

			// The same list object is cleared and refilled in its original relative order, so the
			// caller's list holds the filtered content.
			result.clear();
			result.addAll(0, entries);
			return result;
		}

		@Override
		QueryByFilterIdChildren getFallbackMaster() {
			return Queries.getMaster(QueryByFilterIdChildren.class);
		}
	}

	/**
	 * Emulates a mime-type filter with a descending sort. It filters like the mime-type emulation,
	 * sorts files by the first date or name field that every kept entry has, and puts directories,
	 * sorted by last modification, in front.
	 */
	private static class EmulatedQuery_QueryByFilterIdChildrenMimeTypeSortLastModDsc extends AbsEmulatedQuery<QueryByFilterIdChildrenMimeTypeSortLastModDsc> {
		Filter mFilter;

		EmulatedQuery_QueryByFilterIdChildrenMimeTypeSortLastModDsc() {
			super(QueryByFilterIdChildrenMimeTypeSortLastModDsc.class);
		}

		@Override
		Query createFallbackQuery(Query query) {
			mFilter = query.getFilter();
			return getFallbackMaster().create(
					query.getProjection(),
					master.apply(query).get().getParentId());
		}

		@Override
		List<DTO> applyEmulation(final List<DTO> result) {
			// When the first ten entries all report one particular data source id, the normal
			// filter and sort are bypassed and only the extension-and-directory selection of
			// applySynologyCheat runs, in list order.
			if (requiresSynologyCheat(result))
				return applySynologyCheat(result, false);

			final List<DTO> dirs = new ArrayList<>();
			final List<DTO> toRemove = new ArrayList<>();
			Id parentId = null;
			MimeType mimeType = null;
			for (FilterDirective directive : mFilter.getDirectives()) {
				if (directive.getType() == DTMimeType.class)
					mimeType = (MimeType) directive.getValue();
				if (directive.getType() == DTParentId.class)
					parentId = (Id) directive.getValue();
			}
			if (parentId == null) return new ArrayList<>();

			// Each flag starts true and is cleared by the first kept entry that lacks the field,
			// so the sort below uses only a key every remaining file has. They are AtomicBoolean
			// because the sort lambdas can only capture effectively final locals.
			AtomicBoolean takenAt = new AtomicBoolean(true);
			AtomicBoolean createdAt = new AtomicBoolean(true);
			AtomicBoolean displayName = new AtomicBoolean(true);
			AtomicBoolean revision = new AtomicBoolean(true);
			AtomicBoolean lastMod = new AtomicBoolean(true);
			for (DTO dto : result) {
				if (dto.get(DTEntryType.class, null) == EntryType.Directory)
					dirs.add(dto);
				MimeType t = getMimeType(dto);
				boolean matches = MimeType.supports(mimeType, t) && dto.get(DTParentId.class).isOk();
				// For entries whose data source id is local-fs the parent id comparison is
				// skipped; only mime support and a readable parent id count.
				if (!dto.get(DTId.class).get().getDataSourceId().equals("local-fs"))
					matches = matches && dto.get(DTParentId.class).get().equals(parentId);
				// Entries without a readable entry type stay even if they do not match. Kept
				// entries, directories included, feed the field checks.
				if (dto.get(DTEntryType.class).isOk() && !matches)
					toRemove.add(dto);
				else {
					if (takenAt.get() && dto.getAbstraction(DTTakenAt.class).hasErr())
						takenAt.set(false);
					if (createdAt.get() && dto.getAbstraction(DTCreatedAt.class).hasErr())
						createdAt.set(false);
					if (displayName.get() && dto.getAbstraction(DTDisplayName.class).hasErr())
						displayName.set(false);
					if (revision.get() && dto.getAbstraction(DTRevision.class).hasErr())
						revision.set(false);
				}
			}

			result.removeAll(toRemove);
			result.removeAll(dirs);
			// The key priority is taken time, creation time, display name, revision, then last
			// modification. Numeric and revision keys are negated to put larger values first,
			// while display names sort ascending with ids as the tie-break.
			Collections.sort(result, (a, b) -> {
				if (takenAt.get()) return -DataSourceQueryEmulator.compareDTO(DTTakenAt.class, a, b, 0L, 1);
				if (createdAt.get()) return -DataSourceQueryEmulator.compareDTO(DTCreatedAt.class, a, b, 0L, 1);
				if (displayName.get()) return DataSourceQueryEmulator.compareDTO(DTDisplayName.class, a, b, "", 1);
				if (revision.get()) return -DataSourceQueryEmulator.compareDTO(DTRevision.class, a, b, "", 1);
				return -DataSourceQueryEmulator.compareDTO(DTLastMod.class, a, b, 0L, 1);
			});

			// Directories are sorted separately, largest last modification first, and re-inserted
			// ahead of the files.
			Collections.sort(dirs, (a, b) -> {
				if (lastMod.get()) return -DataSourceQueryEmulator.compareDTO(DTLastMod.class, a, b, 0L, 1);
				String ab = a.get(DTDisplayName.class, "");
				String bb = b.get(DTDisplayName.class, "");
				return ab.toLowerCase().compareTo(bb.toLowerCase());
			});

			result.addAll(0, dirs);

			return result;
		}

		MimeType getMimeType(DTO dto) {
			Result<MimeType, DSErr> mimeType = dto.get(DTMimeType.class);
			if (mimeType.isOk()) return mimeType.get();
			return MimeType.guess(dto.get(DTDisplayName.class, dto.get(DTId.class).get().getLastSegment()));
		}

		@Override
		QueryByFilterIdChildren getFallbackMaster() {
			return Queries.getMaster(QueryByFilterIdChildren.class);
		}
	}

	/**
	 * Ascending counterpart of the descending mime-type emulation, with two differences: parent
	 * ids are compared through equalsParentId for every data source, and ties are not broken by
	 * id.
	 */
	private static class EmulatedQuery_QueryByFilterIdChildrenMimeTypeSortLastModAsc extends AbsEmulatedQuery<QueryByFilterIdChildrenMimeTypeSortLastModAsc> {
		Filter mFilter;

		EmulatedQuery_QueryByFilterIdChildrenMimeTypeSortLastModAsc() {
			super(QueryByFilterIdChildrenMimeTypeSortLastModAsc.class);
		}

		@Override
		Query createFallbackQuery(Query query) {
			mFilter = query.getFilter();
			return getFallbackMaster().create(
					query.getProjection(),
					master.apply(query).get().getParentId());
		}

		@Override
		List<DTO> applyEmulation(final List<DTO> result) {
			// Same bypass as the descending emulation, but applySynologyCheat walks the list from
			// the end, so the kept entries come out in reverse order.
			if (requiresSynologyCheat(result))
				return applySynologyCheat(result, true);

			final List<DTO> dirs = new ArrayList<>();
			final List<DTO> toRemove = new ArrayList<>();
			Id parentId = null;
			MimeType mimeType = null;
			for (FilterDirective directive : mFilter.getDirectives()) {
				if (directive.getType() == DTMimeType.class)
					mimeType = (MimeType) directive.getValue();
				if (directive.getType() == DTParentId.class)
					parentId = (Id) directive.getValue();
			}
			if (parentId == null) return new ArrayList<>();

			AtomicBoolean takenAt = new AtomicBoolean(true);
			AtomicBoolean createdAt = new AtomicBoolean(true);
			AtomicBoolean displayName = new AtomicBoolean(true);
			AtomicBoolean revision = new AtomicBoolean(true);
			AtomicBoolean lastMod = new AtomicBoolean(true);
			for (DTO dto : result) {
				if (dto.get(DTEntryType.class, null) == EntryType.Directory)
					dirs.add(dto);
				if (dto.get(DTEntryType.class).isOk() &&
						(!MimeType.supports(mimeType, getMimeType(dto)) ||
								!dto.get(DTParentId.class).isOk() ||
								!parentId.equalsParentId(dto.get(DTParentId.class).get())))
					toRemove.add(dto);
				else {
					if (takenAt.get() && dto.getAbstraction(DTTakenAt.class).hasErr())
						takenAt.set(false);
					if (createdAt.get() && dto.getAbstraction(DTCreatedAt.class).hasErr())
						createdAt.set(false);
					if (displayName.get() && dto.getAbstraction(DTDisplayName.class).hasErr())
						displayName.set(false);
					if (revision.get() && dto.getAbstraction(DTRevision.class).hasErr())
						revision.set(false);
				}
			}

			result.removeAll(toRemove);
			result.removeAll(dirs);
			// Same key priority as the descending version, using Lang.compare on numbers and
			// case-insensitive comparison on display names and revisions. Collections.sort is
			// stable, so entries equal on the chosen key keep their relative order.
			Collections.sort(result, (a, b) -> {
				if (takenAt.get())
					return Lang.compare(
							a.get(DTTakenAt.class, 0L),
							b.get(DTTakenAt.class, 0L));
				if (createdAt.get())
					return Lang.compare(
							a.get(DTCreatedAt.class, 0L),
							b.get(DTCreatedAt.class, 0L));
				if (displayName.get()) {
					String ab = a.get(DTDisplayName.class, "");
					String bb = b.get(DTDisplayName.class, "");
					return ab.toLowerCase().compareTo(bb.toLowerCase());
				}
				if (revision.get()) {
					String ab = a.get(DTRevision.class, "");
					String bb = b.get(DTRevision.class, "");
					return ab.toLowerCase().compareTo(bb.toLowerCase());
				}
				return Lang.compare(
						a.get(DTLastMod.class, 0L),
						b.get(DTLastMod.class, 0L));
			});

			// Directories are ordered by last modification through Lang.compare before they go to
			// the front.
			Collections.sort(dirs, (a, b) -> {
				if (lastMod.get())
					return Lang.compare(
							a.get(DTLastMod.class, 0L),
							b.get(DTLastMod.class, 0L));
				String ab = a.get(DTDisplayName.class, "");
				String bb = b.get(DTDisplayName.class, "");
				return ab.toLowerCase().compareTo(bb.toLowerCase());
			});

			result.addAll(0, dirs);

			return result;
		}

		MimeType getMimeType(DTO dto) {
			Result<MimeType, DSErr> mimeType = dto.get(DTMimeType.class);
			if (mimeType.isOk()) return mimeType.get();
			return MimeType.guess(dto.get(DTDisplayName.class, dto.get(DTId.class).get().getLastSegment()));
		}

		@Override
		QueryByFilterIdChildren getFallbackMaster() {
			return Queries.getMaster(QueryByFilterIdChildren.class);
		}
	}

	/**
	 * Sort-only emulation: it keeps no filter state and removes no entry, and sorts every entry
	 * descending by the first field all entries have.
	 */
	private static class EmulatedQuery_QueryByFilterIdChildrenSortLastModDsc extends AbsEmulatedQuery<QueryByFilterIdChildrenSortLastModDsc> {
		EmulatedQuery_QueryByFilterIdChildrenSortLastModDsc() {
			super(QueryByFilterIdChildrenSortLastModDsc.class);
		}

		@Override
		Query createFallbackQuery(Query query) {
			return getFallbackMaster().create(
					query.getProjection(),
					master.apply(query).get().getParentId());
		}

		@Override
		List<DTO> applyEmulation(final List<DTO> result) {
			AtomicBoolean takenAt = new AtomicBoolean(true);
			AtomicBoolean createdAt = new AtomicBoolean(true);
			AtomicBoolean displayName = new AtomicBoolean(true);
			AtomicBoolean revision = new AtomicBoolean(true);
			// Unlike the mime-type variants, every entry, directories included, takes part in the
			// field checks and the single sort, and directories are not moved to the front.
			for (DTO dto : result) {
				if (takenAt.get() && dto.getAbstraction(DTTakenAt.class).hasErr())
					takenAt.set(false);
				if (createdAt.get() && dto.getAbstraction(DTCreatedAt.class).hasErr())
					createdAt.set(false);
				if (displayName.get() && dto.getAbstraction(DTDisplayName.class).hasErr())
					displayName.set(false);
				if (revision.get() && dto.getAbstraction(DTRevision.class).hasErr())
					revision.set(false);
			}

			Collections.sort(result, (a, b) -> {
				if (takenAt.get()) return -DataSourceQueryEmulator.compareDTO(DTTakenAt.class, a, b, 0L, 1);
				if (createdAt.get()) return -DataSourceQueryEmulator.compareDTO(DTCreatedAt.class, a, b, 0L, 1);
				if (displayName.get()) return DataSourceQueryEmulator.compareDTO(DTDisplayName.class, a, b, "", 1);
				if (revision.get()) return -DataSourceQueryEmulator.compareDTO(DTRevision.class, a, b, "", 1);
				return -DataSourceQueryEmulator.compareDTO(DTLastMod.class, a, b, 0L, 1);
			});

			return result;
		}

		@Override
		QueryByFilterIdChildren getFallbackMaster() {
			return Queries.getMaster(QueryByFilterIdChildren.class);
		}
	}

	/**
	 * Ascending counterpart of the descending sort-only emulation, using Lang.compare and
	 * case-insensitive strings with no id tie-break.
	 */
	private static class EmulatedQuery_QueryByFilterIdChildrenSortLastModAsc extends AbsEmulatedQuery<QueryByFilterIdChildrenSortLastModAsc> {
		EmulatedQuery_QueryByFilterIdChildrenSortLastModAsc() {
			super(QueryByFilterIdChildrenSortLastModAsc.class);
		}

		@Override
		Query createFallbackQuery(Query query) {
			return getFallbackMaster().create(
					query.getProjection(),
					master.apply(query).get().getParentId());
		}

		@Override
		List<DTO> applyEmulation(final List<DTO> result) {
			AtomicBoolean takenAt = new AtomicBoolean(true);
			AtomicBoolean createdAt = new AtomicBoolean(true);
			AtomicBoolean displayName = new AtomicBoolean(true);
			AtomicBoolean revision = new AtomicBoolean(true);
			for (DTO dto : result) {
				if (takenAt.get() && dto.getAbstraction(DTTakenAt.class).hasErr())
					takenAt.set(false);
				if (createdAt.get() && dto.getAbstraction(DTCreatedAt.class).hasErr())
					createdAt.set(false);
				if (displayName.get() && dto.getAbstraction(DTDisplayName.class).hasErr())
					displayName.set(false);
				if (revision.get() && dto.getAbstraction(DTRevision.class).hasErr())
					revision.set(false);
			}

			Collections.sort(result, (a, b) -> {
				if (takenAt.get())
					return Lang.compare(
							a.get(DTTakenAt.class, 0L),
							b.get(DTTakenAt.class, 0L));
				if (createdAt.get())
					return Lang.compare(
							a.get(DTCreatedAt.class, 0L),
							b.get(DTCreatedAt.class, 0L));
				if (displayName.get()) {
					String ab = a.get(DTDisplayName.class, "");
					String bb = b.get(DTDisplayName.class, "");
					return ab.toLowerCase().compareTo(bb.toLowerCase());
				}
				if (revision.get()) {
					String ab = a.get(DTRevision.class, "");
					String bb = b.get(DTRevision.class, "");
					return ab.toLowerCase().compareTo(bb.toLowerCase());
				}
				return Lang.compare(
						a.get(DTLastMod.class, 0L),
						b.get(DTLastMod.class, 0L));
			});

			return result;
		}

		@Override
		QueryByFilterIdChildren getFallbackMaster() {
			return Queries.getMaster(QueryByFilterIdChildren.class);
		}
	}

	/**
	 * Starts as a settable task so the first queryEntireList can call interrupt on it before any
	 * refresh exists; after that it holds the most recent background refresh.
	 */
	private Task mQuickUpdateTask = Task.SettableTask.create();
	private DataSource dataSource;
	private Query query;
	/**
	 * Null when the data source can run the query itself or when no emulation fits;
	 * queryEntireList requires it to be set.
	 */
	private DataSourceQueryEmulator.AbsEmulatedQuery mEmulatedQuery = null;
	private ProgressNotifier notifier;
	/**
	 * Shared with the iteration loop and the refresh task, which check it to stop early.
	 */
	private AtomicBoolean destroyed;

	public DataSourceQueryEmulator(DataSource dataSource, Query query) {
		this.dataSource = dataSource;
		this.query = query;
		// Progress events are throttled toward five per second.
		notifier = new TargetRateNotifier(5);
		destroyed = new AtomicBoolean(false);
		Capabilities caps = DS.getCapabilities(dataSource).get();
		boolean canExecuteQuery = false;
		// An emulation is looked up only if no advertised query capability accepts the query
		// directly.
		for (Cap<? extends QueryMaster> q : caps.getQueries())
			if (q.get().apply(query).isPresent()) {
				canExecuteQuery = true;
				break;
			}
		if (!canExecuteQuery) {
			for (DataSourceQueryEmulator.AbsEmulatedQuery e : DataSourceQueryEmulator.EMULATIONS) {
				if (!e.canEmulate(this.query))
					continue;

				// The fallback master must be listed as a guaranteed capability; contains relies
				// on Cap equality with the freshly built guaranteed cap.
				if (caps.getQueries().contains(Cap.guaranteed(e.getFallbackMaster()))) {
					mEmulatedQuery = e;
					break;
				}
			}
		}
	}

	/**
	 * Running and future iterFunction loops stop before their next move, and a pending refresh
	 * reports Interrupted; the flag is never reset.
	 */
	public void destroy() {
		destroyed.set(true);
	}

	/**
	 * Counts how many of the first ten entries report one specific data source id and returns true
	 * only when all ten do, so lists shorter than ten never qualify.
	 */
	static boolean requiresSynologyCheat(final List<DTO> result) {
		int xor = 0;
		for (int i = 0; i < Math.min(result.size(), 10); i++) {
			if (result.get(i).getDataSourceId().equals("synology"))
				xor++;
		}
		return 10 == xor;
	}

	/**
	 * Keeps directories and entries whose display name passes looksLikeUsualMimeTypeCheat,
	 * ignoring the filter's mime type and parent. With asc it walks backwards, so the output
	 * reverses the input order. A new list is returned and the input is not changed.
	 */
	static List<DTO> applySynologyCheat(final List<DTO> result, boolean asc) {
		int size = result.size();
		DTO dto;
		ArrayList<DTO> cached = new ArrayList<>(size);
		if (asc)
			for (int a = size - 1; a >= 0; a--) {
				dto = result.get(a);
				String o = dto.get(DTDisplayName.class, "");
				EntryType type = dto.get(DTEntryType.class, null);
				if (looksLikeUsualMimeTypeCheat(o) || type == EntryType.Directory) cached.add(dto);
			}
		else
			for (int a = 0; a < size; a++) {
				dto = result.get(a);
				String o = dto.get(DTDisplayName.class, "");
				EntryType type = dto.get(DTEntryType.class, null);
				if (looksLikeUsualMimeTypeCheat(o) || type == EntryType.Directory) cached.add(dto);
			}
		return cached;
	}

	/**
	 * Checks, ignoring case, whether the characters after the last dot begin with jpg, png or gif
	 * (at least three characters needed) or with jpeg or webp (four needed). Example: for x.JPEG
	 * the dot is at 1 and the length 6, so the three-letter tests see J, P, E and fail, then 2 + 3
	 * = 5 is below 6 and the jpeg test succeeds.
	 */
	static boolean looksLikeUsualMimeTypeCheat(String dn) {
		if (dn == null)
			return false;
		int lastDot = dn.lastIndexOf('.');
		if (lastDot < 0)
			return false;
		// With fewer than three characters after the dot, as in a.jp, no extension can match.
		if (lastDot + 3 >= dn.length())
			return false;
		int i = lastDot + 1;
		if ((dn.charAt(i) == 'J' || dn.charAt(i) == 'j') &&
				(dn.charAt(i + 1) == 'P' || dn.charAt(i + 1) == 'p') &&
				(dn.charAt(i + 2) == 'G' || dn.charAt(i + 2) == 'g'))
			return true;

		if ((dn.charAt(i) == 'P' || dn.charAt(i) == 'p') &&
				(dn.charAt(i + 1) == 'N' || dn.charAt(i + 1) == 'n') &&
				(dn.charAt(i + 2) == 'G' || dn.charAt(i + 2) == 'g'))
			return true;

		if ((dn.charAt(i) == 'G' || dn.charAt(i) == 'g') &&
				(dn.charAt(i + 1) == 'I' || dn.charAt(i + 1) == 'i') &&
				(dn.charAt(i + 2) == 'F' || dn.charAt(i + 2) == 'f'))
			return true;

		// Guards the fourth character read by the four-letter checks.
		if (i + 3 >= dn.length())
			return false;

		if ((dn.charAt(i) == 'J' || dn.charAt(i) == 'j') &&
				(dn.charAt(i + 1) == 'P' || dn.charAt(i + 1) == 'p') &&
				(dn.charAt(i + 2) == 'E' || dn.charAt(i + 2) == 'e') &&
				(dn.charAt(i + 3) == 'G' || dn.charAt(i + 3) == 'g'))
			return true;

		if ((dn.charAt(i) == 'W' || dn.charAt(i) == 'w') &&
				(dn.charAt(i + 1) == 'E' || dn.charAt(i + 1) == 'e') &&
				(dn.charAt(i + 2) == 'B' || dn.charAt(i + 2) == 'b') &&
				(dn.charAt(i + 3) == 'P' || dn.charAt(i + 3) == 'p'))
			return true;

		return false;
	}

	public boolean isQueryEmulated() {
		return mEmulatedQuery != null;
	}

	/**
	 * Collects entries from the iterator into a new list. It is synchronized on the emulator, so
	 * the background refresh cannot walk an iterator while queryEntireList holds the lock for the
	 * cached walk.
	 */
	private synchronized Result<List<DTO>, DSErr> iterFunction(
			Iterator<DTO> iterator,
			Progress<AsyncIterator.DataSourceQueryEmulationEvent> progress,
			Query query,
			boolean isCached) {
		// The size hint is required because it sizes the list and the progress fraction; an error
		// here aborts the walk.
		Result<Long, DSErr> count = iterator.getSizeHint();
		if (!count.isOk())
			return Result.err(count.getErr());

		float progressF = -1f;
		List<DTO> result = new ArrayList<>((int) (long) count.get());
		// Starts at -1 so that after the first move of one it equals zero, the index of the entry
		// just added.
		long pos = -1;
		Result<Long, DSErr> mResult;
		Result<DTO, DSErr> dtoRes;
		// The loop also ends on interruption or destroy. The entries read so far are then returned
		// as a successful partial list, and when not cached the iterator is still stored.
		while (
				(progress == null || !progress.isInterrupted()) &&
						!destroyed.get()
				) {
			mResult = iterator.move(1);
			// A failed or zero-length move ends the walk. A NoData error counts as a normal end,
			// and any other error is returned.
			if (!mResult.isOk() || mResult.get() <= 0) {
				if (mResult.hasErr())
					switch (mResult.getErr().getType()) {
						case NoData:
							break;
						default:
							return Result.err(mResult.getErr());
					}
				break;
			} else {
				dtoRes = iterator.getCurrent();
				if (!dtoRes.isOk())
					return Result.err(dtoRes.getErr());
				result.add(dtoRes.get());
				pos += mResult.get();

				if (progress != null) {
					// Collection is scaled to at most 90 percent, leaving the last step to
					// queryEntireList, which publishes 1 after emulation; once pos reaches the
					// hint the value is -1. Example: hint 200 and pos 99 give 99 / 200 * 0.9 =
					// 0.4455.
					progressF = count.get() > pos ? (float) pos / (float) (long) count.get() * 90f / 100f : -1;
					if (notifier.shouldFireProgress(pos, count.get()))
						progress.publishProgress(new AsyncIterator.DataSourceQueryEmulationEvent(progressF, result.size()));
				}
			}
		}

		// Only iterators from a fresh query or a revalidation are written back; a walk over the
		// cached iterator leaves the cache entry as it is.
		if (!isCached)
			DataSourceCache.putIterator(VFS.getCache(), dataSource, query, iterator);
		return Result.ok(result);
	}

	/**
	 * progress is used without a null check, so callers must pass one. mEmulatedQuery must be set,
	 * which isQueryEmulated reports.
	 */
	public Result<List<DTO>, DSErr> queryEntireList(
			final Progress<AsyncIterator.DataSourceQueryEmulationEvent> progress,
			final QuickUpdateRunnable quickUpdateRunnable) {
		if (progress.isInterrupted())
			return interrupted();

		if (mEmulatedQuery == null)
			throw new Panic("nothing to emulate");

		// The fallback query is also the cache key for the iterator lookups and writes below.
		Query query = mEmulatedQuery.createFallbackQuery(this.query);

		Result<List<DTO>, DSErr> transaction = DS.executeTransaction(
				dataSource,
				DataSource.IsolationLevel.Default,
				(context) -> {
					// With a cached iterator and a quick-update receiver, the cached list returns
					// at once and is refreshed in the background. Without a receiver the cached
					// iterator is revalidated synchronously and used if that succeeds. Otherwise
					// the fallback query runs fresh.
					Result<Iterator<DTO>, DSErr> cachedIterator = DataSourceCache.getIterator(VFS.getCache(), dataSource, query);
					if (cachedIterator.isOk()) {
						Result<Iterator<DTO>, DSErr> validatedIterator;
						if (quickUpdateRunnable != null) {
							synchronized (this) {
								// Any refresh still running from an earlier call is interrupted
								// before a new one is scheduled.
								mQuickUpdateTask.interrupt();
								AtomicBoolean finish = new AtomicBoolean();
								Result<List<DTO>, DSErr> cachedData;
								// The caller holds finish while starting the task and walking the
								// cache, so the task blocks at its own synchronized block until
								// finish is true. The loop around wait also covers a wakeup that
								// arrives without the flag set.
								synchronized (finish) {
									try {
										mQuickUpdateTask = Task.create(Exec.inLimitedBackground(), () -> {
											// wait until the cached list has been delivered
											synchronized (finish) {
												while (!finish.get())
													try {
														finish.wait();
													} catch (InterruptedException e) {
														return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
													}
											}
											// Looks the iterator up again by the fallback query.
											// An interrupt, destroy, or a revalidation error
											// traced to an InterruptedException ends the task with
											// Interrupted and no redefine call.
											Result<Iterator<DTO>, DSErr> myIterator = DataSourceCache.getIterator(VFS.getCache(), dataSource, query);
											Result<Iterator<DTO>, DSErr> cIterator = myIterator.get().revalidate();
											if (Thread.currentThread().isInterrupted() || destroyed.get() ||
													cIterator.hasErr() && Lang.traceContains(cIterator.getErr(), InterruptedException.class))
												return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
											// The refresh walks the revalidated iterator (the
											// cache iterator when revalidation fails) without
											// progress and with isCached false, so the walked
											// iterator is stored back into the cache; the caller
											// gets its result only through redefine, already
											// filtered by the emulation.
											Result<List<DTO>, DSErr> data = iterFunction(cIterator.isOk() ? cIterator.get() : myIterator.get(), null, query, false);
											if (data.hasErr())
												quickUpdateRunnable.redefine(data);
											else
												quickUpdateRunnable.redefine(Result.ok(emulate(data.get())));

											return Result.none();
										});
										// The cached walk runs with progress and isCached true, so
										// it does not rewrite the cache. finish is released in
										// finally even if the walk throws, so the task is not left
										// waiting.
										cachedData = iterFunction(cachedIterator.get(), progress, query, true);
									} finally {
										finish.set(true);
										finish.notifyAll();
									}
								}
								return cachedData;
							}
						} else {
							// A failed revalidation falls through to the fresh query below.
							validatedIterator = cachedIterator.get().revalidate();
							if (validatedIterator.isOk()) {
								return iterFunction(validatedIterator.get(), progress, query, false);
							}
						}
					}
					// On the fresh-query path the iterator is walked with isCached false and then
					// stored in the cache.
					return DSStatic01Query.query(
							context,
							query,
							(iterator) -> iterFunction(iterator, progress, query, false));
				});

		// Emulation runs once on the whole collected list, and the final progress event of 1
		// carries the emulated size; errors pass through unchanged.
		if (transaction.isOk()) {
			final List<DTO> r = emulate(transaction.get());
			progress.publishProgress(new AsyncIterator.DataSourceQueryEmulationEvent(1f, r.size()));
			return Result.ok(r);
		}
		return transaction;
	}


	/**
	 * Used for both the main result and the background refresh. Depending on the emulation, the
	 * list passed in is reshaped in place and returned, or a new list is returned.
	 */
	private List<DTO> emulate(final List<DTO> list) {
		synchronized (mEmulatedQuery) {
			mEmulatedQuery.createFallbackQuery(query);
			return mEmulatedQuery.applyEmulation(list);
		}
	}

	/**
	 * Error returned when progress is already interrupted before any work starts, built as an I/O
	 * interrupt on the channel.
	 */
	private Result<List<DTO>, DSErr> interrupted() {
		return Result.err(new DSErr(
				DSErr.DSErrType.ChannelError,
				new DSErr.DSChannelErr(
						DSErr.DSChannelErrType.Io,
						new IOErr(IOErr.IOErrType.Interrupt))));
	}
}
