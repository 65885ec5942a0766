package de.brilaro.ds.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import std.Callable;
import std.Result;
import std.datasource.DS;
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
 * Access to the android media store content provider, requires at least android version 11.
 * Offers methods to query for media entries (folders and files) in generic or predefined manners.
 * In legacy mode ids are built from base64 encoded bucket ids or paths instead of prefixed ids.
 */
public class MediaStore
{

	/**
	 * Upper bound on representative media per folder; it is public and mutable, so any caller can
	 * change it for every instance.
	 */
	public static int MAX_REPRESENTATIVES = 4;
	private Context  context;
	/**
	 * Always true in the shown code, so every id takes the base64 path and the prefix branches are
	 * not reached.
	 */
	private boolean legacyMode = true;

	public MediaStore(Context context)
	{
		if (Build.VERSION.SDK_INT < 11)
		{
			throw new RuntimeException("Android Version not supported, atleast 11 is required.");
		}

		// The application context is held rather than the given one so a long-lived store does not
		// keep an activity alive.
		this.context = context.getApplicationContext();
	}

	public ContentResolver getContentResolver()
	{
		return context.getContentResolver();
	}


	/**
	 * Main method to query for certain entries.
	 *
	 * @param id          id of either folder (bucket) like "base64encodedId" or file (medium) like "base64encodedBucketId/mediemId"
	 * @param projection  list of allowed dtos to be returned or null for all
	 * @param mediaTypes  list of allowed media types to be returned or null for images and videos
	 * @return an iterator with folder or file dtos depending on the given id
	 */
	public Result<Iterator<DTO>, MediaStoreError> getMediaEntryForId(Id id, List<Class<? extends Field>> projection, List<MediaType> mediaTypes)
	{
		// An empty or null type list falls back to images and videos, never to all types.
		mediaTypes = mediaTypes == null || mediaTypes.size() == 0 ? MediaType.imagesAndVideos() : mediaTypes;

		// An id with no segments is the root, answered with one synthetic directory entry and no
		// provider query.
		if (id.getSegmentCount() == 0)
		{
			// root-folder
			List<DTO> entries = new ArrayList<>(1);
			final String dtSrcId = id.getDataSourceId();
			entries.add(DTOBuilder.define(dtSrcId)
							.put(DTId.class, new DTId(Id.createEmpty(dtSrcId)))
							.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
							.create());
			return Result.ok(DS.iteratorFrom(entries));
		}
		else
		{
			Result<MediaStoreIdQueryHolder, MediaStoreError> idHolderResult = getIdHolder(id);
			if (!idHolderResult.isOk())
			{
				return Result.err(idHolderResult.getErr());
			}

			MediaStoreIdQueryHolder holder = idHolderResult.get();

			// The default projection depends on the resolved type, so a bucket gets
			// representatives and a medium gets size and dimensions.
			projection = projection == null || projection.size() == 0 ? allProjectionsForType(holder.type) : projection;
			List<String> fields = new ArrayList<>();
			List<String> args = new ArrayList<>();

			// bucket_id and _data are always queried so each row can be given its own id and path
			// whatever the projection.
			fields.add("bucket_id");
			fields.add("_data");

			String query = "";

			if (holder.type == MediaEntryType.BUCKET)
			{
				if (projection.contains(DTRepresentatives.class))
				{
					// _id is needed only to list representative media inside a folder.
					fields.add("_id");
				}
				if (!isLegacyMode())
				{
					//TODO is this the best match?
					args.add(holder.id.replace(MediaEntryType.BUCKET.getPrefix(), ""));
				}
				else
				{
					args.add(holder.id);
				}
				query = "bucket_id like (?) ";
			}
			else if (holder.type == MediaEntryType.MEDIA)
			{
				fields.add("_id");
				if (!isLegacyMode())
				{
					args.add(holder.id.replace(MediaEntryType.MEDIA.getPrefix(), ""));
					query = "_id like (?)";
				}
				else
				{
					// A decoded value holding a separator is a full path and is matched on _data;
					// otherwise it is a bucket id and file name joined by an underscore.
					if (holder.id.contains(File.separator))
					{
						args.add(holder.id);
						query = "_data like (?)";
					}
					else
					{
						// The first underscore splits it, so a bucket id such as "123" and name
						// "a_b.jpg" give "123" and "%a_b.jpg".
						int separator = holder.id.indexOf('_');
						if (separator >= 0)
						{
							args.add(holder.id.substring(0, separator));
							// match files whose path ends with the given name
							args.add("%" + holder.id.substring(separator + 1));
							query = "bucket_id = ? AND _data like (?)";
						}
						else
						{
							// Unlike the other failures this throws instead of returning an
							// InvalidId error.
							throw new RuntimeException("Invalid id");
						}
					}
				}
			}

			fields.addAll(fieldsFromProjection(holder.type, projection));

			//prepare vars as effectively final
			final List<Class<? extends Field>> projectionFinal = projection;
			final List<MediaType> mediaTypesFinal = mediaTypes;
			final String whereFinal = query;
			// The arrays are built before the lambda because the cursor is produced lazily through
			// the callable.
			final String[] fieldsArray = fields.toArray(new String[fields.size()]);
			final String[] valuesArray = args.toArray(new String[args.size()]);

			try
			{
				// The newest items come first, so a folder built from these rows sees its latest
				// media first.
				MediaStoreIterator iterator = new MediaStoreIterator(holder.type, () -> getContentResolver().query(getContentURI(), fieldsArray, getQuery(mediaTypesFinal, whereFinal), valuesArray, "datetaken DESC"), projectionFinal, isLegacyMode());
				if (holder.type == MediaEntryType.BUCKET)
				{
					// Bucket rows are one per file, so they are folded into one entry per folder.
					return Result.ok(UtilMediaStore.getFolderIterator(iterator));
				}

				return Result.ok(iterator);
			}
			catch (SecurityException e)
			{
				return Result.err(new MediaStoreError(MediaStoreErrorType.PermissionDenied));
			}
			catch (Throwable e)
			{
				return Result.err(new MediaStoreError(MediaStoreErrorType.NoCursor));
			}
		}
	}

