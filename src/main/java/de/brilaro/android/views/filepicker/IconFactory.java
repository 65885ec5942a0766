/*
 * Draws square icon bitmaps from drawable resources, plus a placeholder tile for items still
 * loading. The four-argument createIcon does the real work: white background, black body inset by
 * the border width, then the symbol scaled to fit and centred, and finally a MULTIPLY tint. The
 * context-based overloads decode the resource and choose the border; createIconSimple repeats the
 * scaling on a transparent bitmap without frame or margin.
 */
package de.brilaro.android.views.filepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.BitmapFactoryCompat;
import de.brilaro.android.views.R;
import de.brilaro.core.math.UtilMath;

public class IconFactory {
	
	public static Bitmap createIcon(Context context, int iconSize, int colorFilter, int resId, boolean border) {
		// With border set, the black body is inset by 2 dp, leaving a white frame of that width.
		return createIcon(iconSize,border ? UIProperties.dipToPix(2) : 0,colorFilter,BitmapFactoryCompat.decodeResourceReuseExisting(context, resId));
	}
	
	public static Bitmap createIcon(Context context, int iconSize, int colorFilter, int resId) {
		return createIcon(context, iconSize, colorFilter, resId, true);
	}
	
	public static Bitmap createIcon(int iconSize, int insetBorder, int colorFilter, Bitmap symbol) {
		Bitmap res = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.RGB_565);
		Canvas g = new Canvas(res);

		g.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setFilterBitmap(true);
		g.drawRect(insetBorder, insetBorder, iconSize - insetBorder, iconSize - insetBorder, p);
		// The symbol is fitted into 76% of the icon, leaving a margin around it.
		int margin = (int) (iconSize * 0.76f);
		float scaleX = UtilMath.fitInside(symbol.getWidth(), symbol.getHeight(), margin, margin);
		// Centre of the icon in scaled canvas units. Example: iconSize 100 and scale 2 give cx 25;
		// a 38-pixel-wide symbol gets left 25 - 19 = 6, which becomes 12 pixels after scaling, so
		// it spans 12 to 88, centred.
		float cx = iconSize / scaleX / 2;
		float left = (cx - symbol.getWidth() / 2);
		float top = cx - symbol.getHeight() / 2;
		g.scale(scaleX, scaleX);
		g.drawBitmap(symbol, (int) left, (int) top, p);

		// Multiplying by white would change nothing, so that case is skipped.
		if(colorFilter != Color.WHITE) {
			g.drawColor(colorFilter, PorterDuff.Mode.MULTIPLY);
		}

		return res;
	}

	public static Bitmap createIconSimple(Context context, int iconSize, int colorFilter, int resId) {
		final Bitmap symbol = BitmapFactoryCompat.decodeResourceReuseExisting(context, resId);

		// ARGB_8888 keeps the area around the symbol transparent, unlike the opaque RGB_565 of
		// createIcon.
		Bitmap res = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas g = new Canvas(res);

		Paint p = new Paint();
		p.setFilterBitmap(true);
		int margin = (int) (iconSize * 1.0f);
		float scaleX = UtilMath.fitInside(symbol.getWidth(), symbol.getHeight(), margin, margin);
		float cx = iconSize / scaleX / 2;
		float left = (cx - symbol.getWidth() / 2);
		float top = cx - symbol.getHeight() / 2;
		g.scale(scaleX, scaleX);
		g.drawBitmap(symbol, (int) left, (int) top, p);

		if(colorFilter != Color.WHITE) {
			g.drawColor(colorFilter, PorterDuff.Mode.MULTIPLY);
		}

		return res;
	}
	
	
	public static Bitmap createBitmapLoading(Context context, int size, int density) {
		final int border = UIProperties.dipToPix(1);
		
		// The density argument is used as the bitmap's height.
		Bitmap res = Bitmap.createBitmap(size, density, Bitmap.Config.RGB_565);
		Canvas g = new Canvas(res);
		
		g.drawColor(0xffcecece);
		Paint p = new Paint();
		p.setColor(0xff222222);
		g.drawRect(border, border, size - border, density - border, p);
		
		Bitmap symbol = BitmapFactoryCompat.decodeResourceReuseExisting(context, R.drawable.spinner_48_outer_holo);
		// The spinner is drawn unscaled and centred; a null Paint uses default drawing.
		g.drawBitmap(symbol, size / 2 - symbol.getWidth() / 2, density / 2 - symbol.getHeight() / 2, null);
		
		return res;
	}
}
