/*
 * Shows one background image as a rounded, center-cropped tile that can be dragged, taking the
 * image either directly or from a future. A mode field decides what drawContent paints: a dimmed
 * loading icon, a dimmed error icon, or the cropped bitmap. Each request bumps a sequence counter
 * whose object is also the lock for mode, bitmap and future, so a result from an older future is
 * dropped. setSize must run before layout and drawing, because it supplies both the measured size
 * and the icon positions.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.model.IDataLazy;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewBackground extends View implements DnDAbleView, IDataLazy {
    /**
     * Loading until a bitmap arrives, OK once one is set, error after a failed load; only changed
     * while holding the mCurrentSequence lock.
     */
    protected static final int MODE_BITMAP_LOADING = 0;
    protected static final int MODE_BITMAP_OK = 1;
    protected static final int MODE_BITMAP_ERROR = 2;
    private final Bitmap mBitmapLoading;
    private final Bitmap mBitmapError;
    protected Paint mPaintLoading;
    protected int mBitmapLoadingX;
    protected int mBitmapLoadingY;
    protected int mBitmapErrorX;
    protected int mBitmapErrorY;
    private int mWidth;
    private int mHeight;
    private int mMode = MODE_BITMAP_LOADING;
    /**
     * Counts bitmap requests; each MyCallback keeps the value from when it was registered and acts
     * only if it still matches.
     */
    private AtomicInteger mCurrentSequence = new AtomicInteger();

    private Bitmap mBitmapCurrent;
    private ListenableFuture<IBitmap> mBitmapFuture;
    protected Rect mSrc = new Rect();
    protected RectF mDst = new RectF();
    /**
     * While true, OK mode leaves the bitmap out, so the tile shows only its frame while its image
     * is being dragged.
     */
    private boolean mShowDragging;


    public ViewBackground(Context context, Bitmap bitmapLoading, Bitmap bitmapError) {
        super(context);
        setWillNotDraw(false);

        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mBitmapLoading = bitmapLoading;
        mBitmapError = bitmapError;
        mPaintLoading = new Paint();
        // Alpha 170 of 255 draws the loading and error icons partly transparent.
        mPaintLoading.setAlpha(170);

    }

    /**
     * Centers both icons in the given size; for example, width 200 and a 40 px wide loading icon
     * give x = 100 - 20 = 80.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mBitmapLoadingX = width / 2 - mBitmapLoading.getWidth() / 2;
        mBitmapLoadingY = mHeight / 2 - mBitmapLoading.getHeight() / 2;
        mBitmapErrorX = mWidth / 2 - mBitmapError.getWidth() / 2;
        mBitmapErrorY = mHeight / 2 - mBitmapError.getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The contour is drawn after the masked block, so it sits on top and is not cut by the
        // mask.
        Drawable drawableMask = getContext().getResources().getDrawable(R.drawable.view_background_cutout_round_edges);
        drawableMask.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Drawable drawableContour = getContext().getResources().getDrawable(R.drawable.view_background_contour_round_edges);
        drawableContour.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());


        UtilDrawable.drawMultWithMask(getWidth(), getHeight(), drawableMask, canvas, new Runnable() {
            @Override
            public void run() {
                drawContent(canvas);
                ViewBackground.super.onDraw(canvas);
            }
        });
        drawableContour.draw(canvas);

    }

    /**
     * Runs inside the mask callback under the sequence lock, so mode and bitmap can't change
     * mid-draw; in OK mode with no bitmap nothing is drawn.
     */
    protected void drawContent(Canvas canvas) {
        synchronized (mCurrentSequence) {
            if (mMode == MODE_BITMAP_LOADING) { // loading on top of normal background
                canvas.drawBitmap(mBitmapLoading, mBitmapLoadingX, mBitmapLoadingY, mPaintLoading);
            } else if (mMode == MODE_BITMAP_ERROR) {
                canvas.drawBitmap(mBitmapError, mBitmapErrorX, mBitmapErrorY, mPaintLoading);
            } else {
                if (!mShowDragging) {
                    if (mBitmapCurrent != null) {
                        synchronized (mBitmapCurrent) {
                            recalcRects();
                            canvas.drawBitmap(mBitmapCurrent, mSrc, mDst, null);

                        }
                    }
                }
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    /**
     * Center-crops the bitmap to the padded view's aspect ratio so it fills mDst undistorted.
     * Example: view 100x200 (aspect 0.5), bitmap 400x400 (aspect 1.0) gives clip_w = 200,
     * clip_xoff = -(100 - 200) = 100, so mSrc is (100, 0, 300, 400).
     */
    private void recalcRects() {
        synchronized (mCurrentSequence) {
            int padding = 0;
            int width = mWidth - getPaddingLeft() - getPaddingRight();
            int height = mHeight - getPaddingTop() - getPaddingBottom();

            float androidViewAspect = width / (float) height;
            float androidBitmapAspect = mBitmapCurrent.getWidth() / (float) mBitmapCurrent.getHeight();


            int clip_w = width;
            int clip_h = height;

            int clip_xoff = 0;
            int clip_yoff = 0;


            if (androidViewAspect < androidBitmapAspect) {
                clip_w = (int) (mBitmapCurrent.getWidth() * (androidViewAspect / androidBitmapAspect));
                // Clamped to at least 1 px so an extreme aspect ratio never yields an empty source
                // rect.
                clip_w = Math.max(1, clip_w);
                clip_h = mBitmapCurrent.getHeight();

                clip_xoff = -((clip_w / 2) - (mBitmapCurrent.getWidth() / 2));

            } else {
                clip_w = mBitmapCurrent.getWidth();
                // The bitmap is taller than the view, so it keeps full width and crops height.
                clip_h = (int) (mBitmapCurrent.getHeight() * (androidBitmapAspect / androidViewAspect));
                clip_h = Math.max(1, clip_h);

                // Example: view 200x100, bitmap 400x400 gives clip_h = 200 and clip_yoff = 100, so
                // mSrc is (0, 100, 400, 300).
                clip_yoff = -((clip_h / 2) - (mBitmapCurrent.getHeight() / 2));
            }


            mSrc.set(clip_xoff + padding, clip_yoff + padding, clip_xoff + clip_w + padding, clip_yoff + clip_h + padding);
            mDst.set(getPaddingLeft(), getPaddingTop(), mWidth - getPaddingRight(), mHeight - getPaddingBottom());


        }
    }


    /**
     * Bumping the sequence makes any late callback from the cancelled future ignore its result.
     */
    public void setBitmap(Bitmap bitmap) {
        synchronized (mCurrentSequence) {
            mCurrentSequence.incrementAndGet();
            if (mBitmapFuture != null) {
                mBitmapFuture.cancel(false);
            }
            mBitmapFuture = null;

            mMode = MODE_BITMAP_OK;
            mBitmapCurrent = bitmap;
            invalidate();
        }
    }

    /**
     * The argument must not be null, since a callback is added to it; the previous future is
     * cancelled without interrupting it.
     */
    public void setBitmap(ListenableFuture<IBitmap> bitmap) {
        synchronized (mCurrentSequence) {
            int sequence = mCurrentSequence.incrementAndGet();
            mMode = MODE_BITMAP_LOADING;
            if (mBitmapFuture != null) {
                mBitmapFuture.cancel(false);
            }
            mBitmapFuture = bitmap;


            mBitmapFuture.addCallback(new MyCallback(sequence));
            invalidate();
        }
    }

    public void setBitmapSize(int width, int height) {


    }

    /**
     * Hands the bitmap to the caller and clears the field, so afterwards isDragable is false and
     * OK mode draws nothing until a new bitmap is set.
     */
    public IBitmap getBitmapAndNullIt() {
        synchronized (mCurrentSequence) {
            Bitmap bitmapCurrent = mBitmapCurrent;
            mBitmapCurrent = null;
            return AndroidBitmap.wrap(bitmapCurrent);
        }
    }

    public void setDraggingVisible(boolean isVisible) {
        if (isVisible == mShowDragging) {
            return; // dont invalidate
        }
        this.mShowDragging = isVisible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is 0 by 0 until setSize has run.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void drawDnD(Canvas canvas) {
        // Paints the background drawable first, then the normal draw pass, into the drag canvas.
        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        draw(canvas);
    }

    @Override
    public int getDnDWidth() {
        synchronized (mCurrentSequence) {
            if (getBackground() != null) {
                return getBackground().getBounds().width();
            }
            if (mBitmapCurrent != null) {
                return mBitmapCurrent.getWidth();
            }

        }

        return 0;

    }

    @Override
    public int getDnDHeight() {
        synchronized (mCurrentSequence) {
            if (getBackground() != null) {
                return getBackground().getBounds().height();
            }
            if (mBitmapCurrent != null) {
                return mBitmapCurrent.getHeight();
            }

        }

        return 0;
    }

    @Override
    public void setSelected(boolean selected) {
        // Skips the redraw when the state is unchanged.
        if (selected == isSelected()) {
            return;
        }
        super.setSelected(selected); // traditional selection Mode
        invalidate();
    }


    @Override
    public boolean isDragable() {
        // A tile that is still loading, has failed or has given its bitmap away cannot be dragged.
        synchronized (mCurrentSequence) {
            return mBitmapCurrent != null && mMode != MODE_BITMAP_ERROR;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    /**
     * The sequence is not bumped here, so if the future then fails with a plain
     * CancellationException, onFailure leaves the mode at loading.
     */
    public void stopLoading() {
        synchronized (mCurrentSequence) {
            if (mBitmapFuture != null) {
                mBitmapFuture.cancel(false);
            }
        }
    }

    /**
     * May run on any thread, so it takes the lock, checks its sequence, and calls invalidate only
     * on the main thread, posting the redraw otherwise.
     */
    private class MyCallback implements FutureCallback<IBitmap> {
        int mSequence;

        public MyCallback(int sequence) {
            mSequence = sequence;
        }

        @Override
        public void onSuccess(IBitmap result) {
            synchronized (mCurrentSequence) {
                if (mSequence != mCurrentSequence.get()) {
                    return; // other request happened in between
                }
                mBitmapCurrent = AndroidBitmap.createAndroidBitmap(result).unwrap();
                mMode = MODE_BITMAP_OK;

                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            synchronized (mCurrentSequence) {
                if (mSequence != mCurrentSequence.get()) {
                    return; // other request happened in between
                }

                // The exact class is compared, so subclasses of CancellationException and all
                // other failures switch to error mode.
                if (t.getClass() == CancellationException.class) { // cancellation is ignored
                    return;
                }
                t.printStackTrace();

                mMode = MODE_BITMAP_ERROR;
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
    }

    protected final int getMode() {
        return mMode;
    }

    @Override
    public boolean hasFinishedLoading() {
        return mMode != MODE_BITMAP_LOADING;
    }


    public View getView() {
        return this;
    }

}