	/**
	 * Helper method to query media store by using the content uri, this is mostly used by content urls of
	 * intents and will serve the selected and granted media file.
	 *
	 * @param uri content uri to the media store id
	 * @return return only one media item for the given uri if possible
	 */
	public Result<MediaStoreIterator, MediaStoreError> getMediaEntriesForContentUri(Uri uri)
	{
		try
		{
			List<String> fields = new ArrayList<>();
			fields.add("_data");
			fields.add("_id");
			fields.add("bucket_id");
			fields.add("bucket_display_name");
			fields.add("_display_name");

			// The uri itself selects the row, so no selection or media type filter is applied
			// here.
			return Result.ok(new MediaStoreIterator(MediaEntryType.MEDIA, () -> getContentResolver().query(uri, fields.toArray(new String[fields.size()]), null, null, null), allProjectionsForType(MediaEntryType.MEDIA), isLegacyMode()));
		}
		catch (SecurityException e)
		{
			return Result.err(new MediaStoreError(MediaStoreErrorType.PermissionDenied));
		}
		catch (Throwable e)
		{
			return Result.err(new MediaStoreError(MediaStoreErrorType.NoCursor));
		}
	}


	/**
	 * Main and generic method to query for dto resembled files or folder from the media store.
	 *
	 * @param id             id of either folder (bucket) like "base64encodedId" or file (medium) like "base64encodedBucketId/mediemId"
	 * @param projection     list of allowed dtos to be returned or null for all
	 * @param mediaTypes     list of allowed media types to be returned or null for images and videos
	 * @param sortbyName     if true the results will be ordered by name
	 * @param sortDescending order results descending
	 * @return iterator of either media folder dtos or media file dtos
	 */
	public Result<Iterator<DTO>, MediaStoreError> getMediaEntriesForParentId(Id id, List<Class<? extends Field>> projection, List<MediaType> mediaTypes, boolean sortbyName, boolean sortDescending)
	{
		mediaTypes = mediaTypes == null || mediaTypes.size() == 0 ? MediaType.imagesAndVideos() : mediaTypes;
		Result<MediaStoreIdQueryHolder, MediaStoreError> idHolderResult = getIdHolder(id);
		if (!idHolderResult.isOk())
		{
			return Result.err(idHolderResult.getErr());
		}

		MediaStoreIdQueryHolder holder = idHolderResult.get();

		// Only folders have children; a medium as parent yields an empty iterator, not an error.
		if (MediaEntryType.BUCKET != holder.type)
		{
			return Result.ok(new EmptyMediaStoreIterator());
		}

		// An empty bucket id means the root, whose children are folders; any other bucket lists
		// its files.
		boolean isRoot = holder.id == null || holder.id.length() == 0;
		MediaEntryType type = isRoot ? MediaEntryType.BUCKET : MediaEntryType.MEDIA;

		List<String> fields = new ArrayList<>();
		List<String> args = new ArrayList<>();

		projection = projection == null || projection.size() == 0 ? allProjectionsForType(type) : projection;

		fields.add("bucket_id");
		fields.add("_data");
		fields.add("datetaken");

		if (sortbyName)
		{
			fields.add("bucket_display_name");
		}
		String query = "";
		if (isRoot)
		{
			if (projection.contains(DTRepresentatives.class))
			{
				fields.add("_id");
			}
		}
		else
		{
			fields.add("_id");
			if (!isLegacyMode())
			{
				args.add(holder.id.replace(MediaEntryType.BUCKET.getPrefix(), ""));
			}
			else
			{
				args.add(holder.id);
			}
			query = "bucket_id like (?)";
		}

		fields.addAll(fieldsFromProjection(type, projection));


		final String fieldsArray[] = fields.toArray(new String[fields.size()]);
		final String valuesArray[] = args.toArray(new String[args.size()]);

		//prepare vars as effectively final
		final List<Class<? extends Field>> projectionFinal = projection;
		final List<MediaType> mediaTypesFinal = mediaTypes;
		final String whereFinal = query;
		final MediaEntryType typeFinal = type;

		// Sorting by name orders by folder name, not file name, so files in one folder keep no
		// name order.
		final String order = (sortbyName ? "bucket_display_name" : "datetaken") + " COLLATE NOCASE" + (sortDescending ? " DESC" : " ASC");

		try
		{
			MediaStoreIterator iterator = new MediaStoreIterator(typeFinal, () -> getContentResolver().query(getContentURI(), fieldsArray, getQuery(mediaTypesFinal, whereFinal), valuesArray, order), projectionFinal, isLegacyMode());

			if (isRoot)
			{
				return Result.ok(UtilMediaStore.getFolderIterator(iterator));
			}

			return Result.ok(iterator);
		}
		catch (SecurityException e)
		{
			return Result.err(new MediaStoreError(MediaStoreErrorType.PermissionDenied));
		}
		catch (Throwable e)
		{
			return Result.err(new MediaStoreError(MediaStoreErrorType.NoCursor));
		}
	}


