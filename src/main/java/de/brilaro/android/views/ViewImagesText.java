/*
 * Text view with two image icons: the constructor passes 2 to ViewIcosText, and createIco supplies
 * a ViewImage2 for each slot.
 */
package de.brilaro.android.views;

import android.content.Context;

public class ViewImagesText extends ViewIcosText<ViewImage2>
{

   public ViewImagesText(Context context)
   {
      super(context, 2);

   }



   @Override
   protected ViewImage2 createIco(int position)
   {
      return new ViewImage2(getContext());
   }



   public void setToLoadingAll()
   {
      for (int i = 0; i < getIcoCount(); i++)
      {
         getIco(i).setViewStateToLoading();
      }
   }

}
