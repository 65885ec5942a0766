/*
 * Turns a media store cursor into data-source DTOs. The constructor runs the query callable once
 * and keeps the resulting cursor. move clamps the cursor position to the existing rows, and
 * getCurrent builds a new DTO from the current row on each call, either a bucket or a medium
 * depending on the type. The projection list decides, field by field, which optional fields a DTO
 * carries, and several of them are also left out when their column is missing or null.
 * getSizeHint, move and getCurrent report IteratorInvalidated once the cursor is closed, and
 * revalidate swaps this iterator for a freshly queried one.
 */
package de.brilaro.ds.mediastore;

import android.database.Cursor;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Callable;
import std.Destroyable;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Id;

/**
 * Iterator over the rows of a media store query, one DTO per row: a medium, or for BUCKET the
 * folder that holds the row's medium (UtilMediaStore folds those into one entry per folder). The
 * legacy ids are the URL-safe base64 of the bucket id, followed by the file name for a medium.
 * Starts before the first row; the cursor is closed by close or destroy.
 */
public class MediaStoreIterator implements Iterator<DTO>, Destroyable
{
	/**
	 * Package-visible, and the first argument of every Id.create and DTOBuilder.define here, so
	 * every id and DTO made by this iterator belongs to this source.
	 */
	static final String DATA_SOURCE_ID = "mediastore";

	private final MediaEntryType mType;
	/**
	 * Kept so revalidate can run the same query again for a new cursor.
	 */
	private final Callable<Cursor> mQuery;
	/**
	 * wants checks membership in this list; with an empty list each DTO carries only its id and
	 * entry type.
	 */
	private final List<Class<? extends Field>> mProjection;
	/**
	 * Read only to hand on to the iterator that revalidate builds.
	 */
	private final boolean mLegacyMode;
	private final Cursor mCursor;

	protected MediaStoreIterator()
	{
		mType = MediaEntryType.MEDIA;
		mQuery = null;
		mProjection = Collections.emptyList();
		mLegacyMode = true;
		mCursor = null;
	}

	/**
	 * Runs the query at once, so a refused permission throws here.
	 */
	public MediaStoreIterator(MediaEntryType type, Callable<Cursor> query, List<Class<? extends Field>> projection, boolean legacyMode)
	{
		mType = type;
		mQuery = query;
		mProjection = projection;
		mLegacyMode = legacyMode;
		// Any exception from the callable leaves the constructor; revalidate catches these and
		// turns them into DSErr values.
		mCursor = query.call();
		if (mCursor == null)
		{
			throw new IllegalStateException("the media store gave no cursor");
		}
	}

	public MediaEntryType getType()
	{
		return mType;
	}

	@Override
	public Result<Long, DSErr> getSizeHint()
	{
		// For BUCKET this counts rows, one per medium, not folders.
		if (mCursor.isClosed())
		{
			return Result.err(new DSErr(DSErr.DSErrType.IteratorInvalidated));
		}
		return Result.ok((long) mCursor.getCount());
	}

	@Override
	public Result<Long, DSErr> move(long delta)
	{
		if (mCursor.isClosed())
		{
			return Result.err(new DSErr(DSErr.DSErrType.IteratorInvalidated));
		}
		int count = mCursor.getCount();
		// On an empty cursor or a zero step the position stays as it is, which for a fresh cursor
		// is before the first row.
		if (delta == 0 || count == 0)
		{
			return Result.ok(0L);
		}
		int old = mCursor.getPosition();
		// Clamps to the rows, so the cursor never goes past the last row, and the result is the
		// distance actually moved. With 10 rows at position 8, delta 5 gives min(9, 13) = 9 and
		// returns 1; a further move(1) returns 0, which ends the loop in
		// UtilMediaStore.getFolderIterator. From before the first row (-1), delta 1 lands on 0 and
		// returns 1.
		int position = (int) Math.min(count - 1, Math.max(0, old + delta));
		mCursor.moveToPosition(position);
		return Result.ok((long) Math.abs(position - old));
	}

	@Override
	public Result<DTO, DSErr> getCurrent()
	{
		if (mCursor.isClosed())
		{
			return Result.err(new DSErr(DSErr.DSErrType.IteratorInvalidated));
		}
		// A fresh iterator sits before the first row, so a move is needed before getCurrent yields
		// data.
		if (mCursor.isBeforeFirst() || mCursor.isAfterLast())
		{
			return Result.err(new DSErr(DSErr.DSErrType.NoData, "no row at " + mCursor.getPosition()));
		}
		return Result.ok(mType == MediaEntryType.BUCKET ? bucketDTO() : mediumDTO());
	}