	/**
	 * Provides a quick way to load files from a given time interval with a defined sorting.
	 *
	 * @param start          stamp in milliseconds or low bound
	 * @param end            stamp in milliseconds or upper bound
	 * @param projection     fields to be contained in the results
	 * @param mediaTypes     types to be returned
	 * @param sortDescending order the results by time stamp from newest to oldest
	 * @return an iterator of files taken within the given interval
	 */
	public Result<MediaStoreIterator, MediaStoreError> getMediaEntriesIntervalSortTakenAt(long start, long end,
			List<Class<? extends Field>> projection, List<MediaType> mediaTypes,
			boolean sortDescending)
	{
		mediaTypes = mediaTypes == null || mediaTypes.size() == 0 ? MediaType.imagesAndVideos() : mediaTypes;

		List<String> fields = new ArrayList<>();
		fields.add("bucket_id");
		fields.add("_id");
		fields.add("_data");

		projection = projection == null || projection.size() == 0 ? allProjectionsForType(MediaEntryType.MEDIA) : projection;
		fields.addAll(fieldsFromProjection(MediaEntryType.MEDIA, projection));

		final String[] fieldsArray = fields.toArray(new String[fields.size()]);
		// Both bounds are inclusive, and they are compared against datetaken as given, without
		// conversion.
		final String[] valuesArray = new String[]{String.valueOf(start), String.valueOf(end)};
		final String sort = sortDescending ? "datetaken DESC" : "datetaken ASC";

		//prepare vars as effectively final
		final List<Class<? extends Field>> projectionFinal = projection;
		final List<MediaType> mediaTypesFinal = mediaTypes;

		try
		{
			return Result.ok(new MediaStoreIterator(MediaEntryType.MEDIA, new Callable<Cursor>()
			{
				@Override
				public Cursor call()
				{
					return getContentResolver().query(getContentURI(), fieldsArray, MediaStore.this.getQuery(mediaTypesFinal, "datetaken >= (?) AND datetaken <= (?)"), valuesArray, sort);
				}
			}, projectionFinal, isLegacyMode()));
		}
		catch (SecurityException e)
		{
			return Result.err(new MediaStoreError(MediaStoreErrorType.PermissionDenied));
		}
		catch (Throwable e)
		{
			return Result.err(new MediaStoreError(MediaStoreErrorType.NoCursor));
		}
	}

