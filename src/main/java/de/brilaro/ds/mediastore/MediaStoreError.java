/*
 * Wraps a MediaStoreErrorType and an optional detail message as the error side of Results.
 */
package de.brilaro.ds.mediastore;

import std.Err;

public class MediaStoreError extends Err<MediaStoreErrorType>
{
	public MediaStoreError(MediaStoreErrorType type, String msg)
	{
		super(type, msg);
	}

	public MediaStoreError(MediaStoreErrorType type)
	{
		super(type);
	}
}
