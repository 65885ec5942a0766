/*
 * Carries a dragged photo DTO and the view shown under the finger, and offers a single-picture and
 * a multiple-picture flavor. set replaces the payload and clears the list, so afterwards only the
 * single flavor is supported. getTransferData ignores the requested flavor and returns the list
 * when one is held, else the single photo.
 */
package de.brilaro.android.core.ui.dnd;

import java.io.IOException;
import java.util.List;

import std.datasource.DTO;

public class DnDTransferableImage implements Transferable
{

	/**
	 * These empty classes' names are the flavor strings, keeping the two flavors distinct.
	 */
	private static class PictureFlavorTag
	{
	}

	private static class MultiplePicturesFlavorTag
	{
	}

	public static final DataFlavor PICTURE_FLAVOR = new DataFlavor(
			PictureFlavorTag.class);
	public static final DataFlavor MULTIPLE_PICTURE_FLAVOR = new DataFlavor(
			MultiplePicturesFlavorTag.class);

	public static final DataFlavor[] PICTURE_FLAVORS = { PICTURE_FLAVOR,
			MULTIPLE_PICTURE_FLAVOR };

	private DTO mSinglePhoto;
	private List<DTO> mMultiplePhotos;
	private DnDView mDnD;

	/**
	 * 
	 * @param photo
	 * @param dnD
	 *            the view shown while dragging
	 */
	public void set(DTO photo, DnDView dnD)
	{
		mSinglePhoto = photo;
		mMultiplePhotos = null;
		mDnD = dnD;
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
	{
		if (mMultiplePhotos != null)
		{
			return mMultiplePhotos;
		}
		return mSinglePhoto;

	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return PICTURE_FLAVORS;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// The multiple flavor is supported only while a list is held; any other flavor matches
		// only PICTURE_FLAVOR.
		if (flavor.equals(MULTIPLE_PICTURE_FLAVOR))
			return mMultiplePhotos != null;
		return flavor.equals(PICTURE_FLAVOR);
	}

	@Override
	public DnDView getDnDView()
	{
		return mDnD;
	}

}