	/**
	 * Returns all supported dtos for a given type, this is still an api level dependent thing
	 *
	 * @param type type to be queried
	 * @return list of supported dtos
	 */
	private List<Class<? extends Field>> allProjectionsForType(MediaEntryType type)
	{
		List<Class<? extends Field>> result = new ArrayList<>();
		result.add(DTId.class);
		result.add(DTParentId.class);
		result.add(DTEntryType.class);
		result.add(DTLastMod.class);
		result.add(DTRevision.class);
		result.add(DTTakenAt.class);

		if (type == MediaEntryType.MEDIA)
		{
			result.add(DTLocalFile.class);
			result.add(DTBlobSize.class);
			result.add(DTPixelRotatedDimension.class);
			// Location columns are only requested below API 29; from 29 on they are left out of
			// the default projection.
			if (Build.VERSION.SDK_INT < 29)
			{
				result.add(DTLocation.class);
			}
		}
		else if (type == MediaEntryType.BUCKET)
		{
			result.add(DTLocalFile.class);
			result.add(DTRepresentatives.class);
		}

		result.add(DTDisplayName.class);
		return result;
	}

	/**
	 * Generates the list of fields to query for as well as including some fields as needed.
	 *
	 * @param type        type of query
	 * @param projections dtos to be quried for
	 * @return list of fields to be used in queries
	 */
	private List<String> fieldsFromProjection(MediaEntryType type, List<Class<? extends Field>> projections)
	{
		List<String> fields = new ArrayList<>();
		// media_type is always requested so each row can be told apart as image, video or other.
		fields.add("media_type");
		for (Class dtClazz : projections)
		{
			// datetaken may already be present from the caller's fixed fields; this only avoids
			// duplicates within this list.
			if (dtClazz == DTTakenAt.class && !fields.contains("datetaken"))
			{
				fields.add("datetaken");
			}
			else if (dtClazz == DTLocalFile.class)
			{
				// For a bucket the local file comes from the fixed _data column, so nothing is
				// added.
				if (type == MediaEntryType.MEDIA)
				{
					fields.add("_data");
				}
			}
			else if (dtClazz == DTDisplayName.class)
			{
				if (type == MediaEntryType.MEDIA && !fields.contains("_data"))
				{
					fields.add("_data");
				}
				else if (type == MediaEntryType.BUCKET && !fields.contains("bucket_display_name"))
				{
					fields.add("bucket_display_name");
				}
			}
			else if (dtClazz == DTLastMod.class || dtClazz == DTRevision.class)
			{
				// Last modification and revision share one column, so it is added once.
				if (!fields.contains("date_modified"))
				{
					fields.add("date_modified");
				}
			}
			else if (dtClazz == DTBlobSize.class)
			{
				fields.add("_size");
			}
			else if (dtClazz == DTPixelRotatedDimension.class)
			{
				fields.add("width");
				fields.add("height");
				fields.add("orientation");
			}
			else if (dtClazz == DTLocation.class)
			{
				if (Build.VERSION.SDK_INT < 29)
				{
					fields.add("latitude");
					fields.add("longitude");
				}
				else
				{
					Log.i(MediaStore.class.getName(), "DTLocation is unavailable at API>=29");
				}
			}
		}
		return fields;
	}

	/**
	 * Helper method to return the main content uri.
	 *
	 * @return default content uri
	 */
	private Uri getContentURI()
	{
		return android.provider.MediaStore.Files.getContentUri("external");
	}

	/**
	 * Creates the query by assembling the combination of the media types as well as
	 * adding some extra selection query.
	 *
	 * @param types     types to include in a query
	 * @param selection query to add
	 * @return query for the content provider
	 */
	private String getQuery(List<MediaType> types, String selection)
	{
		// With no types given all known media types are allowed, which differs from callers that
		// default to images and videos.
		if (types == null || types.size() == 0)
		{
			types = MediaType.valuesAsList();
		}
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		int size = types.size();
		for (int i = 0; i < size; i++)
		{
			builder.append(types.get(i).getQuery());
			// Joins the type filters with OR, for example two types give "(a OR b)".
			if (size > 1 && size - 1 != i)
			{
				builder.append(" OR ");
			}
		}

		if (selection != null && selection.length() > 0)
		{
			// The type filters stay in parentheses so the AND with the selection covers all of
			// them.
			builder.append(") AND ");
			builder.append(selection);
			builder.append("");
		}
		else
		{
			builder.append(")");
		}
		return builder.toString();
	}

