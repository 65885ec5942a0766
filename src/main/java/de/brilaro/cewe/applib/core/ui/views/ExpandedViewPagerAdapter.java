/*
 * Supplies the pager's pages. Each page stacks a small preview image under a high-resolution image
 * for one id, and both load asynchronously. The first successful preview after setIdList calls the
 * OnLoadedListener once with the list's string form, which the pager uses to start its zoom. Each
 * page records where its preview ends so the pager can place its indicator below the image.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.ui.lifecycle.UIController;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.abstractions.dao.Id;

public class ExpandedViewPagerAdapter extends PagerAdapter
{
   private UIController mController;
   private List<Id> mIdList = new ArrayList<>();
   /**
    * Maps a page position to the preview's bottom edge minus the bottom padding; written on each
    * layout of that page's container and read by getBottomOfView.
    */
   private Map<Integer, Integer> mBottomMap;
   /**
    * Holds only the latest preview task, so interrupt reaches that task alone.
    */
   private Task previewTask = null;
   private OnLoadedListener mOnLoaded;
   /**
    * Reset by setIdList, so the listener fires at most once per list.
    */
   private boolean mLoaded = false;

   private int mPaddingLeft;
   private int mPaddingTop;
   private int mPaddingRight;
   private int mPaddingBottom;


   public ExpandedViewPagerAdapter(UIController controller)
   {
      this.mController = controller;
      mBottomMap = new HashMap<>();
   }

   public void setIdList(List<Id> idList)
   {
      mLoaded = false;
      this.mIdList = idList;
   }

   public void setOnLoadedListener(OnLoadedListener onLoadedListener)
   {
      this.mOnLoaded = onLoadedListener;
   }

   @Override
   public int getCount()
   {
      return mIdList.size();
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position)
   {
      // The high-res view has transparent loading and error colors and is added after the preview,
      // so it draws on top while the preview shows through until the full image arrives.
      ViewImage2 highResImageView = new ViewImage2(mController.getContext());
      final Id dtoId = mIdList.get(position);

      highResImageView.setErrorColor(0x0);
      highResImageView.setLoadingColor(0x0);
      highResImageView.setScaleTypeFitInside();
      highResImageView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

      final ViewImage2 preview = new ViewImage2(mController.getContext());
      preview.setErrorColor(Color.BLUE);
      preview.setLoadingColor(Color.BLUE);
      preview.setScaleTypeFitInside();
      preview.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

      loadOrReloadImages(highResImageView, dtoId, preview);

      RelativeLayout imageContainer = new RelativeLayout(mController.getContext())
      {
         @Override
         protected void onLayout(boolean changed, int l, int t, int r, int b)
         {
            super.onLayout(changed, l, t, r, b);
            // Recorded after the normal layout so the value matches the preview's final position.
            mBottomMap.put(position, preview.getBottom() - ExpandedViewPagerAdapter.this.mPaddingBottom);
         }
      };
      RelativeLayout.LayoutParams centerInParentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
         ViewGroup.LayoutParams.WRAP_CONTENT);

      centerInParentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
      imageContainer.addView(preview, centerInParentLp);

      centerInParentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      centerInParentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
      imageContainer.addView(highResImageView, centerInParentLp);

      container.addView(imageContainer);

      return imageContainer;
   }

   public int getBottomOfView(int viewPosition)
   {
      Integer bottom = mBottomMap.get(viewPosition);
      if (bottom != null)
      {
         return bottom;
      }

      return 0;
   }

   /**
    * Clears both images, starts the high-res load, and fetches the preview on a background thread,
    * handling the result on the main thread. A failed preview is ignored, so if no preview
    * succeeds the listener is never called.
    */
   private void loadOrReloadImages(ViewImage2 highResImageView, Id dtoId, ViewImage2 preview)
   {
      highResImageView.setImage((Bitmap)null);
      preview.setImage((Bitmap)null);
      highResImageView.setImageAsync(
         SourceManager.getDSP(), dtoId);

      previewTask = getPreviewBitmap(dtoId).whenDone(Exec.inMain(), (result) ->
      {
         if (result.isOk())
         {
            preview.setImage(result.get());
            if (!mLoaded)
            {
               mLoaded = true;
               if (mOnLoaded != null)
               {
                  highResImageView.setHighPriority();
                  mOnLoaded.onLoaded(mIdList.toString());
               }
            }
         }
         return Result.none();
      });
   }

   @Override
   public boolean isViewFromObject(View view, Object object)
   {
      return view == object;
   }

   /**
    * POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a new id list
    * never shows the old images.
    */
   @Override
   public int getItemPosition(Object object)
   {
      return POSITION_NONE;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object)
   {
      container.removeView((View)object);
   }


   interface OnLoadedListener
   {
      void onLoaded(String currentId);
   }

   /**
    * Requests a 300x300 image on a background executor. An interruption maps to an Interrupted
    * error and any other throwable to a Failed error, so the task always yields a Result.
    */
   private Task<IBitmap> getPreviewBitmap(Id id)
   {
      return Task.create(Exec.inBackground(), () ->
      {
         try
         {
            return Result.ok(AndroidGraphics.getInstance().meetImage(
               AbsApplicationCewe.getDatasourcePool(mController.getContext()), id,
               300, 300));
         }
         catch (InterruptedException e)
         {
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
         }
         catch (Throwable throwable)
         {
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, throwable));
         }
      });
   }

   public void interrupt()
   {
      if (previewTask != null)
      {
         previewTask.interrupt();
      }
   }

   public void setImagePadding(int left, int top, int right, int bottom)
   {
      mPaddingLeft = left;
      mPaddingTop = top;
      mPaddingRight = right;
      mPaddingBottom = bottom;
   }
}
