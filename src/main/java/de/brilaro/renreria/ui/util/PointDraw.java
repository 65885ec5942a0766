/*
 * Drawable that previews the current pen as a centered circle over a checked background. The
 * circle's size scales with the pen width relative to DrawingToolWidthPicker.MAX_WIDTH. An eraser
 * pen is drawn as a thin black outline instead of a filled disc. setPen swaps the pen, and the
 * next draw shows the change.
 */
package de.brilaro.renreria.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.renreria.R;
import de.brilaro.renreria.model.PenSettings;
import de.brilaro.renreria.ui.DrawingToolWidthPicker;

public class PointDraw extends Drawable {

	int penWidth;

	PenSettings pen;

	Paint paint;

	Bitmap backgroundBitmap;

	public PointDraw(Context context, int width, PenSettings pen) {
		penWidth = width;
		paint = new Paint();
		backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_checked);
		this.pen = pen;
	}

	public void setPen(PenSettings pen) {
		this.pen = pen;
	}

	@Override
	public void draw(Canvas canvas) {

		int padding = UIProperties.dipToPix(1f);
		canvas.drawColor(Color.BLACK);
		Rect r = getBounds();
		int totalPixels = r.right - r.left;
		int totalPixelsHeight = r.bottom - r.top;
		int diff = Math.min(totalPixels, totalPixelsHeight);
		int minPixel = diff / 2;
		// Radius in pixels is half the shorter bound side times the pen's share of the maximum
		// width. Example: bounds 100x60 and a pen at half the maximum give minPixel 30 and
		// usedWidth 15. That makes paddingLeft 50-15=35 and paddingTop 30-15=15, so the oval is
		// about 30 pixels across, less twice the padding.
		float usedWidth = (minPixel)
				* (pen.getWidth() * 1f / DrawingToolWidthPicker.MAX_WIDTH);
		int paddingLeft = (int) (totalPixels / 2 - usedWidth);
		int paddingTop = (int) (totalPixelsHeight / 2 - usedWidth);
		int c = pen.getColor();
		boolean fill = true;
		if (pen.isEraser()) {
			c = Color.BLACK;
			paint.setStrokeWidth(1);
			paint.setStyle(Style.STROKE);
			fill = false;
		} else {
			paint.setStyle(Style.FILL);
		}

		paint.setColor(c);

		if (backgroundBitmap != null) {
			// The source rectangle takes the canvas width and the bitmap height, and it is
			// stretched into the canvas inset by the one-dip padding on each side.
			canvas.drawBitmap(backgroundBitmap,
					new Rect(0, 0, canvas.getWidth(), backgroundBitmap
							.getHeight()), new Rect(padding, padding,
							canvas.getWidth() - padding, canvas.getHeight()
									- padding), new Paint());
		}

		canvas.drawArc(new RectF(r.left + padding + paddingLeft, r.top
				+ padding + paddingTop, r.right - paddingLeft - padding,
				r.bottom - paddingTop - padding), 0, 360, fill, paint);

	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

}
