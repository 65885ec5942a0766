/*
 * Holds an Android ColorFilter behind IColorFilter; getDelegate hands the stored filter back for
 * Android drawing calls.
 */
package de.brilaro.wdg.android;

import android.graphics.ColorFilter;

import com.brilaro.wdg.IColorFilter;

public class AndroidColorFilter implements IColorFilter {
    ColorFilter mColorFilter;

    public AndroidColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
    }

    public ColorFilter getDelegate() {
        return mColorFilter;
    }
}
