/*
 * A Drawable that decodes a raw bitmap resource on a background thread and draws the result scaled
 * to fit the canvas and centred. setBitmapRes interrupts any running decode, recycles the old
 * bitmap and forks a new worker into a shared thread group. The worker publishes the decoded
 * bitmap under the drawable's lock and then asks the main thread to redraw. draw shows nothing
 * until a bitmap has been published.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scale;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.InputStream;
import java.util.EnumSet;

public class AsyncBitmapDrawable extends Drawable {
   Context mContext;
   Bitmap mBitmap;
   int mBitmapRes;
   Thread mWorker;
   IMatrix mMatrix=AndroidGraphics.getInstance().createMatrix();
   RectF mOutputRect=new RectF();
   /**
    * Shared by all instances, so every decode worker from this class runs in one thread group
    * under the topmost group.
    */
   static ThreadGroup mThreads=new ThreadGroup(ThreadUtils.getUppermostThreadGroup(),AsyncBitmapDrawable.class.getName());
   Paint mBitmapPaint=new Paint();
   Dimension mBitmapSize;
   static EnumSet<Gravity> sCenterGravity=EnumSet.of(Gravity.CENTER_HORIZONTAL,Gravity.CENTER_VERTICAL);
   public AsyncBitmapDrawable(Context ctx) {
      mContext=ctx;
   }

   public AsyncBitmapDrawable(Context ctx,int bitmapRes) {
      this(ctx);
      setBitmapRes(bitmapRes);
   }

   public Context getContext() {
      return mContext;
   }

   public void setContext(Context ctx) {
      mContext=ctx;
   }

   /**
    * A resource id of 0 clears the drawable: the old bitmap is recycled and no new decode starts.
    */
   public synchronized void setBitmapRes(int bitmapRes) {
      mBitmapRes=bitmapRes;
      // The old worker is interrupted before the bitmap is recycled. An interrupted worker ends
      // when it next checks for an interrupt, at the latest under the lock.
      if (mWorker!=null) {
         mWorker.interrupt();
      }
      if (mBitmap!=null) {
         mBitmap.recycle();
      }
      mBitmap=null;

      if (bitmapRes!=0) {
         // The lambda reads the context through getContext when it runs, so a setContext call made
         // before then changes where the resource is opened.
         mWorker=Forked.forkInto(mThreads, () -> {
            InputStream in=getContext().getResources().openRawResource(bitmapRes);
            try {
               AndroidBitmap bitmap=(AndroidBitmap)AndroidGraphics.getInstance().decodeStream(in);
               // Holding the same lock as setBitmapRes means a newer call cannot run between the
               // interrupt check and the assignment. A superseded worker therefore drops its
               // bitmap instead of replacing the newer state.
               synchronized(this) {
                  Interrupt.check();
                  mBitmap=bitmap.unwrap();
                  mBitmapSize=bitmap.getDimension();
                  // invalidateSelf is posted to the main thread, since this code runs on the
                  // worker thread.
                  main.run(() -> {
                     this.invalidateSelf();
                  });
               }
            } catch(InterruptedException e) {

            } catch(Throwable all){
               Log.e(getClass().getName(),"Decode failed for res "+bitmapRes,all);
            }
         });
      }
   }

   @Override
   public void draw(Canvas c) {
      // mBitmap is read once into a local so that a concurrent change during setBitmapRes cannot
      // swap the bitmap partway through drawing.
      Bitmap bitmap=mBitmap;
      if (bitmap!=null) {
         // Builds the matrix again on every draw from the canvas size and the decoded size. A 200
         // by 100 bitmap on a 400 by 400 canvas scales by 2 to 400 by 200 and sits centred
         // vertically.
         Scale.scaleToFitInside(c.getWidth(),c.getHeight()).applicationMatrix(mMatrix,mOutputRect,mBitmapSize,sCenterGravity,new Dimension(c.getWidth(),c.getHeight()),sCenterGravity);
         c.drawBitmap(bitmap,AndroidGraphics.getInstance().convertMatrix(mMatrix),mBitmapPaint);
      }
   }

   @Override
   public void setAlpha(int i) {
      mBitmapPaint.setAlpha(i);
   }

   @Override
   public void setColorFilter(ColorFilter colorFilter) {
      mBitmapPaint.setColorFilter(colorFilter);
   }

   @Override
   public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }
}