	public boolean isLegacyMode()
	{
		return legacyMode;
	}

	/**
	 * Generates a simple bucket id based on a folder path. If the given name contains a path separator
	 * the generated id is the hashcode of the lowercase path, otherwise the name is returned as is.
	 *
	 * @param folderName name of the folder
	 * @return a generated bucket id
	 */
	private String getBucketId(String folderName)
	{
		// A plain name is taken to already be a bucket id and passes through unchanged.
		if (!folderName.contains(File.separator))
		{
			return folderName;
		}
		// A path becomes the hash of its lowercased form, for example "/sdcard/dcim" hashes its
		// lowercase text, so case differences map to one bucket.
		return String.valueOf(folderName.toLowerCase().hashCode());
	}

	/**
	 * Helper method to resolve an id from a path with the files base64 encoded or
	 * with the static prefix from an multi scheme id.
	 *
	 * @param id id to be processed
	 * @return Result containing an id-holder or error as well as the currently used id
	 */
	private Result<MediaStoreIdQueryHolder, MediaStoreError> getIdHolder(Id id)
	{
		id = id == null ? Id.createEmpty("mediastore") : id;
		MediaStoreIdQueryHolder holder = new MediaStoreIdQueryHolder();
		if (!isLegacyMode())
		{
			holder.id = id.getLastSegment();
			// A missing last segment is rejected; an empty one counts as the root bucket.
			if (holder.id == null || (!holder.id.startsWith(MediaEntryType.BUCKET.getPrefix()) && holder.id.length() != 0))
			{
				if (holder.id == null || !holder.id.startsWith(MediaEntryType.MEDIA.getPrefix()))
				{
					return Result.err(new MediaStoreError(MediaStoreErrorType.InvalidId, "id: '" + holder.id + "'"));
				}
				holder.type = MediaEntryType.MEDIA;
			}
			else
			{
				holder.type = MediaEntryType.BUCKET;
			}
		}
		else
		{
			String folderName = "";
			int len = id.getSegmentCount();

			// Zero or one segment names a folder; two name a file within a folder; more are
			// invalid.
			if (len == 0 || len == 1)
			{
				holder.id = id.getLastSegment();
				holder.type = MediaEntryType.BUCKET;
			}
			else if (len == 2)
			{
				//medium
				holder.id = id.getSegment(len - 2);
				holder.type = MediaEntryType.MEDIA;
				folderName = id.getLastSegment();
			}
			else
			{
				// holder.id is still null here, so the message always shows 'null'.
				return Result.err(new MediaStoreError(MediaStoreErrorType.InvalidId, "id: '" + holder.id + "'"));
			}

			if (holder.id != null && holder.id.length() > 0)
			{
				try
				{
					// Segments use URL-safe base64 without padding or line breaks, so they can sit
					// inside an id path.
					holder.id = new String(Base64.decode(holder.id, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
					if (folderName != null && folderName.length() > 0)
					{
						if (holder.id.contains(File.separator))
						{
							// A decoded folder path is joined with the file name to form a full
							// file path for the _data match.
							holder.id = holder.id + File.separator + folderName;
						}
						else
						{
							// Otherwise the decoded value is a bucket id and is joined with an
							// underscore, which the query side splits at its first underscore.
							holder.id = holder.id + "_" + folderName;
						}
					}
					else
					{
						// Folder ids are normalised to a bucket id, so a base64 path and its
						// bucket id refer to the same folder.
						holder.id = getBucketId(holder.id);
					}
				}
				catch (IllegalArgumentException e)
				{
					return Result.err(new MediaStoreError(MediaStoreErrorType.InvalidId, "id: '" + holder.id + "'"));
				}
				catch (UnsupportedEncodingException e)
				{
					//should never hit
					throw new RuntimeException("utf-8 is always supported", e);
				}
			}
		}
		return Result.ok(holder);
	}
}
