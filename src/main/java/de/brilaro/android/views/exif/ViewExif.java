/*
 * Shows the EXIF data of one data-source item as a vertical scrolling list. The constructor first
 * installs a single-row progress adapter, then submits init to GCD so the data is loaded in the
 * background. init fetches the item's DTO and uses its cached ExifData when present; otherwise it
 * reads the item's stream. Either way it builds an AdapterExifData, which a completion callback
 * installs in place of the placeholder. destroy cancels loading that is still pending, and
 * showAsAlertDialog wraps the view in a dialog that calls destroy when closed.
 */
package de.brilaro.android.views.exif;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.ds.DTImageInfo;

import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListVert;
import de.brilaro.android.views.R;
import de.brilaro.core.concurrent.ExceptionCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.image_decoder.ExifData;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class ViewExif extends MVW_ScrollListVert {
	/**
	 * Static, so all calls to showAsAlertDialog share it and a later call replaces the earlier
	 * reference; the failure callback reads it to dismiss the dialog.
	 */
	private static AlertDialog mAlertDialog;
	/**
	 * Future of the background load; set once by initAsync and read by destroy to cancel it.
	 */
	ListenableFuture<AdapterExifData> initAsync;
	
	public ViewExif(Context context, final DataSourcePool src, final Id id, final List<ExifTags> tagWhiteList, final boolean invertTheme, final IPrettyPathProvider displayNameProvider, final ExceptionCallback callback) {
		super(context);
		// Placeholder until the background load completes and its adapter replaces this one.
		setAdapter(new PleaseWaitAdapter());
		initAsync(src, id, tagWhiteList, invertTheme, displayNameProvider, callback);
	}
	
	private void initAsync(final DataSourcePool src, final Id id, final List<ExifTags> tagWhiteList, final boolean invertTheme, final IPrettyPathProvider displayNameProvider, final ExceptionCallback callback) {
		
		initAsync = GCD.submit("initViewExif", new Callable<AdapterExifData>() {
			@Override
			public AdapterExifData call() throws Exception {
				return init(src, id, tagWhiteList, invertTheme, displayNameProvider);
			}
		});
		
		initAsync.addCallback(new PostFutureCallback<AdapterExifData>() {
			@Override
			protected void onCompleted(AdapterExifData data) {
				setAdapter(data);
			}
		});
		
		// The optional caller callback is registered after the adapter-installing one and receives
		// the load's outcome, including failures.
		if (callback != null) {
			initAsync.addCallback(callback);
		}
	}
	
	/**
	 * Cancels with interruption only while the load is still running; after completion or an
	 * earlier cancel it does nothing.
	 */
	public void destroy() {
		// cancel the async task
		if (initAsync != null && !initAsync.isDone() && !initAsync.isCancelled()) {
			initAsync.cancel(true);
		}
	}
	
	
	private AdapterExifData init(final DataSourcePool src, final Id id, final List<ExifTags> tagWhiteList, final boolean invertTheme, final IPrettyPathProvider displayNameProvider) throws Exception {
		final Result<DTO, DSErr> dto = DS.get(src, id);
		// A failed DTO lookup is wrapped in a new Exception, which GCD reports to the callbacks as
		// the load's failure.
		if (dto.hasErr()) {
			throw new Exception(dto.getErr().asException());
		}
		final Result<? extends ImageInfo,? extends DSErr> image = dto.get().get(DTImageInfo.class);
		// Fast path: EXIF already attached to the DTO's DTImageInfo avoids opening the stream.
		if (image.isOk() && image.get().getExif() != null) {
			ExifData exif = image.get().getExif();
			AdapterExifData data = new AdapterExifData(getContext(), invertTheme, displayNameProvider);
			data.loadData(src, dto.get(), exif, tagWhiteList);
			
			return data;
		} else {
			// no cached exif data, read it from the stream
			Result<AdapterExifData, DSErr> res = DS.read(src, id, new ExceptionalFunction<Result<AdapterExifData, DSErr>, InputStream, IOException>() {
				@Override
				public Result<AdapterExifData,DSErr> apply(InputStream sis) throws IOException {
					AdapterExifData data = new AdapterExifData(getContext(), invertTheme, displayNameProvider);
					data.loadData(src, dto.get(), sis, tagWhiteList);
					
					return Result.ok(data);
				}
			});
			
			// Errors from reading the stream are rethrown as-is, unlike the wrapped DS.get error
			// above.
			if (res.hasErr()) {
				throw res.getErr().asException();
			}
			
			return res.get();
		}
	}
	
	// show exif data as popup dialog
	public static void showAsAlertDialog(final Context context, final DataSourcePool src, final Id id, final String title, final List<ExifTags> tagWhiteList, final boolean invertTheme, final IPrettyPathProvider displayNameProvider, final ExceptionCallback exceptionCallback) {
		// Cleared first so the failure callback cannot dismiss a dialog left over from an earlier
		// call.
		mAlertDialog = null;
		final ViewExif viewExif =  new ViewExif(context, src, id, tagWhiteList, invertTheme, displayNameProvider, new ExceptionCallback() {
			@Override
			public void onFailure(Throwable t) {
				// Exact-class check: the CancellationException caused by destroy on close is not
				// reported, while other failures reach the caller and close the dialog.
				if (t.getClass() != CancellationException.class) {
					exceptionCallback.onFailure(t);
					// Null when the failure arrives before the dialog below has been created.
					if (mAlertDialog != null) {
						mAlertDialog.dismiss();
					}
				}
			}
		});
		viewExif.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		String okay = context.getString(R.string.button_okay);
		
		// Both cancelling the dialog and pressing OK call destroy, so closing it stops a load that
		// is still running.
		builder.setView(viewExif)
				.setCancelable(true)
				.setOnCancelListener(di -> viewExif.destroy())
				.setPositiveButton(okay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				viewExif.destroy();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
	
	/**
	 * Always one row holding a fresh ProgressBar; convertView is never reused.
	 */
	private static class PleaseWaitAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 1;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return new ProgressBar(parent.getContext());
		}
	}
}
