/*
 * Shows a text view that, while selected, fills a triangle in its bottom-right corner and draws a
 * white-tinted check bitmap over it. The bitmap, paints and rectangles are built once by init,
 * which every constructor calls. The triangle path is built on the first selected draw from the
 * measured size at that time, and later draws reuse it.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.brilaro.cewe.applib.book.R;

public class EdgeSelectionTextView extends AppCompatTextView {

    private Bitmap blueCheckEdge;
    private Paint mCheckPaint;
    private Path mTriangle;
    private Paint mTrianglePaint;
    private Rect mDstRect;
    private Rect mSrcRect;

    public EdgeSelectionTextView(final Context context) {
        super(context);
        init();
    }

    public EdgeSelectionTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdgeSelectionTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Clears the will-not-draw flag so onDraw runs and the corner overlay can be painted.
        setWillNotDraw(false);
        // The check is rendered to a bitmap once here, so onDraw only has to scale and blit it.
        blueCheckEdge = getBitmapFromVectorDrawable(getContext(), R.drawable.ico_common_check);

        mCheckPaint = new Paint();
        mCheckPaint.setAntiAlias(true);
        mCheckPaint.setFilterBitmap(true);

        mTrianglePaint = new Paint();
        mTrianglePaint.setAntiAlias(true);
        mTrianglePaint.setFilterBitmap(true);
        mTrianglePaint.setColor(getContext().getResources().getColor(R.color.filepicker_selection_counter_color));
        mTrianglePaint.setStyle(Paint.Style.FILL);

        mDstRect = new Rect();
        mSrcRect = new Rect();
    }

    private Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Below API 21 the drawable is wrapped for compat tinting and mutated so the white tint
        // does not change the drawable state it shares with others.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.white));
        // The bitmap takes the drawable's intrinsic size, and the drawable is stretched over the
        // whole canvas, so the check fills the bitmap exactly.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (isSelected() && blueCheckEdge != null) {
            // Integer maths throughout: a height of 100 gives smallEdge 50 and bigEdge (50 / 5) *
            // 6 = 60, while a height of 97 gives 48 and 9 * 6 = 54.
            final int smallEdge = getMeasuredHeight() / 2;
            final int bigEdge = ((smallEdge / 5) * 6);

            // The path keeps the size measured on its first build; it is not rebuilt when the view
            // is later measured differently.
            if (mTriangle == null) {
                mTriangle = new Path();
                // The corners are (width - bigEdge, height), (width, smallEdge) and (width,
                // height), which gives a right angle at the bottom-right corner.
                mTriangle.moveTo(getMeasuredWidth() - bigEdge, getMeasuredHeight());
                mTriangle.lineTo(getMeasuredWidth(), smallEdge);
                mTriangle.lineTo(getMeasuredWidth(), getMeasuredHeight());
                mTriangle.lineTo(getMeasuredWidth() - bigEdge, getMeasuredHeight());
            }

            canvas.drawPath(mTriangle, mTrianglePaint);

            mSrcRect.set(0, 0, blueCheckEdge.getWidth(), blueCheckEdge.getHeight());
            final int factor = 3;
            // factor / 2f is 1.5, so the check box is bigEdge / 1.5 wide and smallEdge / 1.5 high
            // at the bottom-right corner; bigEdge 60 and smallEdge 50 give a 40 by 33 box, the
            // cast truncating 33.3.
            mDstRect.set(getMeasuredWidth() - ((int) (bigEdge / (factor / 2f))), getMeasuredHeight() - ((int) (smallEdge / (factor / 2f))),
                    getMeasuredWidth(), getMeasuredHeight());

            canvas.drawBitmap(blueCheckEdge, mSrcRect, mDstRect, mCheckPaint);
        }
    }
}
