/*
 * Holds a normal and an active bitmap, decoded from drawable resources, scaled to a given height
 * and optionally tinted with a colour. The static colorBitmap helpers also build one-off tinted
 * bitmaps, such as the spinners used by AreaInfosEdit.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import de.brilaro.android.core.utils.BitmapFactoryCompat;

/**
 * This class manages resource ico and a clone (active state).
 */
class BmpIcon {
	/**
	 * Bitmap returned for the normal state; mBmpActive serves the active state.
	 */
	private Bitmap mBmp;
	private Bitmap mBmpActive;

	public BmpIcon(final Context context, final float height, final int res, final int resActive) {
		initWhite(context, height, res, resActive);
	}

	/**
	 * A null col keeps the resources' own colours; otherwise both states go through colorBitmap
	 * with that colour.
	 */
	public BmpIcon(final Context context, final float height, final int res, final int resActive, final Integer col) {
		if (col == null) {
			initWhite(context, height, res, resActive);
		} else {
			mBmp = BmpIcon.colorBitmap(context, res, col, height);
			mBmpActive = BmpIcon.colorBitmap(context, resActive, col, height);
		}
	}

	private void initWhite(final Context context, final float height, final int res, final int resActive) {
		final Bitmap bmp = BitmapFactoryCompat.decodeResource(context, res);
		// height is half the target height; e.g. height 19.5 and a resource 48 px tall give s = 39
		// / 48 = 0.8125, so 48 x 48 becomes 39 x 39.
		final float s = 2.0f * height / bmp.getHeight();
		mBmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * s), (int) (bmp.getHeight() * s), true);
		// createScaledBitmap can return the source itself when the size is unchanged, so the
		// source is recycled only when a new bitmap came back.
		if (mBmp != bmp) {
			bmp.recycle();
		}

		final Bitmap bmpActive = BitmapFactoryCompat.decodeResource(context, resActive);
		final float sActive = 2.0f * height / bmpActive.getHeight();
		mBmpActive = Bitmap.createScaledBitmap(bmpActive, (int) (bmpActive.getWidth() * sActive), (int) (bmpActive.getHeight() * sActive), true);
		if (mBmpActive != bmpActive) {
			bmpActive.recycle();
		}
	}

	public static Bitmap colorBitmap(final Context context, final int res, final int col, final float height) {
		Bitmap bmp = BitmapFactoryCompat.decodeResource(context, res);
		final float s = 2.0f * height / bmp.getHeight();
		final Bitmap tmp = bmp;
		bmp = Bitmap.createScaledBitmap(tmp, (int) (bmp.getWidth() * s), (int) (bmp.getHeight() * s), true);
		if (tmp != bmp) {
			tmp.recycle();
		}


		// Multiplying by opaque white changes nothing, so the scaled bitmap is returned untinted.
		if (col == 0xffffffff) {
			return bmp;
		}
		// Copies the bitmap into a new ARGB_8888 bitmap that the canvas can draw on, then frees
		// the scaled one.
		final Bitmap canvasBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(canvasBitmap);
		c.drawBitmap(bmp, 0, 0, null);
		bmp.recycle();

		// colorize
		c.drawColor(col, PorterDuff.Mode.MULTIPLY);
		return canvasBitmap;
	}

	/**
	 * Applies the same tint as the four-argument version, but at the resource's own size and
	 * without the shortcut for white.
	 */
	public static Bitmap colorBitmap(final Context context, final int res, final int col) {
		final Bitmap bmp = BitmapFactoryCompat.decodeResource(context, res);

		final Bitmap canvasBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(canvasBitmap);
		c.drawBitmap(bmp, 0, 0, null);
		bmp.recycle();

		// colorize
		c.drawColor(col, PorterDuff.Mode.MULTIPLY);
		return canvasBitmap;
	}

	public Bitmap get() {
		return mBmp;
	}

	/**
	 * true returns the active bitmap, false the normal one.
	 */
	public Bitmap get(final boolean active) {
		return active ? mBmpActive : mBmp;
	}


	public Bitmap getActive() {
		return mBmpActive;
	}
}
