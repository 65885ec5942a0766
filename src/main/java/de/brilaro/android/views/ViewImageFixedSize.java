/*
 * Shows a fixed-size image slot that draws a centred loading bitmap while an image future is
 * pending, a centred error bitmap if it fails, and otherwise the loaded bitmap cropped to the
 * view's aspect ratio and stretched over the padded area. mMode is the shared state:
 * setBitmap(future) sets it to loading, mCallback switches it to OK or error, and onDraw picks
 * what to draw from it. The callback may run on any thread, so it redraws with invalidate on the
 * main thread and postInvalidate elsewhere. The same cropped bitmap is also drawn for
 * drag-and-drop through drawDnD.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.model.IDataLazy;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

@Deprecated
public class ViewImageFixedSize extends View implements DnDAbleView, IDataLazy
{
   private final int mFixedWidth;
   private final int mFixedHeight;
   /**
    * Loading and error bitmaps must be non-null, because the constructor reads their sizes to
    * centre them.
    */
   private final Bitmap mBitmapLoading;
   private final Bitmap mBitmapError;
   protected Paint mPaintLoading;

   private boolean mShowDragging;


   /**
    * Top-left offsets that centre each placeholder, e.g. a 100 px wide view and a 30 px wide
    * loading bitmap give x = 50 - 15 = 35.
    */
   protected int mBitmapLoadingX, mBitmapLoadingY;
   protected int mBitmapErrorX, mBitmapErrorY;
   protected static final int MODE_BITMAP_LOADING = 0;
   protected static final int MODE_BITMAP_OK = 1;
   protected static final int MODE_BITMAP_ERROR = 2;
   /**
    * Starts in loading mode, so the placeholder shows until a bitmap or future is set.
    */
   private int mMode = MODE_BITMAP_LOADING;


   /**
    * mSrc is the cropped region of mBitmapCurrent; mDst is the padded view area it is scaled into.
    */
   protected android.graphics.Rect mSrc = new android.graphics.Rect();
   protected android.graphics.Rect mDst = new android.graphics.Rect();
   private ListenableFuture<IBitmap> mBitmapFuture;
   private Bitmap mBitmapCurrent;

   public ViewImageFixedSize(Context context, int fixedWidth, int fixedHeight, Bitmap bitmapLoading,
         Bitmap bitmapError)
   {
      super(context);
      setWillNotDraw(false);

      mFixedWidth = fixedWidth;
      mFixedHeight = fixedHeight;
      mBitmapLoading = bitmapLoading;
      mBitmapError = bitmapError;
      mPaintLoading = new Paint();
      mPaintLoading.setAlpha(170);
      mBitmapLoadingX = fixedWidth / 2 - bitmapLoading.getWidth() / 2;
      mBitmapLoadingY = fixedHeight / 2 - bitmapLoading.getHeight() / 2;

      mBitmapErrorX = fixedWidth / 2 - bitmapError.getWidth() / 2;
      mBitmapErrorY = fixedHeight / 2 - bitmapError.getHeight() / 2;

      // Uses the padding at construction time; recalcRects sets it again each time a bitmap
      // arrives.
      mDst.set(getPaddingLeft(), getPaddingTop(), mFixedWidth - getPaddingRight(), mFixedHeight - getPaddingBottom());
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      if (mMode == MODE_BITMAP_LOADING)
      {
         canvas.drawBitmap(mBitmapLoading, mBitmapLoadingX, mBitmapLoadingY, mPaintLoading);
      } else if (mMode == MODE_BITMAP_ERROR)
      {
         canvas.drawBitmap(mBitmapError, mBitmapErrorX, mBitmapErrorY, mPaintLoading);
      } else
      {

         // While mShowDragging is true, OK mode draws nothing, so the image is hidden while it is
         // shown as a drag shadow.
         if (!mShowDragging && mBitmapCurrent != null)
         {
            super.onDraw(canvas);
            // Locks on the bitmap object itself, the same lock drawDnD takes, and postDrawBitmap
            // runs inside it.
            synchronized (mBitmapCurrent)
            {
               canvas.drawBitmap(mBitmapCurrent, mSrc, mDst, null);
               postDrawBitmap(canvas);
            }
         }
      }
   }

   protected void postDrawBitmap(Canvas canvas)
   {
      // hook for subclasses
   }

   public void setBitmapSize(int enumBitmaps, int mediumLeft)
   {

   }

   @Override
   public void setPressed(boolean pressed)
   {
      super.setPressed(pressed);
      invalidate();

   }

   @Override
   public void setSelected(boolean sel)
   {
      // Skips the redraw when the selection state does not change.
      if (sel == isSelected())
      {
         return;
      }
      super.setSelected(sel);
      invalidate();
   }

   /**
    * Picks a source crop with the padded view's aspect ratio, anchored at the bitmap's top-left
    * corner, so drawing it into mDst does not distort the image; requires mBitmapCurrent to be
    * non-null.
    */
   private void recalcRects()
   {
      int availableWidth = mFixedWidth - getPaddingLeft() - getPaddingRight();
      int availableHeight = mFixedHeight - getPaddingTop() - getPaddingBottom();

      float viewAspectRatio = availableWidth / (float) availableHeight;
      float bitmapAspectRatio = mBitmapCurrent.getWidth() / (float) mBitmapCurrent.getHeight();

      int newBmpWidth, newBmpHeight;
      // Bitmap wider than the view: e.g. a 100x100 area (ratio 1) and a 200x100 bitmap (ratio 2)
      // give scale 0.5, so the source is 100x100 and the right half is cut off.
      if (viewAspectRatio < bitmapAspectRatio)
      {
         // scale width based on view size
         float scale = viewAspectRatio / bitmapAspectRatio;

         newBmpWidth = (int) (mBitmapCurrent.getWidth() * scale);
         newBmpHeight = mBitmapCurrent.getHeight();
      } else
      {
         // scale height based on view size
         float scale = availableHeight / (float) availableWidth;
         newBmpWidth = mBitmapCurrent.getWidth();
         // The full bitmap width is kept and the height is cropped to the view's shape.
         newBmpHeight = (int) (mBitmapCurrent.getWidth() * scale);
      }

      // The crop always starts at (0,0), so surplus width or height is cut from the right or
      // bottom only.
      mSrc.set(0, 0, 0 + newBmpWidth, 0 + newBmpHeight);

      mDst.set(getPaddingLeft(), getPaddingTop(), mFixedWidth - getPaddingRight(), mFixedHeight - getPaddingBottom());

   }

   /**
    * Direcly set a bitmap, set it to null to cancel/hide it.
    */
   public void setBitmap(final IBitmap bitmap)
   {
      // A cancellation reaches mCallback as a CancellationException, which onFailure ignores, so
      // it cannot switch to error mode over the bitmap set here.
      if (mBitmapFuture != null)
      {
         mBitmapFuture.cancel(false);
      }
      mBitmapFuture = null;

      mMode = MODE_BITMAP_OK;

      mBitmapCurrent = AndroidBitmap.createAndroidBitmap(bitmap).getDelegate();
      if (bitmap != null)
      {

         // Only with a bitmap, since recalcRects reads its width and height.
         recalcRects();

      }
      invalidate();

   }

   /**
    * One callback shared by every future passed to setBitmap(future); it may be called from a
    * worker thread.
    */
   private FutureCallback<IBitmap> mCallback = new FutureCallback<IBitmap>()
   {
      @Override
      public void onSuccess(final IBitmap result)
      {
         mBitmapCurrent = AndroidBitmap.createAndroidBitmap(result).getDelegate();
         mMode = MODE_BITMAP_OK;
         recalcRects();

         if (Thread.currentThread() == Looper.getMainLooper().getThread())
         {
            invalidate();
         } else
         {
            postInvalidate();
         }
      }

      @Override
      public void onFailure(Throwable t)
      {
         // Compares the exact class, so only a plain CancellationException is silently dropped;
         // subclasses still lead to error mode.
         if (t.getClass() == CancellationException.class)
         {
            return;
         }
         // Any other failure shows the error bitmap; mBitmapCurrent is left as it was.
         t.printStackTrace();
         mMode = MODE_BITMAP_ERROR;
         if (Thread.currentThread() == Looper.getMainLooper().getThread())
         {
            invalidate();
         } else
         {
            postInvalidate();
         }
      }
   };

   /**
    * Synchronized on the view. The future must be non-null because addCallback is called on it;
    * the previous bitmap stays in mBitmapCurrent until the callback replaces it.
    */
   public synchronized void setBitmap(ListenableFuture<IBitmap> future)
   {
      mMode = MODE_BITMAP_LOADING;
      if (mBitmapFuture != null)
      {
         mBitmapFuture.cancel(false);
      }

      mBitmapFuture = future;
      mBitmapFuture.addCallback(mCallback);
      invalidate();
   }

   public boolean isBitmapOk()
   {
      return mMode == MODE_BITMAP_OK;
   }

   /**
    * Hands the current bitmap to the caller and drops the view's reference; the mode stays
    * unchanged, so in OK mode onDraw then draws nothing.
    */
   public IBitmap getBitmapAndNullIt()
   {
      AndroidBitmap ret = AndroidBitmap.wrap(mBitmapCurrent);
      mBitmapCurrent = null;
      return ret;
   }

   public void setDraggingVisible(boolean visible)
   {
      if (visible == mShowDragging)
      {
         return;
      }
      mShowDragging = visible;
      invalidate();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      // Ignores the parent's measure specs and always reports the fixed size.
      super.setMeasuredDimension(mFixedWidth, mFixedHeight);
   }

   @Override
   public void drawDnD(Canvas canvas)
   {
      // Draws background, then the bitmap with the same crop as onDraw; the recycled check runs
      // under the bitmap's lock.
      if (getBackground() != null)
      {
         getBackground().draw(canvas);
      }
      if (mBitmapCurrent != null)
      {
         synchronized (mBitmapCurrent)
         {
            // skip if the bitmap has been recycled meanwhile
            if (!mBitmapCurrent.isRecycled())
            {
               canvas.drawBitmap(mBitmapCurrent, mSrc, mDst, null);
            }
         }
      }
   }

   @Override
   public int getDnDWidth()
   {
      // Prefers the background's bounds, then the raw bitmap width (not the cropped or scaled
      // size), and 0 if there is neither.
      if (getBackground() != null)
      {
         return getBackground().getBounds().width();
      }
      if (mBitmapCurrent != null)
      {
         return mBitmapCurrent.getWidth();
      }
      return 0;
   }

   @Override
   public int getDnDHeight()
   {
      if (getBackground() != null)
      {
         return getBackground().getBounds().height();
      }
      if (mBitmapCurrent != null)
      {
         return mBitmapCurrent.getHeight();
      }
      return 0;
   }

   @Override
   public boolean isDragable()
   {
      // Dragging needs a bitmap and no error; a bitmap kept from earlier still counts while a new
      // future is loading.
      return mBitmapCurrent != null && mMode != MODE_BITMAP_ERROR;
   }

   @Override
   protected void onDetachedFromWindow()
   {
      // Cancels any pending load before detaching; the mode stays as it was.
      stopLoading();

      super.onDetachedFromWindow();
   }

   public void stopLoading()
   {
      if (mBitmapFuture != null)
      {
         mBitmapFuture.cancel(false);
      }

   }

   protected final int getMode()
   {
      return mMode;
   }

   protected final Bitmap getBitmapLoading()
   {
      return mBitmapLoading;
   }

   protected final Bitmap getBitmapError()
   {
      return mBitmapError;
   }

   protected final boolean showDragging()
   {
      return mShowDragging;
   }

   protected final Bitmap getCurrentBitmap()
   {
      return mBitmapCurrent;
   }



   @Override
   public boolean hasFinishedLoading()
   {
      // True in both OK and error mode.
      return mMode != MODE_BITMAP_LOADING;
   }

   public View getView()
   {
      return this;
   }

}
