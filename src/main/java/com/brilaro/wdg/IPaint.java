/*
 * Sets how a canvas draws shapes, text and bitmaps, and measures text; instances come from
 * IGraphics.createPaint and name their graphics through getGraphics.
 */
package com.brilaro.wdg;

import android.graphics.Paint;

/**
 * Style and colour information for drawing on a canvas.
 */
public interface IPaint extends IWDGObject {

    enum Style {
        FILL,
        STROKE,
        FILL_AND_STROKE
    }

    enum Join {
        MITER,
        ROUND,
        BEVEL
    }

    void setSubpixelText(boolean b);

    void setAntiAlias(boolean b);

    void setFilterBitmap(boolean b);

    void setAlpha(int alpha);

    void setColor(int color);

    void setStrokeWidth(float width);

    ITypeface setTypeface(ITypeface typeface);

    IColorFilter setColorFilter(IColorFilter colorFilter);

    float measureText(String s);

    /**
     * Returns the platform's own FontMetrics type, so callers of this method depend on the Android
     * graphics API.
     */
    Paint.FontMetrics getTextFontMetrics(CharSequence s);

    float descent();

    void setTextSize(float sizeInPixels);

    float getTextSize();

    void setUnderlineText(boolean b);

    void setStyle(Style style);

    void setShader(IShader shader);

    IXfermode setXfermode(IXfermode xfermode);

    void setStrokeJoin(Join join);
}
