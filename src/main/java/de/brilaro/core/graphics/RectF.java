package de.brilaro.core.graphics;

/**
 * Rectangle of float coordinates (left, top, right, bottom), independent of android.graphics:
 * the graphics library's RectF under the name that the text layout code imports.
 */
public class RectF extends com.brilaro.wdg.RectF {

    public RectF() {
    }

    public RectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public RectF(com.brilaro.wdg.RectF src) {
        super(src);
    }
}
