/*
 * Builds an Android ColorMatrixColorFilter from a float matrix and stores it in the parent.
 * getDelegate narrows the return type with a cast that matches what the constructor stores.
 */
package de.brilaro.wdg.android;

import android.graphics.ColorMatrixColorFilter;

import com.brilaro.wdg.IColorMatrixColorFilter;

public class AndroidColorMatrixColorFilter extends AndroidColorFilter
		implements IColorMatrixColorFilter {

	@Override
	public ColorMatrixColorFilter getDelegate() {

		return ((ColorMatrixColorFilter) super.getDelegate());
	}

	public AndroidColorMatrixColorFilter(float[] matrix) {
		super(new ColorMatrixColorFilter(matrix));

	}

}
