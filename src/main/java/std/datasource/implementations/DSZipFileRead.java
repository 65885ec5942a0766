/*
 * Exposes a zip file as a read-only data source. The constructor scans every entry once and builds
 * parallel lists of entries, paths and ids, where one index names the same entry in all three,
 * plus one DTO per path with size, time, type and parent links. Parent directories that have no
 * entry of their own are added as synthetic directory DTOs. Queries go to a static data source
 * built over those DTOs, while id and path reads find the index and stream the matching zip entry.
 * The zip stays open until destroy is called.
 */
package std.datasource.implementations;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.ExceptionalFunction;
import std.Function;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.StaticDataSource;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSQuery;

public class DSZipFileRead implements DataSource, Destroyable {
	private final String mId;
	private final File mFile;
	private final ZipFile mZip;
	private final ZipFileTransaction mTransaction;
	/**
	 * Index-aligned with mPaths and mIds; synthetic directories never appear in these three lists.
	 */
	private final ArrayList<ZipEntry> mEntries;
	/**
	 * One DTO per path, including synthetic parent directories; this list backs every query.
	 */
	private final ArrayList<DTO> mDTOs;
	private final ArrayList<Path> mPaths;
	private final ArrayList<Id> mIds;

	private final StaticDataSource mQueryDS;
	private final DSQuery mQueryDelegate;

	public DSZipFileRead(String id, File file) throws IOException {
		mId = id;
		mFile = file;
		mZip = new ZipFile(file); //may throw

		try {
			Enumeration<? extends ZipEntry> zipEntries = mZip.entries();
			mTransaction = new ZipFileTransaction();
			mEntries = new ArrayList<>();
			mDTOs = new ArrayList<>();
			mPaths = new ArrayList<>();
			mIds = new ArrayList<>();
			while (zipEntries.hasMoreElements()) {
				ZipEntry zipEntry = zipEntries.nextElement();
				mEntries.add(zipEntry);

				// A name that fails to parse makes this throw, which the catch below turns into an
				// IOException.
				Path path = Path.parse(zipEntry.getName()).get();
				Id dtoId = path.toId(mId);

				mPaths.add(path);
				mIds.add(dtoId);

				DTEntryType.EntryType entryType;
				// Zip directory entries are the names ending in a slash, e.g. "docs/".
				if (zipEntry.getName().endsWith("/")) {
					entryType = DTEntryType.EntryType.Directory;
				} else {
					entryType = DTEntryType.EntryType.Regular;
				}

				Optional<Path> parent = path.getParent();
				Optional<Id> dtoParent = dtoId.getStructuralParent();
				DTOBuilder dtoBuilder = DTOBuilder.define(mId);

				// ZipEntry.getSize returns -1 when the size is unknown, and that value is stored
				// as is.
				dtoBuilder.put(DTBlobSize.class, new DTBlobSize(zipEntry.getSize()));
				dtoBuilder.put(DTLastMod.class, new DTLastMod(zipEntry.getTime()));

				dtoBuilder.put(DTId.class, new DTId(dtoId));
				dtoBuilder.put(DTPath.class, new DTPath(path));
				dtoBuilder.put(DTEntryType.class, new DTEntryType(entryType));

				if (parent.isPresent()) {
					dtoBuilder.put(DTParentPath.class, new DTParentPath(parent.get()));
				}
				if (dtoParent.isPresent()) {
					dtoBuilder.put(DTParentId.class, new DTParentId(dtoParent.get()));
				}

				DTO dto = dtoBuilder.create();
				// Runs before the add below, so the new DTO's parent is searched among earlier
				// DTOs only.
				ensureParent(dto);

				// Drops an earlier DTO with the same path, such as a synthetic directory made for
				// "a/" before the real "a/" entry arrived, so each path keeps a single DTO and the
				// real entry wins.
				mDTOs.removeIf(p -> path.equals(p.get(DTPath.class, null)));
				mDTOs.add(dto);
			}

			mQueryDS = DS.asDataSource(mId, mDTOs);
			// Any failure here is also caught below, so a half-built source never escapes the
			// constructor.
			mQueryDelegate = mQueryDS.getAbstraction(DSQuery.class).assertOk().get();
		}catch (Exception e){
			try {
				// Closing the zip keeps a failed construction from leaving the file open.
				mZip.close();
			}catch (IOException ign){}

			throw new IOException("failed to parse zip", e);
		}
	}

