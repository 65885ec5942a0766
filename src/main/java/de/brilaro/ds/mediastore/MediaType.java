package de.brilaro.ds.mediastore;

import android.provider.MediaStore.Files.FileColumns;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds of media the media store holds, each with its filter on the "media_type" column.
 */
public enum MediaType
{
	IMAGE(FileColumns.MEDIA_TYPE_IMAGE),
	VIDEO(FileColumns.MEDIA_TYPE_VIDEO),
	AUDIO(FileColumns.MEDIA_TYPE_AUDIO);

	private final int mMediaType;

	MediaType(int mediaType)
	{
		mMediaType = mediaType;
	}

	public String getQuery()
	{
		return "media_type = " + mMediaType;
	}

	public static List<MediaType> imagesAndVideos()
	{
		return Arrays.asList(IMAGE, VIDEO);
	}

	public static List<MediaType> valuesAsList()
	{
		return Arrays.asList(values());
	}
}
