/*
 * Adapter for a list of effect previews. The effect array is fetched once from the provider in the
 * constructor. Every getView decodes the effect's image resource, sampled to the fixed tile size,
 * and hands the name and bitmap to a ViewEffect.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewEffect;
import de.brilaro.cewe.applib.core.utils.UtilsBitmap;
import de.brilaro.cewe.wdyppm.v1.EffectType;

public class AdapterEffects extends BaseAdapter {
   /**
    * Both sizes are public mutable statics. The width is computed once when the class loads, so
    * changing the height later does not change it.
    */
   public static int VIEW_SIZE_DIP_HEIGHT = 90;
   /**
    * 90 × 1.35 = 121.5, which the cast truncates to 121 dip.
    */
   public static int VIEW_SIZE_DIP_WIDTH = (int)((float)VIEW_SIZE_DIP_HEIGHT * 1.35F);
   private final int mViewWidth;
   private final int mViewHeight;
   private Context mContext;
   private Drawable mViewBackground;
   private AdapterEffects.Effect[] mEffectsList;

   public AdapterEffects(UIController uiController, IProviderEffects providerEffects) {
      this.mContext = uiController.getContext();
      this.mViewWidth = UIProperties.dipToPix(VIEW_SIZE_DIP_WIDTH);
      this.mViewHeight = UIProperties.dipToPix(VIEW_SIZE_DIP_HEIGHT);
      this.mViewBackground = this.mContext.getResources().getDrawable(R.drawable.uis_editor_genericbox);
      // Fetched once; later changes on the provider's side are not seen by this adapter.
      this.mEffectsList = providerEffects.getEffects(this.mContext);
   }

   public int getCount() {
      return this.mEffectsList.length;
   }

   public Object getItem(int position) {
      return this.mEffectsList[position];
   }

   public long getItemId(int position) {
      return (long)position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      ViewEffect effect;
      // A non-null convertView is assumed to be a ViewEffect made here, and it keeps the
      // background it was given when created.
      if (convertView == null) {
         effect = new ViewEffect(this.mContext, this.mViewWidth, this.mViewHeight);
         effect.setBackgroundDrawable(this.mViewBackground);
      } else {
         effect = (ViewEffect)convertView;
      }

      // The bitmap is decoded again on every bind; nothing is cached between calls.
      Bitmap bitmap = UtilsBitmap.decodeSampledBitmapFromResource(this.mContext.getResources(), this.mEffectsList[position].getImage(), this.mViewWidth, this.mViewHeight);
      effect.setEffect(this.mEffectsList[position].getName(), bitmap);
      return effect;
   }

   public int getViewWidth() {
      return this.mViewWidth;
   }

   public int getViewHeight() {
      return this.mViewHeight;
   }

   public int getViewTypeCount() {
      return 1;
   }

   public int getItemViewType(int position) {
      return 0;
   }

   /**
    * Plain holder for one effect's name, image resource id, border flag and type; this adapter
    * reads only the name and the image.
    */
   public static class Effect {
      private String name;
      private boolean border;
      private int resImage;
      private EffectType type;

      public EffectType getType() {
         return this.type;
      }

      public void setType(EffectType type) {
         this.type = type;
      }

      public void setName(String name) {
         this.name = name;
      }

      public String getName() {
         return this.name;
      }

      public int getImage() {
         return this.resImage;
      }

      public void setImage(int image) {
         this.resImage = image;
      }

      public boolean isBorder() {
         return this.border;
      }

      public void setBorder(boolean border) {
         this.border = border;
      }
   }
}
