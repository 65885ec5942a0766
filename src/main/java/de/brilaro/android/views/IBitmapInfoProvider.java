package de.brilaro.android.views;

import com.brilaro.wdg.bitmap.BitmapLookAndFeel;

import std.Optional;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.abstractions.dao.Id;

/**
 * interface to that can provide additional information and allows to respond to events,
 * if someone click on the icon.
 */
public interface IBitmapInfoProvider{
	/**
	 * may return nothing
	 * @param bitmapDocument
	 * @param idImpl The id of the MVMember which callback the method
	 */
	Task<Optional<IBitmapInfo>> getInfo(BitmapLookAndFeel.AdvancedBitmapResult bitmapDocument, Id idImpl);

	/**
	 * Info for one bitmap: an icon resource to show, and the action to run when that icon is
	 * clicked.
	 */
	public static interface IBitmapInfo{
		int getIcoResId();
		/**
		 * Runs as a Task, and its result may be empty.
		 */
		Task<Optional<DTO>> onClickInfo();
	}

}
