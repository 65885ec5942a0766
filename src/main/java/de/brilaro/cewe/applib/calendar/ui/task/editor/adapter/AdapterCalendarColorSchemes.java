/*
 * Supplies an adapter of calendar color schemes, each shown as a preview tile. The constructor
 * sets up a text paint and an empty list, then runs generateBackgrounds on a worker thread. That
 * method loads the schemes for the style id and passes the finished list to the main thread, which
 * swaps it in and notifies the adapter. getView paints each tile from the scheme at its position
 * and shows it in a view that clips itself to rounded edges.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImageFixedSize;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UtilStyleCalendar;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class AdapterCalendarColorSchemes extends AbsAdapterBackgrounds<AdapterCalendarColorSchemes.BackgroundColorScheme>
{

	private Paint						mPaintText1;
	private Thread						mGenerateBackgroundsThread;

	private String						mText1;

	public AdapterCalendarColorSchemes(UIController controller, float imagePlaceholderAspectRatio, int backgroundMaxHeight, String styleId)
	{
		super(controller, imagePlaceholderAspectRatio, backgroundMaxHeight);

		Typeface font = Typeface.create("Function", Typeface.NORMAL);

		// Text
		{
			mPaintText1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			mPaintText1.setTextSize(UIProperties.dipToSubPix(20f));
			mPaintText1.setTypeface(font);
			mText1 = "AaBbCc";
		}

		// Starts empty, so the adapter has no items until the loaded list is swapped in on the
		// main thread.
		mBackgrounds = new ArrayList<>();

		// The style id is handed to generateBackgrounds as its application id argument.
		mGenerateBackgroundsThread = ThreadUtils.switchThread(mGenerateBackgroundsThread,
																													() -> generateBackgrounds(controller.getContext(),
																																										styleId));
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final int WIDTH = getViewWidth();

		ViewImageFixedSize view;

		if(convertView == null)
		{
			view = new ViewImageFixedSize(mContext,
																		WIDTH,
																		mBackgroundHeight,
																		mBitmapLoading,
																		mBitmapError)
			{
				private Bitmap	mCutoutBitmap;
				private Canvas	mCutoutCanvas;
				private Paint	mBufferPaint;

				@Override
				protected void dispatchDraw(Canvas canvas)
				{
					super.dispatchDraw(canvas);

					// Runs on the first draw only. A hardware layer gives the view its own
					// offscreen buffer, so the DST_ATOP pass below changes only this view's
					// pixels.
					if(mBufferPaint == null)
					{
						setWillNotDraw(false);
						setLayerType(View.LAYER_TYPE_HARDWARE, null);

						mBufferPaint = new Paint();
						mBufferPaint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.DST_ATOP));
					}

					// The mask is rebuilt when it is missing or the measured size changes, and the
					// old bitmap is recycled; ALPHA_8 is enough because only its alpha is used.
					if(mCutoutBitmap == null
						 || mCutoutBitmap.getWidth() != getMeasuredWidth()
						 || mCutoutBitmap.getHeight() != getMeasuredHeight())
					{
						if(mCutoutBitmap != null)
							mCutoutBitmap.recycle();

						mCutoutBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
																								Bitmap.Config.ALPHA_8);
						mCutoutCanvas = new Canvas(mCutoutBitmap);
						{
							Drawable d = getContext().getResources().getDrawable(R.drawable.view_background_cutout_round_edges);
							d.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
							d.draw(mCutoutCanvas);
						}
					}

					{
						// With DST_ATOP the result takes the mask's alpha, so the content drawn so
						// far survives only where the rounded cutout is opaque.
						canvas.drawBitmap(mCutoutBitmap, 0, 0, mBufferPaint);
					}
					{
						Drawable d = getContext().getResources().getDrawable(R.drawable.view_background_contour_round_edges);
						d.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
						d.draw(canvas);
					}
				}
			};
		} else
		{
			view = (ViewImageFixedSize)convertView;
		}

		BackgroundColorScheme background = mBackgrounds.get(position);


		// Create Bitmap
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, mBackgroundHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Background
		{
			canvas.drawColor(background.getColorBackground());
		}

		// Text 1
		{
			mPaintText1.setColor(background.getColorText1());

			// Centers the sample text: with WIDTH 300 and a measured width of 80, x = 150 - 40 =
			// 110. The baseline sits 20 dip above the bottom.
			canvas.drawText(mText1,
											WIDTH / 2 - (mPaintText1.measureText(mText1) / 2),
											mBackgroundHeight - UIProperties.dipToPix(20f),
											mPaintText1);
		}

		view.setBitmap(AndroidBitmap.wrap(bitmap));

		return view;
	}

	/**
	 * Runs on the worker thread and is synchronized, so overlapping runs do not interleave. The
	 * new list is only swapped in on the main thread.
	 */
	synchronized void generateBackgrounds(Context context, String applicationId)
	{
		try
		{
			List<UtilStyleCalendar.Data> data = UtilStyleCalendar.loadColorSchemes(context, applicationId);

			ArrayList<BackgroundColorScheme> list = new ArrayList<>(data.size());

			for(UtilStyleCalendar.Data d : data)
			{
				list.add(new BackgroundColorScheme(d.getBgColor(), d.getTextColor(), d.getName()));
			}

			main.runLater(() ->
										{
											mBackgrounds.clear();
											mBackgrounds = list;
											AdapterCalendarColorSchemes.this.notifyDataSetChanged();
										});

		} catch(Throwable e)
		{
			// Failures caused by an interrupt end quietly. Any other error is logged, and the
			// current list stays in place.
			if(Interrupt.traceContainsInterrupt(e)) return;
			Log.e(getClass(), e);
		}
	}

	/**
	 * A single scheme tile holding a background color, a text color and a name. getUri returns
	 * null, and isForAllPages stays false until it is set.
	 */
	public class BackgroundColorScheme implements IBackground
	{
		private int		mColorBackground;
		private int		mColorText1;
		private String	mName;
		private boolean	isForAllPages;

		public BackgroundColorScheme(int colorBackground, int colorText1, String name)
		{
			mColorBackground = colorBackground;
			mColorText1 = colorText1;

			mName = name;
		}

		public void setForAllPages(boolean value)
		{
			isForAllPages = value;
		}

		public String getName()
		{
			return mName;
		}


		public int getColorBackground()
		{
			return mColorBackground;
		}


		public int getColorText1()
		{
			return mColorText1;
		}

		@Override
		public boolean isForAllPages()
		{
			return isForAllPages;
		}

		@Override
		public Id getUri()
		{
			return null;
		}
	}
}