	/**
	 * Adds a directory DTO for the parent path of dto if none exists yet, then recurses upward.
	 * Example: the first entry "a/b/c.txt" adds "a/b", then "a", and so on, until a parent is
	 * already present or there is no parent path. The synthetic DTO takes its size and time from
	 * the child that triggered it.
	 */
	private void ensureParent(DTO dto) {
		Path path = dto.get(DTParentPath.class, null);
		if (path == null) {
			return;
		}
		if (mDTOs.stream().anyMatch(p -> path.equals(p.get(DTPath.class, null)))) {
			return;
		}

		DTOBuilder dtoBuilder = DTOBuilder.define(mId);

		long fakeSize = dto.get(DTBlobSize.class, null);
		long fakeLastMod = dto.get(DTLastMod.class, null);
		dtoBuilder.put(DTBlobSize.class, new DTBlobSize(fakeSize));
		dtoBuilder.put(DTLastMod.class, new DTLastMod(fakeLastMod));

		dtoBuilder.put(DTId.class, new DTId(path.toId(getId())));
		dtoBuilder.put(DTPath.class, new DTPath(path));
		dtoBuilder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));

		Optional<Path> parent = path.getParent();
		Optional<Id> dtoParent = path.toId(getId()).getStructuralParent();

		if (parent.isPresent()) {
			dtoBuilder.put(DTParentPath.class, new DTParentPath(parent.get()));
		}
		if (dtoParent.isPresent()) {
			dtoBuilder.put(DTParentId.class, new DTParentId(dtoParent.get()));
		}

		DTO parentDTO = dtoBuilder.create();

		//synthetic directories are only added as DTOs, not to mEntries
		mDTOs.add(parentDTO);

		ensureParent(parentDTO);
	}

	@Override
	public void destroy() {
		try {
			mZip.close();
		} catch (IOException e) {
			LoggerFactory.getLogger(DSZipFileRead.class).warn("failed to close: ", e);
		}
	}

	private class ZipFileTransaction implements DataSourceTransaction {
		private final DSIdRead mDSIdRead = new DSIdRead() {
			@Override
			public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> reader) {
				// A linear search, so each read costs time proportional to the number of entries;
				// an unknown id gives -1.
				int index = mIds.indexOf(id);
				return readInternal(index, reader);
			}
		};
		private final DSPathRead mDSPathRead = new DSPathRead() {
			@Override
			public <Res> Result<Res, DSErr> read(Path id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> reader) {
				int index = mPaths.indexOf(id);
				return readInternal(index, reader);
			}
		};

		/**
		 * Maps a list index to its zip entry and runs the reader on a fresh stream. A negative
		 * index and a directory entry both give ResourceNotFound, and synthetic directories never
		 * match because they are not in the lists. The stream is closed even if the reader throws,
		 * and an IOException becomes a DSErr.
		 */
		private <Res> Result<Res, DSErr> readInternal(int index, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> reader) {
			if(index < 0) {
				return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
			}

			try {
				ZipEntry entry = mEntries.get(index);
				if (entry.getName().endsWith("/")) {
					return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, entry.getName() + " is a directory"));
				}
				InputStream stream = mZip.getInputStream(entry);
				try {
					return reader.apply(stream);
				} finally {
					stream.close();
				}
			} catch (IOException e) {
				return Result.err(DSErr.auto(e));
			}
		}

		/**
		 * Only query, id read and path read are offered; any other class gets an
		 * invalid-abstraction error.
		 */
		@Override
		public <T> Result<T, DSErr> getAbstraction(Class<T> anyAbstraction) {
			if (anyAbstraction == DSQuery.class) {
				return Result.ok((T) mQueryDelegate);
			} else if (anyAbstraction == DSIdRead.class) {
				return Result.ok((T) mDSIdRead);
			} else if (anyAbstraction == DSPathRead.class) {
				return Result.ok((T) mDSPathRead);
			} else {
				return Result.err(DSErr.invalidAbstraction(anyAbstraction));
			}
		}
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public <T> Result<T, DSErr> execute(IsolationLevel level, Function<Result<T, DSErr>, DataSourceTransaction> work) {
		return work.apply(mTransaction);
	}
}
