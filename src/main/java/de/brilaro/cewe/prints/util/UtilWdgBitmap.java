package de.brilaro.cewe.prints.util;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;

import de.brilaro.core.math.Vec2f;

/**
 * Bitmap transformations of the print renderings.
 */
public class UtilWdgBitmap {

	/**
	 * A bitmap of the given size (rounded) with the source drawn through the matrix, filtered, on a
	 * transparent background. The source is returned itself when the matrix is the identity and the
	 * size is the source's; the caller destroys the source only when a new bitmap came back.
	 */
	public static IBitmap createTransformedBitmap(Vec2f size, IMatrix matrix, IBitmap source) {
		int width = Math.max(1, Math.round(size.getX()));
		int height = Math.max(1, Math.round(size.getY()));
		if (matrix.isIdentity() && width == source.getWidth() && height == source.getHeight()) {
			return source;
		}
		IGraphics graphics = source.getGraphics();
		IBitmap result = graphics.createBitmap(width, height);
		result.eraseColor(0);
		ICanvas canvas = graphics.createCanvas(result);
		IPaint paint = graphics.createPaint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(source, matrix, paint);
		return result;
	}
}
