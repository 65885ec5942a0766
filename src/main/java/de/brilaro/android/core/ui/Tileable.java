/*
 * Draws a bitmap into a rectangle on a Canvas, either scaled to fill it or repeated horizontally
 * with each copy stretched to the rectangle's height.
 */
package de.brilaro.android.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Tileable
{
	/**
	 * Scratch rectangles shared by every call and overwritten each time.
	 */
	private static Rect mSrcH = new Rect();
	private static Rect mSrcV = new Rect();
	private static Rect mDst = new Rect();

	public static void stretchHorStretchVer(Bitmap bitmap, Canvas canvas, int left, int top, int right, int bottom,
			Paint paint)
	{
		mSrcH.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		mDst.set(left, top, right, bottom);
		canvas.drawBitmap(bitmap, mSrcH, mDst, paint);
	}

	public static void tileHorSloppyStretchVer(Bitmap bitmap, Canvas canvas, int left, int top, int right, int bottom,
			Paint paint)
	{
		int w = bitmap.getWidth();
		mSrcH.set(0, 0, w, bitmap.getHeight());
		mDst.set(0, 0, w, bottom - top);
		// Tiles continue while one starts before right, so the last may overrun it: width 30 over
		// 0..100 draws at 0, 30, 60 and 90, ending at 120.
		for (; left < right; left += w)
		{
			mDst.offsetTo(left, top);
			canvas.drawBitmap(bitmap, mSrcH, mDst, paint);
		}
	}

	public static void tileHorExactlyStretchVer(Bitmap bitmap, Canvas canvas, int left, int top, int right, int bottom,
			Paint paint)
	{
		int w = bitmap.getWidth();
		// Example: width 30 over 0..100 gives rest 10 and stopAt 90, so three full tiles, then the
		// bitmap's leftmost 10 columns fill 90..100 without horizontal scaling.
		int rest = (right - left) % w;
		int stopAt = right - rest;
		mSrcH.set(0, 0, w, bitmap.getHeight());
		mDst.set(0, 0, w, bottom - top);
		for (; left < stopAt; left += w)
		{
			mDst.offsetTo(left, top);
			canvas.drawBitmap(bitmap, mSrcH, mDst, paint);
		}
		// draw rest
		mSrcH.set(0, 0, rest, bitmap.getHeight());
		mDst.set(left, top, left + rest, bottom);
		canvas.drawBitmap(bitmap, mSrcH, mDst, paint);
	}
}
