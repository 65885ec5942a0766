/*
 * Measures itself as a square and draws either its current bitmap or a loading placeholder, scaled
 * to fit and centred. The bitmap is set directly or from a ListenableFuture, and either setter
 * cancels any earlier future. A future's result is applied only if that future is still the
 * current one, a check made while holding the view's monitor. A result that arrives off the main
 * thread triggers postInvalidate instead of invalidate.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.brilaro.wdg.IBitmap;

import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.concurrent.CancellationException;

/**
 * A view with a square layout that draws a bitmap scaled to fit its center.
 * Until a bitmap is available, the loading bitmap is drawn instead.
 *
 */
@Deprecated
public class ViewBitmapCenterInsideQuadratic extends View {

    private Bitmap mBitmapCurrent;
    private ListenableFuture<IBitmap> mBitmapFuture;
    private boolean mIsLoading;
    /**
     * A value of zero or below means no cap in onMeasure.
     */
    private int maxSize = -1;
    /**
     * Bitmap filtering smooths the image when the canvas scales it.
     */
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private int mPosX;
    private int mPosY;
    private boolean mShowDragging;
    private boolean mUseHeight = false;
    private final Bitmap mBitmapLoading;
    private Paint mPaintLoading;

    private int mBitmapLoadingX;
    private int mBitmapLoadingY;

    public ViewBitmapCenterInsideQuadratic(Context context, Bitmap bitmapLoading) {
        super(context);
        mIsLoading = true;
        setWillNotDraw(false);
        mBitmapLoading = bitmapLoading;

        mPaintLoading = new Paint();
        mPaintLoading.setAlpha(170);
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }

    public void setHeightAsBaseSize() {
        mUseHeight = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square layout based on the available width (or height), capped at maxSize if set.
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With a cap of 300, an available size of 500 gives 300x300 and 200 gives 200x200; with no
        // cap the available size is used for both sides.
        if (mUseHeight) {
            if (maxSize > 0 && availableHeight >= maxSize)
                setMeasuredDimension(maxSize, maxSize);
            else
                setMeasuredDimension(availableHeight, availableHeight); //quadratisches layout
        } else {
            if (maxSize > 0 && availableWidth >= maxSize)
                setMeasuredDimension(maxSize, maxSize);
            else
                setMeasuredDimension(availableWidth, availableWidth); //quadratisches layout
        }
    }

    /**
     * Scales to the view's width, or to its height if that would overflow. For a 400x400 view and
     * an 800x600 bitmap, scale is 0.5, the bitmap is placed at (-200,-100) and scaled about
     * (200,200), so it covers x 0..400 and y 50..350.
     */
    protected void drawFitCenter(Canvas canvas, Bitmap bmp) {
        float scale = (float) getWidth() / bmp.getWidth();

        if (bmp.getHeight() * scale > getHeight()) {
            scale = (float) getHeight() / bmp.getHeight();
        }

        canvas.save();

        int x = getWidth() / 2 - bmp.getWidth() / 2;
        int y = getHeight() / 2 - bmp.getHeight() / 2;
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(bmp, x, y, mPaint);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Falls back to the loading bitmap when a load is pending or when getBitmapAndNullIt has
        // cleared the current bitmap.
        if (!mIsLoading && mBitmapCurrent != null) {
            drawFitCenter(canvas, mBitmapCurrent);
        } else {
            drawFitCenter(canvas, mBitmapLoading);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        mIsLoading = false;

        // Interrupts any running load; clearing mBitmapFuture below also makes a late success from
        // it fail the identity check.
        if (mBitmapFuture != null) {
            mBitmapFuture.cancel(true);
        }

        mBitmapFuture = null;
        mBitmapCurrent = bitmap;

        // A null bitmap returns the view to the loading state so the placeholder is drawn.
        if (bitmap == null) {
            mIsLoading = true;
        }
        invalidate();
    }


    public synchronized void setBitmap(ListenableFuture<IBitmap> bitmap) {
        mIsLoading = true;
        if (mBitmapFuture != null) {
            // cancel the previous load without interrupting it
            mBitmapFuture.cancel(false);
        }

        mBitmapFuture = bitmap;
        final ListenableFuture<IBitmap> future = bitmap;
        // Only success is checked against the current future; failures from superseded futures
        // still reach mCallback.
        mBitmapFuture.addCallback(new FutureCallback<IBitmap>() {

            @Override
            public void onSuccess(IBitmap bmp) {
                synchronized (ViewBitmapCenterInsideQuadratic.this) {
                    // Only the load that is still current may set the bitmap.
                    if (mBitmapFuture != future) {
                        return;
                    }
                    mCallback.onSuccess(bmp);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                mCallback.onFailure(throwable);
            }
        });

        invalidate();
    }

    /**
     * Not synchronized and triggers no redraw; the next draw shows the loading bitmap.
     */
    public Bitmap getBitmapAndNullIt() {
        Bitmap mBitmapTmp = mBitmapCurrent;
        mBitmapCurrent = null;

        return mBitmapTmp;
    }

    public void showDragging(boolean show) {
        // Returning on an unchanged value avoids a needless redraw.
        if (show == mShowDragging)
            return;

        mShowDragging = show;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {

        if (selected == isSelected())
            return;

        super.setSelected(selected);

        invalidate();
    }

    private FutureCallback<IBitmap> mCallback = new FutureCallback<IBitmap>() {

        @Override
        public void onSuccess(IBitmap bmp) {
            // A null result is ignored, so the view keeps showing the loading bitmap.
            if (bmp == null) {
                return;
            }

            mBitmapCurrent = AndroidBitmap.createAndroidBitmap(bmp).unwrap();
            mIsLoading = false;

            // invalidate may only be called on the UI thread, so other threads use postInvalidate.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                invalidate();
            } else {
                postInvalidate();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Matches only the exact CancellationException class, which is the expected outcome of
            // the cancel calls in the setters; subclasses are still printed.
            if (throwable.getClass() == CancellationException.class) {
                return; // don't printStackTrace to output
            }
            throwable.printStackTrace();
        }
    };
}
