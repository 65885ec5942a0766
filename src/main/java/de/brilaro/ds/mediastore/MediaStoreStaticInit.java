package de.brilaro.ds.mediastore;

import std.datasource.DTOFactory;

/**
 * Registers what the media store adds to the data source framework: the JSON form of
 * DTLocation, so that cached DTOs keep their location.
 */
public final class MediaStoreStaticInit
{
	private MediaStoreStaticInit()
	{
	}

	/**
	 * May be called more than once; the serializer is registered once.
	 */
	public static synchronized void init()
	{
		DTOFactory factory = DTOFactory.getFactory();
		if (!factory.getSerializer(DTLocation.class).isPresent())
		{
			factory.registerSerializer(new DTLocation.DTOJSLocation());
		}
	}
}
