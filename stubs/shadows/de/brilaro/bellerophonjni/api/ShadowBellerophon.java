package de.brilaro.bellerophonjni.api;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Small working stand-in for the text layout engine (its native library can't be had), with the
 * shadows of its output context, text format, font chain, fonts and block properties beside it:
 * a text is laid out with Android's own text layout into the block (points of the output), broken
 * into lines at its width, aligned as the block properties say, in the format's size (or the
 * largest size between the block's automatic sizes that fits), fill colour and first font; an
 * image output draws it into its bitmap.
 */
@Implements(className = "de.brilaro.bellerophonjni.api.Bellerophon", isInAndroidSdk = false)
public class ShadowBellerophon {
    private OutputContext mOutput;

    @Implementation
    protected void create(OutputContext output) {
        mOutput = output;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void layout(String text, TextFormat format, double[] block, BlockLayoutProperties properties) {
        ShadowBlockLayoutProperties props = Shadow.extract(properties);
        float left = (float) (block[0] + props.mMargin[0] + props.mRelativeMargin[0] * block[2]);
        float top = (float) (block[1] + props.mMargin[2] + props.mRelativeMargin[2] * block[3]);
        float width = (float) (block[2] - props.mMargin[0] - props.mMargin[1] - (props.mRelativeMargin[0] + props.mRelativeMargin[1]) * block[2]);
        float height = (float) (block[3] - props.mMargin[2] - props.mMargin[3] - (props.mRelativeMargin[2] + props.mRelativeMargin[3]) * block[3]);
        double size = ((ShadowTextFormat) Shadow.extract(format)).mSize;
        StaticLayout lines = lines(text, format, size, width, props.mHorizontal);
        if (props.mAutoFit && props.mMaxSize > 0) {
            size = props.mMaxSize;
            lines = lines(text, format, size, width, props.mHorizontal);
            while (lines.getHeight() > height && size * 0.9 >= props.mMinSize) {
                size *= 0.9;
                lines = lines(text, format, size, width, props.mHorizontal);
            }
        }
        float free = height - lines.getHeight();
        float y = top + (props.mVertical == BlockLayoutProperties.Alignment.CENTER ? free / 2
                : props.mVertical == BlockLayoutProperties.Alignment.END ? free : 0);
        Canvas canvas = ((ShadowOutputContext) Shadow.extract(mOutput)).canvas();
        if (canvas != null) {
            canvas.translate(left, y);
            lines.draw(canvas);
        }
    }

    @Implementation
    protected void render(double x, double y, String text, TextFormat format) {
        Canvas canvas = ((ShadowOutputContext) Shadow.extract(mOutput)).canvas();
        if (canvas != null) {
            canvas.drawText(text, (float) x, (float) y, paint(format, ((ShadowTextFormat) Shadow.extract(format)).mSize));
        }
    }

    /** The text's bounds in points (left, top, right, bottom: from 0,0 its width and height), in one line per line of the text. */
    @Implementation
    protected double[] measure(String text, TextFormat format) {
        TextPaint paint = paint(format, ((ShadowTextFormat) Shadow.extract(format)).mSize);
        float width = 0;
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, paint.measureText(line));
        }
        StaticLayout lines = lines(text, format, ((ShadowTextFormat) Shadow.extract(format)).mSize, Math.max(1, width), BlockLayoutProperties.Alignment.START);
        return new double[] {0, 0, width, lines.getHeight()};
    }

    private static StaticLayout lines(String text, TextFormat format, double size, float width, BlockLayoutProperties.Alignment horizontal) {
        Layout.Alignment alignment = horizontal == BlockLayoutProperties.Alignment.CENTER ? Layout.Alignment.ALIGN_CENTER
                : horizontal == BlockLayoutProperties.Alignment.END ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint(format, size), Math.max(1, (int) Math.ceil(width)))
                .setAlignment(alignment).setIncludePad(false).build();
    }

    private static TextPaint paint(TextFormat format, double size) {
        ShadowTextFormat f = Shadow.extract(format);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize((float) size);
        paint.setColor(f.mFill);
        if (f.mFonts != null) {
            ShadowFontChain chain = Shadow.extract(f.mFonts);
            if (!chain.mFonts.isEmpty()) {
                Typeface typeface = ((ShadowRawFont) Shadow.extract(chain.mFonts.get(0))).mTypeface;
                paint.setTypeface(typeface);
            }
        }
        return paint;
    }
}
