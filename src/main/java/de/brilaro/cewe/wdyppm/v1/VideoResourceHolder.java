/*
 * Adapts a PropertiesVideo to the resource holder interface, mapping the resource id onto its
 * video URI.
 */
package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

public class VideoResourceHolder implements ProjectResourceAccess.ResourceHolder
{

	private PropertiesVideo mPropertiesVideo;

	public VideoResourceHolder(PropertiesVideo pv)
	{
		// Kept by reference, so setId writes straight into the caller's properties object.
		mPropertiesVideo = pv;
	}

	@Override
	public void setId(Id mCurrentReplacedItem)
	{
		mPropertiesVideo.setVideoURI(mCurrentReplacedItem);
	}

	@Override
	public Id getId()
	{
		return mPropertiesVideo.getVideoURI();
	}

	public int getTargetBitrate()
	{
		return mPropertiesVideo.getTargetBitrate();
	}

}
