/*
 * Computes the largest rectangle, centered in a source of size sWidth by sHeight, that has the
 * window's aspect ratio, and writes it into r. The float overload truncates the window sizes
 * first.
 */
package de.brilaro.android.core.math;

import android.graphics.Rect;

public class UtilMathAndroid {
    public static void fitOutsideCenter(int sWidth, int sHeight, float wWidth, float wHeight, Rect r) {

        fitOutsideCenter(sWidth, sHeight, (int) wWidth, (int) wHeight, r);
    }

    public static void fitOutsideCenter(int sWidth, int sHeight, int wWidth, int wHeight, Rect r) {

        float winAspect = wWidth / (float) wHeight;
        float srcAspect = sWidth / (float) sHeight;

        int resizeWidth = 0;
        int resizeHeight = 0;

        // Example: source 1000x500, window 100x100 gives width 1000*(1/2)=500, height 500, margins
        // 250 and 0, so r is (250,0,750,500).
        if (winAspect < srcAspect) {
            resizeWidth = (int) (sWidth * (winAspect / srcAspect));
            resizeHeight = sHeight;
        } else {
            resizeHeight = (int) (sHeight * (wHeight / (float) wWidth) * srcAspect);
            resizeWidth = sWidth;
        }

        r.set(0, 0, resizeWidth, resizeHeight);

        int lMargin = (sWidth / 2) - (resizeWidth / 2);
        int tmargin = (sHeight / 2) - (resizeHeight / 2);

        r.set(lMargin, tmargin, lMargin + resizeWidth, tmargin + resizeHeight);

    }

}
