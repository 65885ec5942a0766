/*
 * Shows one image, either a bitmap set directly, a bitmap delivered later by a future, or a
 * wrapped Drawable, scaled into the view's content box. A mode field picks what onDraw paints: the
 * loading placeholder while a future is pending, the error placeholder after failure, or the
 * loaded content. onMeasure alone sizes the view and fills the source and destination rectangles
 * that onDraw and drawDnD read, so changes to bitmap size, limits or scale type need a new measure
 * to show. Setters cancel any pending future before replacing content, and so does detaching from
 * the window.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.StateSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.model.IDataLazy;
import de.brilaro.android.core.utils.BitmapFactoryCompat;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.UtilMath;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.Arrays;

@Deprecated
public class ViewImage extends View implements DnDAbleView, IDataLazy {
  private static final boolean DEBUG = false;
  /**
   * The three values of mMode: LOADING draws the loading placeholder, ERROR the error placeholder,
   * and OK the current bitmap or drawable.
   */
  protected static final int MODE_BITMAP_LOADING = 0;
  protected static final int MODE_BITMAP_OK = 1;
  protected static final int MODE_BITMAP_ERROR = 2;
  /**
   * Optional placeholders passed to the constructor; when null, nothing is drawn in the matching
   * mode.
   */
  private final Bitmap mBitmapLoading;
  private final Bitmap mBitmapError;
  private int mMode = MODE_BITMAP_LOADING;
  private Bitmap mBitmapCurrent;
  private Drawable mDrawableCurrent;
  protected Paint mPaintLoading;
  private final Paint mPaint;
  /**
   * Size used by onMeasure for the content: the constructor's default size until a bitmap arrives,
   * then the real bitmap size, or whatever setBitmapSize stored.
   */
  private int mBmpHeight;
  private int mBmpWidth;
  /**
   * Rectangles computed in onMeasure: the bitmap region to read and where to paint it, for the
   * content and for each placeholder.
   */
  protected Rect mSrc = new Rect();
  protected Rect mDst = new Rect();
  protected Rect mSrcLoading = new Rect();
  protected Rect mDstLoading = new Rect();
  protected Rect mSrcError = new Rect();
  protected Rect mDstError = new Rect();

  /**
   * State list pushed to the current drawable; starts as the empty wildcard set and grows or
   * shrinks with the pressed and enabled states.
   */
  private int[] mDrawableStateSet = StateSet.WILD_CARD;
  /**
   * Limits stored here because onMeasure clamps against them; the max values default to no limit
   * and the min values mirror setMinimumWidth and setMinimumHeight.
   */
  private int mMaxWidth = Integer.MAX_VALUE;
  private int mMaxHeight = Integer.MAX_VALUE;
  private int mMinWidth = 0;
  private int mMinHeight = 0;
  private ScaleType mScaleType = ScaleType.FIT_INSIDE;
  /**
   * While true, onDraw skips the loaded content in OK mode.
   */
  private boolean mShowDragging;


  private ListenableFuture<IBitmap> mBitmapFuture;
  /**
   * Receives the result of the future registered in setBitmap(ListenableFuture); failure switches
   * to error mode, success installs the bitmap and drops any drawable.
   */
  private FutureCallback<IBitmap> mCallback = new PostFutureCallback<IBitmap>() {

    @Override
    protected void onFailed(Throwable exception) {
      exception.printStackTrace();
      mMode = MODE_BITMAP_ERROR;
      invalidate();
    }

    @Override
    protected void onCompleted(IBitmap result) {
      mBitmapCurrent = AndroidBitmap.createAndroidBitmap(result).getDelegate();
      mDrawableCurrent = null;
      mMode = MODE_BITMAP_OK;

      // mSrc is reset to the whole bitmap here, except for FIT_OUTSIDE, whose crop is kept and only
      // rebuilt on the next measure, which is requested below only when the size changed.
      if (mBitmapCurrent != null && mScaleType != ScaleType.FIT_OUTSIDE) {
        mSrc.set(0, 0, mBitmapCurrent.getWidth(), mBitmapCurrent.getHeight());
      }

      // A new size changes the measured layout and mDst, so a relayout is requested; when the size
      // matches, the rectangles from the last measure still fit and a redraw is enough.
      if (mBitmapCurrent != null && (mBitmapCurrent.getWidth() != mBmpWidth
          || mBitmapCurrent.getHeight() != mBmpHeight)) {
        mBmpWidth = mBitmapCurrent.getWidth();
        mBmpHeight = mBitmapCurrent.getHeight();
        onSetBitmap(ViewImage.this, mBitmapCurrent);
        requestLayout();
        invalidate();

      } else {
        onSetBitmap(ViewImage.this, mBitmapCurrent);
        invalidate();
      }
    }

    @Override
    protected void onCancelled(IBitmap result) {
      // cancellation is ignored
    }
  };

  /**
   * Hook called after a future delivers its bitmap, on both the resized and the same-size paths;
   * setBitmap(IBitmap) does not call it.
   */
  protected void onSetBitmap(ViewImage mViewImage, Bitmap current) {
    /**
     * subclasses may implement special behavior
     */
  }


  public ViewImage(Context context) {
    // Uses a 10 by 10 pixel default size with no loading or error placeholder.
    this(context, 10, 10, null, null);
  }


  /**
   * Creates the view with default possible size conflicting with smaller or greater sizes.
   * 
   * @param context context
   * @param defaultWidthPX the default width to respect so this size will be tried to set as preferred size by
   *          {@link #onMeasure(int, int)}
   * @param defaultHeightPX the default height to respect
   * @param bitmapLoading a bitmap used as loading state. If null, onDraw simply does not draw this view during loading
   * @param bitmapError a bitmap used as error state. If null, onDraw simply does not draw this view during error
   *          detection
   */
  public ViewImage(Context context, int defaultWidthPX, int defaultHeightPX,
      Bitmap bitmapLoading, Bitmap bitmapError) {
    super(context);
    // Clears the will-not-draw flag so onDraw is called even without a background.
    setWillNotDraw(false);
    setDrawingCacheEnabled(false);
    mBmpWidth = defaultWidthPX;
    mBmpHeight = defaultHeightPX;

    mBitmapLoading = bitmapLoading;
    mBitmapError = bitmapError;
    mPaintLoading = new Paint();
    // Alpha 170 of 255 draws both placeholders partly transparent.
    mPaintLoading.setAlpha(170);
    // Bitmap filtering smooths the content when mSrc and mDst differ in size.
    mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  }

  /**
   * Same as {@link #ViewImage(Context, int, int, Bitmap, Bitmap)} with defaults 10 wx10h
   */
  public ViewImage(Context context, Bitmap bitmapLoading, Bitmap bitmapError) {
    this(context, 10, 10, bitmapLoading, bitmapError);
  }

  /**
   * Internal Hook mechanism so subclass may override and add its own stuff which happens after the drawing process
   * about the inner bitmap is completed. The View's drawable (drawable instance) is NOT drawn in this method.
   * 
   * @param canvas canvas onDraw(canvas)
   */
  protected void postDrawBitmap(Canvas canvas) {}

  @Override
  protected void onDraw(Canvas canvas) {
    // Each mode paints with the rectangles from the last onMeasure, so drawing before the first
    // measure uses empty rectangles.
    if ((mMode) == MODE_BITMAP_LOADING) {
      if (mBitmapLoading != null) {
        canvas.drawBitmap(mBitmapLoading, mSrcLoading, mDstLoading, mPaintLoading);
      }
    } else if (mMode == MODE_BITMAP_ERROR) {
      if (mBitmapError != null) {
        canvas.drawBitmap(mBitmapError, mSrcError, mDstError, mPaintLoading);
      }
    } else {
      if (mShowDragging) {
        // do nothing here, automatically we draw onto a drag bitmap
      } else {
        super.onDraw(canvas);
        if (mBitmapCurrent != null) {
          // Locks the bitmap object while drawing; drawDnD takes the same lock.
          synchronized (mBitmapCurrent) {
            canvas.drawBitmap(mBitmapCurrent, mSrc, mDst, mPaint);
          }
        }
        if (mDrawableCurrent != null) {
          synchronized (mDrawableCurrent) {
            // The drawable paints into the bounds that onMeasure set to mDst.
            mDrawableCurrent.draw(canvas);
          }
        }
        postDrawBitmap(canvas);
      }
    }
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    if (pressed) {
      // Keeps the drawable's visual state in step with the view's pressed state, and invalidates
      // so the new state is painted.
      addDrawableState(android.R.attr.state_pressed);
    } else {
      removeDrawableState(android.R.attr.state_pressed);
    }
    invalidate();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      addDrawableState(android.R.attr.state_enabled);
    } else {
      removeDrawableState(android.R.attr.state_enabled);
    }
    invalidate();
  }

  private void addDrawableState(int state) {
    // Copies into a new array one longer with the state appended, then hands it to the drawable if
    // present.
    int[] newstates = new int[mDrawableStateSet.length + 1];
    System.arraycopy(mDrawableStateSet, 0, newstates, 0, mDrawableStateSet.length);
    newstates[newstates.length - 1] = state;
    mDrawableStateSet = newstates;
    if (mDrawableCurrent != null) {
      mDrawableCurrent.setState(mDrawableStateSet);
    }
  }

  private void removeDrawableState(int state) {
    int idx = Arrays.binarySearch(mDrawableStateSet, state);
    if (idx >= 0) {
      // Moves the last entry into the removed slot and shrinks the array by one, so the order of
      // the remaining states changes.
      mDrawableStateSet[idx] = mDrawableStateSet[mDrawableStateSet.length - 1];
      mDrawableStateSet = Arrays.copyOf(mDrawableStateSet, mDrawableStateSet.length - 1);
      if (mDrawableCurrent != null) {
        mDrawableCurrent.setState(mDrawableStateSet);
      }
    }
  }

  /**
   * See {@link #setDrawable(Drawable)}
   * 
   * @param resourceId
   */
  public void setDrawable(int resourceId) {
    // Loads the resource through ContextCompat and forwards it to setDrawable(Drawable).
    setDrawable(ContextCompat.getDrawable(getContext(), resourceId));
  }

  /**
   * Set a normal android drawable and this view will wrap it. Only one of setBitmap or setDrawable must be used. If both
   * are set, the last one is used
   * 
   * @param drawable set drawable
   */
  public void setDrawable(Drawable drawable) {
    // A pending load would otherwise complete later and replace the drawable with its bitmap.
    if (mBitmapFuture != null) {
      mBitmapFuture.cancel(false);
    }
    mBitmapFuture = null;
    mMode = MODE_BITMAP_OK;
    // A null drawable clears only the drawable and leaves any current bitmap in place.
    if (drawable != null) {
      mBitmapCurrent = null;
      mDrawableCurrent = drawable;
      if (isEnabled()) {
        addDrawableState(android.R.attr.state_enabled);
      }
    } else {
      mDrawableCurrent = null;
    }

    // Relayout runs onMeasure, which sets the drawable bounds; measuring still uses mBmpWidth and
    // mBmpHeight, not the drawable's own size.
    requestLayout();
  }


  /**
   * Installs a ready bitmap at once, in OK mode, after cancelling any pending future.
   */
  public void setBitmap(IBitmap wdgBitmap) {
    if (mBitmapFuture != null) {
      mBitmapFuture.cancel(false);
    }
    mBitmapFuture = null;
    mMode = MODE_BITMAP_OK;
    if (wdgBitmap != null) {
      mDrawableCurrent = null;
      mBitmapCurrent = AndroidBitmap.createAndroidBitmap(wdgBitmap).getDelegate();
      Log.d(getClass(),
          "### setBitmap, w: " + mBitmapCurrent.getWidth() + " h: " + mBitmapCurrent.getHeight());
    } else {
      mBitmapCurrent = null;
    }


    // With a null bitmap neither relayout nor redraw is requested here.
    if (mBitmapCurrent != null) {
      if (mBmpWidth != mBitmapCurrent.getWidth() || mBmpHeight != mBitmapCurrent.getHeight()) {
        mBmpWidth = mBitmapCurrent.getWidth();
        mBmpHeight = mBitmapCurrent.getHeight();
        requestLayout();
      } else {
        invalidate();
      }
    }
  }


  /**
   * Loads the bitmap asynchronously from the given future; the loading state is shown until it completes.
   */
  public synchronized void setBitmap(ListenableFuture<IBitmap> future) {
    if (mBitmapFuture != null) {
      mBitmapFuture.cancel(false);
    }
    mMode = MODE_BITMAP_LOADING;
    mBitmapFuture = future;
    mBitmapFuture.addCallback(mCallback);
    // invalidate must run on the main thread, so other threads use postInvalidate, which schedules
    // the redraw there.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      invalidate();
    } else {
      postInvalidate();
    }

  }


  public void setBitmap(int resourceId) {
    // Decodes the resource and shows it through setBitmap(IBitmap).
    setBitmap(AndroidBitmap.wrap(BitmapFactoryCompat.decodeResource(getContext(), resourceId)));
  }

  /**
   * Decodes a resource, shrinks it if taller than the limit while keeping its aspect ratio, shows
   * it and caps the view height to the same limit in pixels. Example: a 400x300 bitmap with a 150
   * px limit gives ratio 0.5 and a 200x150 copy.
   */
  public void setBitmapMaxHeightDIP(int resourceId, int maxHeightDIP) {
    Bitmap bmp = BitmapFactoryCompat.decodeResource(getContext(), resourceId);
    int maxHeightPX = UIProperties.dipToPix(maxHeightDIP);
    if (bmp.getHeight() > maxHeightPX) {
      float ratio = maxHeightPX / (float) bmp.getHeight();

      Bitmap old = bmp;
      bmp = Bitmap.createScaledBitmap(old, (int) (ratio * old.getWidth()),
          (int) (ratio * old.getHeight()), true);
      // The full-size decode is no longer needed once the scaled copy exists, so its memory is
      // freed.
      old.recycle();
    }
    setBitmap(AndroidBitmap.wrap(bmp));
    setMaxHeight(maxHeightPX);
  }

  /**
   * Same steps as setBitmapMaxHeightDIP, with the limit already in pixels.
   */
  public void setBitmapMaxHeightPx(int resourceId, int maxHeightPx) {
    Bitmap bmp = BitmapFactoryCompat.decodeResource(getContext(), resourceId);
    if (bmp.getHeight() > maxHeightPx) {
      float ratio = maxHeightPx / (float) bmp.getHeight();

      Bitmap old = bmp;
      bmp = Bitmap.createScaledBitmap(old, (int) (ratio * old.getWidth()),
          (int) (ratio * old.getHeight()), true);
      old.recycle();
    }
    setBitmap(AndroidBitmap.wrap(bmp));
    setMaxHeight(maxHeightPx);
  }

  /**
   * Hands the current bitmap out, clears it from the view and returns to loading mode, so the
   * loading placeholder is drawn afterwards.
   */
  public synchronized IBitmap getBitmapAndNullIt() {
    if (mBitmapFuture != null) {
      mBitmapFuture.cancel(false);
    }
    Bitmap res = mBitmapCurrent;
    mBitmapCurrent = null;
    mMode = MODE_BITMAP_LOADING;
    return AndroidBitmap.wrap(res);
  }

  /**
   * Internal abstraction to override width and height in one round trip.
   * 
   * @param widthSpec widthspec
   * @param heightSpec heightspec
   */
  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    int wspecType = MeasureSpec.getMode(widthSpec);
    int hspecType = MeasureSpec.getMode(heightSpec);
    int w = MeasureSpec.getSize(widthSpec);
    int h = MeasureSpec.getSize(heightSpec);
    int width_and_padding, height_and_padding;

    // With no constraint on either axis the view asks for the bitmap size plus padding, clamped
    // first to the maximum and then to the minimum.
    if (wspecType == MeasureSpec.UNSPECIFIED && hspecType == MeasureSpec.UNSPECIFIED) {

      width_and_padding = Math.max(mMinWidth, Math.min(mBmpWidth + getPaddingLeft()
          + getPaddingRight(), mMaxWidth));
      height_and_padding = Math.max(mMinHeight, Math.min(mBmpHeight + getPaddingTop()
          + getPaddingBottom(), mMaxHeight));
    } else {
      if (wspecType == MeasureSpec.EXACTLY) {
        // For an exact size the parent's value wins, yet the min and max limits can still change
        // it.
        width_and_padding = Math.max(mMinWidth, Math.min(w, mMaxWidth));
      } else if (wspecType == MeasureSpec.UNSPECIFIED) {
        // An unbounded axis starts at the maximum raised to the minimum; for non-exact specs this
        // value only feeds the scale computation and is replaced in the post check below.
        width_and_padding = Math.max(mMinWidth, Math.min(Integer.MAX_VALUE, mMaxWidth));
      } else {
        /**
         * Note there is no ScaleType or WRAP to make use of mMaxWidth
         */
        width_and_padding = Math.max(Math.min(w, mMinWidth), Math.min(w, mMaxWidth));
      }

      if (hspecType == MeasureSpec.EXACTLY) {
        height_and_padding = Math.max(mMinHeight, Math.min(h, mMaxHeight));
      } else if (hspecType == MeasureSpec.UNSPECIFIED) {
        height_and_padding = Math.max(mMinHeight, Math.min(Integer.MAX_VALUE, mMaxHeight));
      } else {
        /**
         * Note there is no ScaleType or WRAP to make use of mMaxHeight
         */
        height_and_padding = Math.max(Math.min(h, mMinHeight), Math.min(h, mMaxHeight));
      }
    }



    /*
     * define src and dst rectangle by the scaleType and ratio of the bitmaps size and the input dimension
     */
    int layoutWithoutPadding_width = width_and_padding - getPaddingLeft() - getPaddingRight();
    int layoutWithoutPadding_height = height_and_padding - getPaddingTop() - getPaddingBottom();

    float ratio;
    int layoutDestWidth, layoutDestHeight, layout_left, layout_top, layout_right, layout_bottom;
    switch (mScaleType) {
      case FIT_OUTSIDE: {
        // FIT_OUTSIDE fills the whole box and crops the bitmap around its centre. Example: bitmap
        // 400x200, box 100x100, ratio 0.5 gives left 200 - 50 / 0.5 = 100, right 300, top 0,
        // bottom 200, so the middle 200x200 square fills the box.
        ratio = UtilMath.fitOutside(mBmpWidth, mBmpHeight,
            layoutWithoutPadding_width, layoutWithoutPadding_height);
        int leftPx = (int) (mBmpWidth / 2 - layoutWithoutPadding_width / 2 / ratio);
        int rightPx = mBmpWidth - leftPx;
        int topPx = (int) (mBmpHeight / 2 - layoutWithoutPadding_height / 2 / ratio);
        int bottomPx = mBmpHeight - topPx;
        mSrc.set(leftPx, topPx, rightPx, bottomPx);

        layoutDestWidth = layoutWithoutPadding_width;
        layoutDestHeight = layoutWithoutPadding_height;
      }
        break;
      case FIT_INSIDE:
      default: {
        // FIT_INSIDE reads the whole bitmap and scales it by the ratio. Example: a 200x100 bitmap
        // with ratio 0.5 is drawn at 100x50.
        ratio = UtilMath.fitInside(mBmpWidth, mBmpHeight,
            layoutWithoutPadding_width, layoutWithoutPadding_height);
        int leftPx = 0;
        int topPx = 0;
        mSrc.set(leftPx, topPx, mBmpWidth, mBmpHeight);
        layoutDestWidth = (int) (mBmpWidth * ratio);
        layoutDestHeight = (int) (mBmpHeight * ratio);
      }
        break;
    }

    /*
     * Post check: scale type may calculate some values which could not be used due hard constraints. So we might have
     * run into a situation where our calculated width is greater than one of our actual dimension constraints
     */
    if (wspecType != MeasureSpec.EXACTLY) {
      // For non-exact specs the view shrinks to the scaled content plus padding, clamped by the
      // min and max limits.
      int afterwidth = layoutDestWidth + getPaddingLeft() + getPaddingRight();
      width_and_padding = Math.max(mMinWidth, Math.min(afterwidth, mMaxWidth));
    }
    if (hspecType != MeasureSpec.EXACTLY) {
      int afterheight = layoutDestHeight + getPaddingTop() + getPaddingBottom();
      height_and_padding = Math.max(mMinHeight, Math.min(afterheight, mMaxHeight));
    }

    // Centres the content in the area inside the padding. Example: width 120, padding 10 each
    // side, content 60 gives left 10 + 50 - 30 = 30 and right 90.
    layout_left = getPaddingLeft()
        + (width_and_padding - getPaddingLeft() - getPaddingRight()) / 2
        - layoutDestWidth / 2;
    layout_right = layout_left + layoutDestWidth;
    layout_top = getPaddingTop() + (height_and_padding - getPaddingTop() - getPaddingBottom()) / 2
        - layoutDestHeight / 2;
    layout_bottom = layout_top + layoutDestHeight;
    mDst.set(layout_left, layout_top, layout_right, layout_bottom);
    if (mDrawableCurrent != null) {
      mDrawableCurrent.setBounds(mDst);
    }
    // Must be called before onMeasure returns; the placeholder rectangles below use the final
    // size.
    setMeasuredDimension(width_and_padding, height_and_padding);

    // The loading placeholder is always fitted inside and centred, whatever the scale type, so its
    // whole image stays visible.
    if (mBitmapLoading != null) {
      /**
       * Re-implement this here on the fly, without caching or triggering the parent layout mechanism.
       */
      int overviewOriginWidth = mBitmapLoading.getWidth();
      int overviewOriginHeight = mBitmapLoading.getHeight();
      float this_ratio = UtilMath.fitInside(overviewOriginWidth, overviewOriginHeight,
          width_and_padding - getPaddingLeft() - getPaddingRight(), height_and_padding
          - getPaddingTop() - getPaddingBottom());
      mSrcLoading.set(0, 0, overviewOriginWidth, overviewOriginHeight);
      int overview_layoutDestWidth = (int) (overviewOriginWidth * this_ratio);
      int overview_layoutDestHeight = (int) (overviewOriginHeight * this_ratio);
      int overview_layout_left = getPaddingLeft()
          + (width_and_padding - getPaddingLeft() - getPaddingRight()) / 2
          - overview_layoutDestWidth / 2;
      int overview_layout_right = overview_layout_left + overview_layoutDestWidth;
      int overview_layout_top = getPaddingTop()
          + (height_and_padding - getPaddingTop() - getPaddingBottom()) / 2
          - overview_layoutDestHeight / 2;
      int overview_layout_bottom = overview_layout_top + overview_layoutDestHeight;
      mDstLoading.set(overview_layout_left, overview_layout_top, overview_layout_right,
          overview_layout_bottom);
    }

    // The error placeholder uses the same fit-inside and centring as the loading one.
    if (mBitmapError != null) {
      /**
       * Re-implement this here on the fly, without caching or triggering the parent layout mechanism.
       */
      int overviewOriginWidth = mBitmapError.getWidth();
      int overviewOriginHeight = mBitmapError.getHeight();
      float this_ratio = UtilMath.fitInside(overviewOriginWidth, overviewOriginHeight,
          width_and_padding - getPaddingLeft() - getPaddingRight(), height_and_padding
          - getPaddingTop() - getPaddingBottom());
      mSrcError.set(0, 0, overviewOriginWidth, overviewOriginHeight);
      int overview_layoutDestWidth = (int) (overviewOriginWidth * this_ratio);
      int overview_layoutDestHeight = (int) (overviewOriginHeight * this_ratio);
      int overview_layout_left = getPaddingLeft()
          + (width_and_padding - getPaddingLeft() - getPaddingRight()) / 2
          - overview_layoutDestWidth / 2;
      int overview_layout_right = overview_layout_left + overview_layoutDestWidth;
      int overview_layout_top = getPaddingTop()
          + (height_and_padding - getPaddingTop() - getPaddingBottom()) / 2
          - overview_layoutDestHeight / 2;
      int overview_layout_bottom = overview_layout_top + overview_layoutDestHeight;
      mDstError.set(overview_layout_left, overview_layout_top, overview_layout_right,
          overview_layout_bottom);
    }

  }


  @Override
  public void drawDnD(Canvas canvas) {

    if (getBackground() != null) {
      getBackground().draw(canvas);
    }

    if (mBitmapCurrent != null) {
      synchronized (mBitmapCurrent) {
        // A recycled bitmap cannot be drawn, so it is skipped.
        if (!mBitmapCurrent.isRecycled())
          canvas.drawBitmap(mBitmapCurrent, mSrc, mDst, mPaint);
      }
    }
  }

  @Override
  public int getDnDWidth() {
    // The background bounds win over the bitmap size; with neither present the result is 0.
    if (getBackground() != null) {
      return getBackground().getBounds().width();
    }
    if (mBitmapCurrent != null) {
      return mBitmapCurrent.getWidth();
    }
    return 0;
  }

  @Override
  public int getDnDHeight() {
    if (getBackground() != null) {
      return getBackground().getBounds().height();
    }
    if (mBitmapCurrent != null) {
      return mBitmapCurrent.getHeight();
    }
    return 0;
  }

  @Override
  public void setSelected(boolean selected) {
    // An unchanged value returns early and avoids a needless redraw.
    if (selected == isSelected()) {
      return;
    }
    super.setSelected(selected);
    invalidate();
  }

  @Override
  public boolean isDragable() {
    // Only a loaded bitmap can be dragged, not a drawable or an error placeholder.
    return mBitmapCurrent != null && mMode != MODE_BITMAP_ERROR;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancels a pending load once the view leaves the window.
    stopLoading();
    super.onDetachedFromWindow();
  }

  public void stopLoading() {
    if (mBitmapFuture != null) {
      mBitmapFuture.cancel(false);
      mBitmapFuture = null;
    }
  }

  protected final Bitmap getBitmapLoading() {
    return mBitmapLoading;
  }

  protected final Bitmap getBitmapError() {
    return mBitmapError;
  }

  protected final boolean showDragging() {
    return mShowDragging;
  }

  protected final Bitmap getCurrentBitmap() {
    return mBitmapCurrent;
  }

  /**
   * Can be called from any thread; the redraw is posted when not on the main thread.
   */
  public void setToError() {
    mMode = MODE_BITMAP_ERROR;

    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      invalidate();
    } else {
      postInvalidate();
    }
  }

  /**
   * Limits only take effect at the next measure; none of these setters requests a layout.
   */
  public void setMaxSize(int wx, int hy) {
    mMaxWidth = wx;
    mMaxHeight = hy;
  }

  public void setMaxHeight(int height) {
    mMaxHeight = height;
  }

  public void setMaxWidth(int width) {
    mMaxWidth = width;
  }

  @Override
  public void setMinimumWidth(int minpx) {
    // The value is also kept in mMinWidth because onMeasure clamps against that field.
    super.setMinimumWidth(minpx);
    mMinWidth = minpx;
  }

  @Override
  public void setMinimumHeight(int minpx) {
    super.setMinimumHeight(minpx);
    mMinHeight = minpx;
  }

  public void setDraggingVisible(boolean visible) {
    if (visible == mShowDragging) {
      return;
    }
    mShowDragging = visible;
    invalidate();
  }

  @Override
  public boolean hasFinishedLoading() {
    return mMode != MODE_BITMAP_LOADING;
  }

  /**
   * Overrides the size used for measuring; a later bitmap of another size replaces it.
   */
  public void setBitmapSize(int wx, int hy) {
    mBmpWidth = wx;
    mBmpHeight = hy;
  }

  public boolean hasBitmapOrFuture() {
    // A future stays referenced here until it is replaced or stopLoading clears it, even after it
    // has finished.
    return mBitmapCurrent != null || mBitmapFuture != null;
  }

  public void setScaleType(ScaleType type) {
    // Takes effect at the next measure; when a future completes, FIT_OUTSIDE also decides whether
    // mSrc keeps its crop.
    this.mScaleType = type;
  }

  public View getView() {
    return this;
  }

  /**
   * FIT_INSIDE shows the whole bitmap inside the content box, FIT_OUTSIDE fills the box and crops
   * the bitmap's edges.
   */
  public enum ScaleType {
    FIT_INSIDE,
    FIT_OUTSIDE
  }

}
