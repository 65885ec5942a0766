/*
 * Base list adapter for background thumbnails of one fixed height. The constructor takes the
 * controller's context and resources module and prebuilds the shared loading and error placeholder
 * bitmaps. Subclasses own the item list and the view creation. The base class derives the tile
 * width from the device orientation and serves items by position from that list.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.BaseAdapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.filepicker.IconFactory;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.math.UtilMath;

import java.util.ArrayList;

import std.datasource.abstractions.dao.Id;

public abstract class AbsAdapterBackgrounds<Type> extends BaseAdapter {
   protected static final boolean DEBUG = false;
   protected UIController mController;
   protected Context mContext;
   protected CWMResources mCWMResources;
   /**
    * Thumbnail height in pixels. It sets the tile height, the loading placeholder size and the
    * error bitmap geometry.
    */
   protected final int mBackgroundHeight;
   /**
    * Stays null until a subclass fills it, so getCount and getItem need the subclass to have built
    * the list first.
    */
   protected ArrayList<Type> mBackgrounds;
   protected UtilWDYPPM.Orientation mBackgroundOrientation;
   protected Bitmap mBitmapLoading;
   protected Bitmap mBitmapError;
   protected int mViewsCreated = 0;

   /**
    * The height is stored before the placeholder bitmaps are created because both factory methods
    * read mBackgroundHeight.
    */
   public AbsAdapterBackgrounds(UIController controller, float pageAspectRatio, int backgroundHeight) {
      this.mCWMResources = controller.getCEWE().getModule(CWMResources.class);
      this.mContext = controller.getContext();
      this.mController = controller;
      this.mBackgroundHeight = backgroundHeight;
      this.mBitmapLoading = this.createBitmapLoading();
      this.mBitmapError = this.createBitmapError();
   }

   public int getViewWidth() {
      // Landscape tiles are wider than tall and portrait tiles narrower; with a height of 100 px
      // this gives 135 px in landscape and 88 px in portrait.
      return UtilOrientation.isDeviceInLandscapeMode(this.mController) ? (int)((float)this.mBackgroundHeight * 1.35F) : (int)((float)this.mBackgroundHeight * 0.88F);
   }

   public int getViewHeight() {
      return this.mBackgroundHeight;
   }

   protected Bitmap createBitmapLoading() {
      Context context = this.mContext;
      int height = this.mBackgroundHeight;
      return IconFactory.createBitmapLoading(context, height, height);
   }

   /**
    * Draws a filled square with the alert icon scaled to 76% of the tile height.
    */
   protected Bitmap createBitmapError() {
      int margin = UIProperties.dipToPix(5.0F);
      int inset = UIProperties.dipToPix(2.0F);
      int size = this.mBackgroundHeight - margin * 1;
      Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint();
      paint.setColor(-14540254);
      paint.setFilterBitmap(true);
      float start = (float)inset;
      float end = (float)(this.mBackgroundHeight - inset);
      canvas.drawRect(start, start, end, end, paint);
      float height = (float)this.mBackgroundHeight;
      int iconSize = (int)(height * 0.76F);
      Bitmap icon = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.icon_alert);
      float scale = UtilMath.fitInside((float)icon.getWidth(), (float)icon.getHeight(), (float)iconSize, (float)iconSize);
      // center of the scaled canvas
      float center = height / scale / 2.0F;
      int left = (int)(center - (float)(icon.getWidth() / 2));
      int top = (int)(center - (float)(icon.getHeight() / 2));
      canvas.scale(scale, scale);
      canvas.drawBitmap(icon, (float)left, (float)top, paint);
      return bitmap;
   }

   public void setPageAspectRatio(float aspectRatio) {
   }

   public int getCount() {
      return this.mBackgrounds.size();
   }

   public Type getItem(int position) {
      return this.mBackgrounds.get(position);
   }

   public void setBackgroundOrientation(UtilWDYPPM.Orientation orientation) {
      this.mBackgroundOrientation = orientation;
   }

   /**
    * Ids are just positions, so they are not stable across model changes.
    */
   public long getItemId(int position) {
      return (long)position;
   }

   /**
    * A single view type; subclasses that mix kinds of rows override this together with
    * getItemViewType.
    */
   public int getViewTypeCount() {
      return 1;
   }

   public int getItemViewType(int position) {
      return 0;
   }

   /**
    * Item contract for background entries: the resource Id the entry stands for and whether it
    * applies to every page.
    */
   public interface IBackground {
      Id getUri();

      boolean isForAllPages();
   }
}
