/*
 * Static helpers for building, tinting, sizing and recycling drawables and for scoped drawing on a
 * Canvas. The mask helpers share lazily created Paint objects guarded by the class lock.
 * drawClippedToMask paints the mask into an offscreen layer, then opens a second layer with a
 * compose paint, so whatever the runnable draws is blended onto the mask. The layer helpers,
 * drawInMatrix and drawInClipRect all restore the canvas in finally, even when the runnable
 * throws.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.drawables.FixedCircularProgressDrawable;

@SuppressWarnings("WeakerAccess")
public class UtilDrawable {

   /**
    * A BitmapDrawable hands back its own bitmap, so recycling the result also recycles the
    * drawable's bitmap. Other drawables are rendered at their intrinsic size into a new ARGB_8888
    * bitmap, which needs a positive intrinsic width and height.
    */
   public static Bitmap drawableToBitmap(Drawable drawable) {

      if (drawable instanceof BitmapDrawable) {
         return ((BitmapDrawable) drawable).getBitmap();
      }

      final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // Bounds must be set before draw, otherwise the drawable paints into whatever bounds it had
      // before.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);

      return bitmap;
   }

   /**
    * Wrapping lets the DrawableCompat tint calls below work on all supported API levels.
    */
   private static Drawable getWrappedDrawable(Context cx, int drawableRes) {
      Drawable drawable = cx.getResources().getDrawable(drawableRes);
      return DrawableCompat.wrap(drawable);
   }

   /**
    * Returns a wrapped drawable tinted with the given color state list resource.
    */
   public static Drawable getTintedDrawable(Context cx, int drawableRes, int colorRes) {
      Drawable wrappedDrawable = getWrappedDrawable(cx, drawableRes);
      DrawableCompat.setTintList(wrappedDrawable, AppCompatResources.getColorStateList(cx, colorRes));
      return wrappedDrawable;
   }

   /**
    * Returns a wrapped drawable tinted with the given color.
    */
   public static Drawable getTintedDrawableWithColor(Context cx, int drawableRes, int color) {
      Drawable wrappedDrawable = getWrappedDrawable(cx, drawableRes);
      DrawableCompat.setTint(wrappedDrawable, color);
      return wrappedDrawable;
   }

   /**
    * Scales to a square of size by size whatever the source aspect ratio, with filtering on; e.g.
    * a 48x32 resource at size 24 becomes 24x24.
    */
   public static Drawable getSizedDrawable(Context cx, int drawableRes, int size) {
      Bitmap b = BitmapFactory.decodeResource(cx.getResources(), drawableRes);
      b = Bitmap.createScaledBitmap(b, size, size, true);
      Drawable d = new BitmapDrawable(cx.getResources(), b);
      d.setBounds(0, 0, size, size);
      return d;
   }

   /**
    * @param drawableSize Total size including the padding sized border
    * @param contentSize  The content size wich defines the inner visible size
    */
   public static Drawable getPaddedDrawable(Context cx, int drawableRes, int contentSize, int drawableSize) {
      Drawable drawable = getSizedDrawable(cx, drawableRes, contentSize);
      // Odd padding puts the extra pixel on the right and bottom. For example, drawableSize 25 and
      // contentSize 20 give padding 5, with insets of 2 on the left and top and 3 on the right and
      // bottom.
      int padding = drawableSize - contentSize;
      return new InsetDrawable(drawable, padding / 2, padding / 2, padding - padding / 2, padding - padding / 2);
   }

   public static void drawClippedToMask(int width, int height, Drawable mask, Canvas onDrawCanvas, Runnable runnable) {
      drawClippedToMask(width, height, mask, onDrawCanvas, PorterDuff.Mode.SRC_ATOP, runnable);
   }

   public static void drawMultWithMask(int width, int height, Drawable mask, Canvas onDrawCanvas, Runnable runnable) {
      drawClippedToMask(width, height, mask, onDrawCanvas, PorterDuff.Mode.MULTIPLY, runnable);
   }

   /**
    * Shared compose paints, created on first use under the class lock and reused by every later
    * call.
    */
   private static Paint mComposePaintSrcAtop;
   private static Paint mComposePaintMult;

   public static void drawClippedToMask(int width, int height, Drawable mask, Canvas onDrawCanvas, PorterDuff.Mode composeMode, Runnable runnable) {
      Paint composePaint;
      // Only SRC_ATOP and MULTIPLY reuse a cached paint; any other mode builds a new Paint on each
      // call.
      if (composeMode == PorterDuff.Mode.SRC_ATOP) {
         synchronized (UtilDrawable.class) {
            if (mComposePaintSrcAtop == null) {
               mComposePaintSrcAtop = new Paint();
               mComposePaintSrcAtop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }
            composePaint = mComposePaintSrcAtop;
         }
      } else if (composeMode == PorterDuff.Mode.MULTIPLY) {
         synchronized (UtilDrawable.class) {
            if (mComposePaintMult == null) {
               mComposePaintMult = new Paint();
               mComposePaintMult.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            }
            composePaint = mComposePaintMult;
         }
      } else {
         composePaint = new Paint();
         composePaint.setXfermode(new PorterDuffXfermode(composeMode));
      }
      drawClippedToMask(width, height, mask, onDrawCanvas, composePaint, runnable);
   }

   private static Paint mBlitPaint;

   /**
    * Without a mask, the runnable draws directly with no layers, and the paint is not used.
    */
   public static void drawClippedToMask(int width, int height, Drawable mask, Canvas onDrawCanvas, Paint paint, Runnable runnable) {
      if (mask == null) {
         runnable.run();
         return;
      }
      synchronized (UtilDrawable.class) {
         if (mBlitPaint == null) {
            mBlitPaint = new Paint();
         }
      }
      // The outer layer isolates the mask and content from what is already on the canvas. The
      // inner restore blends the content onto the mask, and the outer restore composites the
      // result onto the canvas. The mask's bounds must already be set, because it is drawn as is.
      onDrawCanvas.saveLayer(new RectF(0, 0, width, height), mBlitPaint);
      try {
         mask.draw(onDrawCanvas);
         onDrawCanvas.saveLayer(new RectF(0, 0, width, height), paint);
         try {
            runnable.run();
         } finally {
            onDrawCanvas.restore();
         }
      } finally {
         onDrawCanvas.restore();
      }
   }

   /**
    * Simply create a new circular progress with the given color
    *
    * @return CircularProgressDrawable
    */
   public static CircularProgressDrawable createCircularProgress(Context cx, int color) {
      CircularProgressDrawable circularProgressDrawable = new FixedCircularProgressDrawable(cx);
      circularProgressDrawable.setColorSchemeColors(color);
      return circularProgressDrawable;
   }

   /**
    * Create a circular progress drawable in the theme's colorControlActivated color (black as fallback).
    *
    * @return CircularProgressDrawable
    */
   public static CircularProgressDrawable createThemedCircularProgress(Context cx) {
      int primaryColor;

      // The styled attribute array must be recycled after reading, hence the finally.
      TypedArray a = cx.obtainStyledAttributes(new int[]{R.attr.colorControlActivated});

      try {
         primaryColor = a.getColor(0, Color.BLACK);
      } finally {
         a.recycle();
      }

      return createCircularProgress(cx, primaryColor);
   }

   /**
    * Recycles all bitmaps inside drawable. Apply only if you know exactly what you are doing.
    */
   public static void deepRecycleBitmaps(Drawable d) {
      // Walks LayerDrawable children recursively; other drawable types, including wrappers, are
      // left untouched. A recycled bitmap can no longer be drawn.
      if (d instanceof BitmapDrawable) {
         ((BitmapDrawable) d).getBitmap().recycle();
      } else if (d instanceof LayerDrawable) {
         for (int i = 0; i < ((LayerDrawable) d).getNumberOfLayers(); i++) {
            deepRecycleBitmaps(((LayerDrawable) d).getDrawable(i));
         }
      }
   }

   /**
    * Replaces the first layer of the given LayerDrawable with a new drawable.
    * If killOldDrawable is true, the bitmaps of the replaced drawable are recycled.
    */
   public static void updateWrappedDrawable(LayerDrawable wrappedDrawable, Drawable newDrawable, boolean killOldDrawable) {
      // The old first layer is captured before replacement so its bitmaps can still be recycled
      // afterwards.
      int layerID = wrappedDrawable.getId(0);
      Drawable currentDrawable = wrappedDrawable.getDrawable(0);
      wrappedDrawable.setDrawableByLayerId(layerID, newDrawable);

      if (killOldDrawable) {
         UtilDrawable.deepRecycleBitmaps(currentDrawable);
      }

      newDrawable.invalidateSelf();
   }

   /**
    * The transition starts immediately, so the returned drawable is already cross-fading from the
    * first drawable to the second over length milliseconds.
    */
   public static TransitionDrawable createTransitionDrawable(Drawable from, Drawable to, int length) {
      TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
              from,
              to
      });
      transitionDrawable.setCrossFadeEnabled(true);
      transitionDrawable.startTransition(length);
      return transitionDrawable;
   }

   /**
    * The matrix is concatenated onto the current one, so the runnable draws in the combined
    * transform until restore.
    */
   public static void drawInMatrix(Canvas canvas, Matrix matrix, Runnable r) {
      canvas.save();
      canvas.concat(matrix);
      try {
         r.run();
      } finally {
         canvas.restore();
      }
   }

   public static void drawInClipRect(Canvas canvas, RectF rectInDst, Runnable r) {
      canvas.save();
      canvas.clipRect(rectInDst);
      try {
         r.run();
      } finally {
         canvas.restore();
      }
   }
}
