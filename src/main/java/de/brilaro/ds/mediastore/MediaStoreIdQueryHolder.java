/*
 * Mutable pairing of a resolved id string with its entry type.
 */
package de.brilaro.ds.mediastore;

public class MediaStoreIdQueryHolder
{
	public String         id;
	public MediaEntryType type;
}
