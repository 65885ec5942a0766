package de.brilaro.cewe.prints.util;

import com.brilaro.wdg.IMatrix;

import de.brilaro.core.math.Vec2f;

/**
 * Fitting of one size into another: the uniform scale that fits a size inside (all of it visible)
 * or outside (covering all of the other) of another size, the scaled sizes and the matrix that
 * centres the covering size.
 */
public class UtilWdgMath {

	/**
	 * The scale that makes size fit inside bounds, e.g. 400x300 into 200x200 gives 0.5.
	 */
	public static float scaleFitInside(Vec2f size, Vec2f bounds) {
		return Math.min(bounds.getX() / size.getX(), bounds.getY() / size.getY());
	}

	/**
	 * The scale that makes size cover bounds, e.g. 400x300 over 200x200 gives 2/3.
	 */
	public static float scaleFitOutside(Vec2f size, Vec2f bounds) {
		return Math.max(bounds.getX() / size.getX(), bounds.getY() / size.getY());
	}

	public static Vec2f dimFitInside(Vec2f size, Vec2f bounds) {
		return size.mul(scaleFitInside(size, bounds));
	}

	public static Vec2f dimFitOutside(Vec2f size, Vec2f bounds) {
		return size.mul(scaleFitOutside(size, bounds));
	}

	/**
	 * Sets the matrix to scale size so that it covers bounds, centred on bounds. It only scales and
	 * translates, so it can always be inverted.
	 */
	public static void matrixFitOutsideCenter(IMatrix matrix, Vec2f size, Vec2f bounds) {
		float scale = scaleFitOutside(size, bounds);
		matrix.setScale(scale, scale);
		matrix.postTranslate((bounds.getX() - size.getX() * scale) / 2f, (bounds.getY() - size.getY() * scale) / 2f);
	}
}
