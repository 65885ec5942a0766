/*
 * Contract for reusing Bitmaps: borrow one of a given size and config, return it when finished,
 * and clear the pool to drop what it holds.
 */
package de.brilaro.wdg.android;

import android.graphics.Bitmap;

public interface BitmapPool{
	Bitmap borrowBitmap(int width,int height,Bitmap.Config cfg);
	void returnBitmap(Bitmap bmp);
	void clear();
}
