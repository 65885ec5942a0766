package de.brilaro.bellerophonjni.api;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the native text layout engine: lays a text out in a box as lines (its line breaks,
 * and words wrapped at the box's width), aligned as the block properties say, at the format's size
 * (with auto fit: the largest size of the properties' range at which the lines fit the box), and
 * draws them with the platform's canvas in the format's fill colour into an image context.
 * Sizes are in points; fonts are the platform's default typeface.
 */
@Implements(className = "de.brilaro.bellerophonjni.api.Bellerophon", isInAndroidSdk = false)
public class ShadowBellerophon {
    private ShadowOutputContext out;

    @Implementation
    protected void create(OutputContext outputContext) {
        out = Shadow.extract(outputContext);
    }

    /** The box is {left, top, width, height} in points. */
    @Implementation
    protected void layout(String text, TextFormat textFormat, double[] box, BlockLayoutProperties properties) {
        ShadowTextFormat format = Shadow.extract(textFormat);
        ShadowBlockLayoutProperties props = Shadow.extract(properties);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float[] c = format.fill;
        paint.setColor(Color.argb(Math.round(c[3] * 255), Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255)));
        double size = props.autoFit && props.maxSize > 0 ? props.maxSize : format.size;
        List<String> lines = lines(text, paint, size, box[2]);
        while (props.autoFit && size > props.minSize && size > 1
                && (lines.size() * paint.getFontSpacing() > box[3] || widest(lines, paint) > box[2])) {
            size = Math.max(props.minSize, size - 0.5);
            lines = lines(text, paint, size, box[2]);
        }
        if (out == null || out.bitmap == null) {
            return; // no image to draw into
        }
        Canvas canvas = new Canvas(out.bitmap);
        canvas.scale((float) out.dpi, (float) out.dpi);
        float lineHeight = paint.getFontSpacing();
        float blockHeight = lines.size() * lineHeight;
        double y = box[1] + offset(props.vertical, box[3] - blockHeight) - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, (float) (box[0] + offset(props.horizontal, box[2] - paint.measureText(line))), (float) y, paint);
            y += lineHeight;
        }
    }

    /** The width and height of the text's lines at the format's size, in points. */
    @Implementation
    protected double[] measure(String text, TextFormat textFormat) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<String> lines = lines(text, paint, ((ShadowTextFormat) Shadow.extract(textFormat)).size, Double.MAX_VALUE);
        return new double[] {widest(lines, paint), lines.size() * paint.getFontSpacing()};
    }

    private static double offset(BlockLayoutProperties.Alignment align, double free) {
        return align == BlockLayoutProperties.Alignment.CENTER ? free / 2 : align == BlockLayoutProperties.Alignment.END ? free : 0;
    }

    private static float widest(List<String> lines, Paint paint) {
        float w = 0;
        for (String line : lines) {
            w = Math.max(w, paint.measureText(line));
        }
        return w;
    }

    /** The text's lines at the size: its own line breaks, and words wrapped at the width. */
    private static List<String> lines(String text, Paint paint, double size, double width) {
        paint.setTextSize((float) size);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && paint.measureText(longer) > width) {
                    lines.add(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