	/**
	 * Queries again, for the current state of the media store.
	 */
	@Override
	public Result<Iterator<DTO>, DSErr> revalidate()
	{
		// This cursor is closed first even when the new query then fails; the caller gets a new
		// iterator, not this one reopened.
		close();
		try
		{
			return Result.ok(new MediaStoreIterator(mType, mQuery, mProjection, mLegacyMode));
		}
		catch (SecurityException e)
		{
			// A refused media permission becomes PermissionDenied; other runtime failures,
			// including the null-cursor IllegalStateException, go through DSErr.auto.
			return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, e));
		}
		catch (RuntimeException e)
		{
			return Result.err(DSErr.auto(e));
		}
	}

	public void close()
	{
		// The guard lets close and destroy both run, in any order and more than once.
		if (!mCursor.isClosed())
		{
			mCursor.close();
		}
	}

	@Override
	public void destroy()
	{
		close();
	}

	static String encode(String segment)
	{
		// URL-safe alphabet with no padding or line breaks, so the encoded bucket id fits in one
		// id segment.
		return Base64.encodeToString(segment.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	private String string(String column)
	{
		int idx = mCursor.getColumnIndex(column);
		// Gives null both when the query did not select the column (index -1) and when the row
		// holds NULL.
		return idx < 0 || mCursor.isNull(idx) ? null : mCursor.getString(idx);
	}

	private Long number(String column)
	{
		int idx = mCursor.getColumnIndex(column);
		return idx < 0 || mCursor.isNull(idx) ? null : mCursor.getLong(idx);
	}

	private boolean wants(Class<? extends Field> field)
	{
		return mProjection.contains(field);
	}

	private Id bucketId()
	{
		return Id.create(DATA_SOURCE_ID, encode(string("bucket_id")));
	}

	private Id mediumId()
	{
		// Shares its first segment with bucketId, which ties a medium to the folder that mediumDTO
		// names as its parent.
		return Id.create(DATA_SOURCE_ID, encode(string("bucket_id")), new File(string("_data")).getName());
	}

	private void putTimes(DTOBuilder builder)
	{
		Long modified = number("date_modified");
		if (modified != null)
		{
			// the media store counts seconds
			if (wants(DTLastMod.class))
			{
				builder.put(DTLastMod.class, new DTLastMod(modified * 1000));
			}
			if (wants(DTRevision.class))
			{
				// The revision is the modification second in hex (1000 gives "3e8"), so it changes
				// whenever the modification time does.
				builder.put(DTRevision.class, new DTRevision(Long.toHexString(modified)));
			}
		}
		Long taken = number("datetaken");
		if (taken != null && wants(DTTakenAt.class))
		{
			// datetaken is stored as read, without the scaling applied to date_modified.
			builder.put(DTTakenAt.class, new DTTakenAt(taken));
		}
	}

	private DTO bucketDTO()
	{
		DTOBuilder builder = DTOBuilder.define(DATA_SOURCE_ID);
		builder.put(DTId.class, new DTId(bucketId()));
		builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
		if (wants(DTParentId.class))
		{
			// Folders hang under the empty id of this source.
			builder.put(DTParentId.class, new DTParentId(Id.createEmpty(DATA_SOURCE_ID)));
		}
		String name = string("bucket_display_name");
		if (name != null && wants(DTDisplayName.class))
		{
			builder.put(DTDisplayName.class, new DTDisplayName(name));
		}
		String data = string("_data");
		if (data != null && wants(DTLocalFile.class))
		{
			// The folder's local file is the directory that holds this row's file.
			builder.put(DTLocalFile.class, new DTLocalFile(new File(data).getParentFile()));
		}
		if (data != null && wants(DTRepresentatives.class))
		{
			List<Id> representatives = new ArrayList<>(1);
			// The row's own medium is its single representative; UtilMediaStore gathers these
			// across a folder's rows.
			representatives.add(mediumId());
			builder.put(DTRepresentatives.class, new DTRepresentatives(representatives));
		}
		putTimes(builder);
		return builder.create();
	}

	private DTO mediumDTO()
	{
		DTOBuilder builder = DTOBuilder.define(DATA_SOURCE_ID);
		File file = new File(string("_data"));
		builder.put(DTId.class, new DTId(mediumId()));
		builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));
		if (wants(DTParentId.class))
		{
			builder.put(DTParentId.class, new DTParentId(bucketId()));
		}
		if (wants(DTDisplayName.class))
		{
			builder.put(DTDisplayName.class, new DTDisplayName(file.getName()));
		}
		if (wants(DTLocalFile.class))
		{
			builder.put(DTLocalFile.class, new DTLocalFile(file));
		}
		Long size = number("_size");
		if (size != null && wants(DTBlobSize.class))
		{
			builder.put(DTBlobSize.class, new DTBlobSize(size));
		}
		Long width = number("width");
		Long height = number("height");
		if (width != null && height != null && wants(DTPixelRotatedDimension.class))
		{
			Long orientation = number("orientation");
			// A 90 or 270 orientation swaps the sides: width 4000, height 3000 and orientation 90
			// give 3000 x 4000, while 0 or 180 keep them as they are.
			boolean turned = orientation != null && orientation % 180 != 0;
			builder.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(turned
					? new DTPixelRotatedDimension.Dimension(height.intValue(), width.intValue())
					: new DTPixelRotatedDimension.Dimension(width.intValue(), height.intValue())));
		}
		int lat = mCursor.getColumnIndex("latitude");
		int lng = mCursor.getColumnIndex("longitude");
		// Both coordinates must be selected and non-null before a location is added.
		if (lat >= 0 && lng >= 0 && !mCursor.isNull(lat) && !mCursor.isNull(lng) && wants(DTLocation.class))
		{
			builder.put(DTLocation.class, new DTLocation(new DTLocation.CLocation(mCursor.getDouble(lat), mCursor.getDouble(lng))));
		}
		putTimes(builder);
		return builder.create();
	}
}
