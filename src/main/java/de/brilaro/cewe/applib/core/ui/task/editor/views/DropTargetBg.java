/*
 * Drawable that paints a fixed-size icon centred in its bounds, with an optional label drawn over
 * the icon and another drawn below it. The constructor prepares the scaled icon and the text paint
 * once. setInnerText and setOuterText cache each label together with its measured width, and draw
 * reads those cached values to lay out the block on every frame.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.BitmapFactoryCompat;

public class DropTargetBg extends Drawable {
    private final Bitmap mBmpIcon;
    private final Paint mPaintEnabled = new Paint();
    private String mInnerText;
    private float mInnerTextWidth;
    private String mOuterText;
    private float mOuterTextWidth;
    private Paint mPaintText;
    private int mOuterTextMargin;

    public DropTargetBg(Context context, int icon) {
        mPaintEnabled.setColor(0xff00ff00);
        Bitmap bm = BitmapFactoryCompat.decodeResourceReuseExisting(context, icon);

        // The icon is always scaled to a 60dp square whatever the resource size. The source is
        // recycled only if createScaledBitmap returned a different bitmap and the source is
        // mutable, so the kept icon is never freed here.
        int scaledSize = UIProperties.dipToPix(60);
        mBmpIcon = Bitmap.createScaledBitmap(bm, scaledSize, scaledSize, true);
        if (bm != mBmpIcon && bm.isMutable()) {
            bm.recycle();

        }

        mPaintText = new Paint();
        mPaintText.setColor(0xff4f4f4f);
        mPaintText.setTextSize(UIProperties.dipToPix(14));
        mOuterTextMargin = UIProperties.dipToPix(10);
    }

    public void setInnerText(String text) {
        // The width is measured once here so draw can centre the label without measuring again.
        // Text and width must change together, so labels go only through these setters.
        mInnerTextWidth = mPaintText.measureText(text);
        mInnerText = text;
    }

    public void setOuterText(String text) {
        mOuterTextWidth = mPaintText.measureText(text);
        mOuterText = text;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final int w = bounds.width();
        final int h = bounds.height();

        int x, y;
        x = bounds.left + w / 2 - mBmpIcon.getWidth() / 2;

        if (mOuterText != null) {
            // With an outer label, the icon, the margin and one text height are centred as a
            // single block. For example, with height 200, icon 60, margin 10 and text 14, y = 100
            // - 84/2 = 58.
            y = (int) (bounds.top + h / 2 - (mBmpIcon.getHeight() + mOuterTextMargin + mPaintText.getTextSize()) / 2);
        } else {
            y = bounds.top + h / 2 - mBmpIcon.getHeight() / 2;
        }

        canvas.drawBitmap(mBmpIcon, x, y, null);
        if (mInnerText != null) {
            int tx = (int) (x + mBmpIcon.getWidth() / 2 - mInnerTextWidth / 2);
            // The baseline sits half a text size below the icon's centre, so the label looks
            // vertically centred on the icon.
            int ty = (int) (y + mBmpIcon.getHeight() / 2 + mPaintText.getTextSize() / 2);
            canvas.drawText(mInnerText, tx, ty, mPaintText);

        }

        if (mOuterText != null) {
            int tx = (int) (x + mBmpIcon.getWidth() / 2 - mOuterTextWidth / 2);
            // The baseline is one text size below the margin under the icon, which matches the
            // block height used when computing y.
            int ty = (int) (y + mBmpIcon.getHeight() + mOuterTextMargin + mPaintText.getTextSize());
            canvas.drawText(mOuterText, tx, ty, mPaintText);
        }


    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
