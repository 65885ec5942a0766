/*
 * Carries a dragged video DTO, the view shown under the finger and a preview fraction, and offers
 * a single-video and a multiple-video flavor. set replaces all three values and clears the list,
 * so afterwards only the single flavor is supported. getTransferData ignores the requested flavor
 * and returns the list when one is held, else the single video.
 */
package de.brilaro.android.core.ui.dnd;

import java.io.IOException;
import java.util.List;

import std.datasource.DTO;

public class DnDTransferableVideo implements Transferable
{

	/**
	 * These empty classes' names are the flavor strings, so the video flavors never equal the
	 * picture ones.
	 */
	private static class VideoFlavorTag
	{
	}

	private static class MultipleVideosFlavorTag
	{
	}

	public static final DataFlavor VIDEO_FLAVOR = new DataFlavor(
			VideoFlavorTag.class);
	public static final DataFlavor MULTIPLE_VIDEO_FLAVOR = new DataFlavor(
			MultipleVideosFlavorTag.class);

	public static final DataFlavor[] VIDEO_FLAVORS = { VIDEO_FLAVOR,
			MULTIPLE_VIDEO_FLAVOR };

	private DTO mSingleVideo;
	private List<DTO> mMultipleVideos;
	private DnDView mDnD;
	private float mFractionToShowInVideoPreview;

	/**
	 * 
	 * @param photo
	 * @param dnD
	 *            the view shown while dragging
	 * @param fractionToShowInVideoPreview
	 *            the fraction of the video size from 0..1 which is tried to
	 *            render
	 */
	public void set(DTO photo, DnDView dnD,
			float fractionToShowInVideoPreview)
	{
		mSingleVideo = photo;
		mMultipleVideos = null;
		mDnD = dnD;
		// Kept as given, with no clamping to the 0..1 range the javadoc names.
		mFractionToShowInVideoPreview = fractionToShowInVideoPreview;
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
	{
		if (mMultipleVideos != null)
		{
			return mMultipleVideos;
		}
		return mSingleVideo;

	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return VIDEO_FLAVORS;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// The multiple flavor is supported only while a list is held; any other flavor matches
		// only VIDEO_FLAVOR.
		if (flavor.equals(MULTIPLE_VIDEO_FLAVOR))
			return mMultipleVideos != null;
		return flavor.equals(VIDEO_FLAVOR);
	}

	@Override
	public DnDView getDnDView()
	{
		return mDnD;
	}

}
