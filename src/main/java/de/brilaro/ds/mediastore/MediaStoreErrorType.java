package de.brilaro.ds.mediastore;

/**
 * Failure kinds returned by MediaStore; SecurityException becomes PermissionDenied.
 */
public enum MediaStoreErrorType
{
	NotFound,
	InvalidId,
	PermissionDenied,
	/**
	 * Indicator, that the cursor query failed
	 */
	NoCursor
}
