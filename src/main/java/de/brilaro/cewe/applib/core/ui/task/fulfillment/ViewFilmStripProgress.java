/*
 * Shows a film strip bitmap as a progress bar: the whole strip is drawn at half brightness, then
 * the part left of the progress edge is drawn again unfiltered. The view's size is fixed by the
 * constructor, and setProgress moves the edge as a percentage of that width and requests a redraw.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ViewFilmStripProgress extends View {
	private Paint mWhite;
	private Paint mBlack;
	private Bitmap mFilmStripBitmap;
	private RectF mProgressRect;
	private int mWidth;
	private int mHeight;

	public ViewFilmStripProgress(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mWhite = new Paint();
		mWhite.setAntiAlias(true);
		mBlack = new Paint();
		mBlack.setAntiAlias(true);

		// darkens the colors to half brightness, alpha unchanged
		ColorMatrix cm1 = new ColorMatrix(new float[] { .5f, 0, 0, 0, 0,
				0, .5f, 0, 0, 0,
				0, 0, .5f, 0, 0,
				0, 0, 0, 1, 0,
		});
		mBlack.setColorFilter(new ColorMatrixColorFilter(cm1));

	}

	public void setFilmStripBitmap(Bitmap filmStripBitmap) {
		mFilmStripBitmap = filmStripBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Created on the first draw with a 1-pixel width, so setProgress calls before that only
		// invalidate.
		if (mProgressRect == null) {
			mProgressRect = new RectF(0, 0, 1, mHeight);
		}
		if (mFilmStripBitmap != null) {
			canvas.drawBitmap(mFilmStripBitmap, 0, 0, mBlack);
			canvas.save();
			canvas.clipRect(mProgressRect);
			canvas.drawBitmap(mFilmStripBitmap, 0, 0, mWhite);
			canvas.restore();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always reports the constructor size.
		setMeasuredDimension(mWidth, mHeight);
	}

	public void setProgress(float progressPercent) {
		if (mProgressRect != null) {
			// Example: width 400 and progress 25 place the right edge at 100.
			mProgressRect.right = mWidth * (progressPercent / 100);
		}
		invalidate();
	}
}
