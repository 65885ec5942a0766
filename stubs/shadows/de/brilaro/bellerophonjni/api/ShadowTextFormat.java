package de.brilaro.bellerophonjni.api;

import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the text layout engine's text format (see {@link ShadowBellerophon}): the size in
 * points, the fill and stroke colours (r, g, b, a in 0..1), the stroke width and the font chain.
 */
@Implements(className = "de.brilaro.bellerophonjni.api.TextFormat", isInAndroidSdk = false)
public class ShadowTextFormat {
    /** The size when none is set, in points. */
    static final double DEFAULT_SIZE = 12;
    double mSize = DEFAULT_SIZE;
    int mFill = Color.BLACK;
    int mStroke = Color.TRANSPARENT;
    float mStrokeWidth;
    FontChain mFonts;

    static int argb(float[] rgba) {
        return Color.argb(Math.round(rgba[3] * 255), Math.round(rgba[0] * 255), Math.round(rgba[1] * 255), Math.round(rgba[2] * 255));
    }

    @Implementation
    protected void create() {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void setSize(double size) {
        mSize = size;
    }

    @Implementation
    protected void setStrokeWidth(float percentOfSize) {
        mStrokeWidth = percentOfSize;
    }

    @Implementation
    protected void setStrokeColor(float[] rgba) {
        mStroke = argb(rgba);
    }

    @Implementation
    protected void setFillColor(float[] rgba) {
        mFill = argb(rgba);
    }

    @Implementation
    protected void setFonts(FontChain fonts) {
        mFonts = fonts;
    }
}
