// Part of the stand-in for androidx.emoji:emoji 1.x: the span EmojiCompat.process puts on each emoji.
package androidx.emoji.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class EmojiSpan extends ReplacementSpan {
    private final EmojiMetadata mMetadata;

    EmojiSpan(EmojiMetadata metadata) {
        mMetadata = metadata;
    }

    public final EmojiMetadata getMetadata() {
        return mMetadata;
    }

    private Paint paintFor(Paint paint) {
        Paint p = new Paint(paint);
        if (mMetadata.getTypeface() != null) {
            p.setTypeface(mMetadata.getTypeface());
        }
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint p = paintFor(paint);
        if (fm != null) {
            p.getFontMetricsInt(fm);
        }
        return Math.round(p.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Draws the original chars in the emoji typeface, where the library draws the glyph given
        // by the metadata id.
        canvas.drawText(text, start, end, x, y, paintFor(paint));
    }
}
