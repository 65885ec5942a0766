/*
 * Horizontal grid of fixed-size cells built on the raw MVBasic type, so its adapter is untyped.
 * createLayoutStart creates an MLGridHorzFixedSize from the 150 dp column width and row height
 * getters. Padding between children and the rows/aspect setting are forwarded to that layout.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.modlay.MLGridHorzFixedSize;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;

public class MVGridHorzFixedSize extends MVBasic
{
   private MLGridHorzFixedSize mLayout;

   public MVGridHorzFixedSize(Context context)
   {
      super(context);
   }
    
   protected int getDesiredRowHeight()
   {
      return UIProperties.dipToPix(150);
   }
   
   protected int getDesiredColumnWidth()
   {
      return UIProperties.dipToPix(150);
   }
   
   @Override
   protected ModularLayout<ModularLayoutParams> createLayoutStart()
   {
      // The getters run inside the MVBasic constructor, so overrides must not read subclass
      // fields, which are not yet initialized then.
      mLayout= new MLGridHorzFixedSize(this,getDesiredColumnWidth(),getDesiredRowHeight());
      return mLayout;
   }
   
   @Override
   public void setPaddingBetweenChildren(int padding)
   {
      mLayout.setPaddingInner(padding);
   }
   
   @Override
   public int getPaddingBetweenChildren()
   {
      return mLayout.getPaddingInner();
   }
   
   public void setDesiredRowsCountAndAspectRatio(int rows,float aspectRatio)
   {
      mLayout.setDesiredRowsCountAndAspectRatio(rows,aspectRatio);
   }
   
}
