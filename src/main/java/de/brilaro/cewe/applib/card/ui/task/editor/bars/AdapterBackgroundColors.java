/*
 * Builds the tile list once, in the constructor, from the multi-colour backgrounds of the resource
 * factory's background provider, and does not change it afterwards. getView reuses a
 * ViewBackground passed in as convertView, sizes it, and fills it with a bitmap painted in the
 * tile's colour. The view's plain tag holds the colour's URI string, which decides whether a new
 * bitmap is needed.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.bars;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBackground;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.resources.CWColor;

import java.util.ArrayList;

/**
 * The card editor's colour bar: one tile per plain background colour the resources offer.
 */
public class AdapterBackgroundColors extends AbsAdapterBackgrounds<AdapterBackgrounds.BackgroundColor> {

   public AdapterBackgroundColors(UIController controller, float pageAspectRatio, int backgroundHeight) {
      super(controller, pageAspectRatio, backgroundHeight);
      mBackgrounds = new ArrayList<>();
      for (CWColor color : mCWMResources.getFactory().getBackgroundProvider().getMultiColorBackgrounds()) {
         mBackgrounds.add(new AdapterBackgrounds.BackgroundColor(color));
      }
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      AdapterBackgrounds.BackgroundColor color = mBackgrounds.get(position);
      ViewBackground background = convertView instanceof ViewBackground
            ? (ViewBackground) convertView : new ViewBackground(mContext, mBitmapLoading, mBitmapError);
      // Clears whatever a previous use of a recycled view stored under the click-listener tag key.
      background.setTag(ViewBarDnD.VIEW_ONCLICK_LISTENER_TAG, null);
      // Each tile is getViewWidth() wide and mBackgroundHeight high, the same size as the bitmap
      // painted for it.
      background.setSize(getViewWidth(), mBackgroundHeight);
      // The tile is only repainted when the view showed another colour.
      String tag = color.getUri().toString();
      if (!tag.equals(background.getTag())) {
         // One ARGB_8888 bitmap the size of the tile: a 200 x 150 tile takes 200 * 150 * 4 =
         // 120000 bytes.
         Bitmap bitmap = Bitmap.createBitmap(getViewWidth(), mBackgroundHeight, Bitmap.Config.ARGB_8888);
         new Canvas(bitmap).drawColor(color.getColor().getColor());
         background.setBitmap(bitmap);
         background.setTag(tag);
      }
      return background;
   }
}
