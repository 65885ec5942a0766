/*
 * Vertical "experience" view built on MVBasic. createLayoutStart creates an MLExperienceVert bound
 * to this view and keeps it in mLayout, which it then returns to MVBasic. Padding between children
 * and the first visible child are forwarded to that layout.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.modlay.MLExperienceVert;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;

import std.Optional;

/**
 * Vertical experience view backed by an MLExperienceVert layout.
 *
 */
public class MVExperienceVert<CustomAdapter extends Adapter> extends MVBasic<CustomAdapter>
{
   private MLExperienceVert mLayout;
   
   public MVExperienceVert(Context context)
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
      mLayout= new MLExperienceVert(this);
      // The raw cast bridges MLExperienceVert to the generic layout type MVBasic expects.
      return (ModularLayout) mLayout;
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
   
   @Override
   public Optional<View> getFirstVisibleChild()
   {
      // Uses the layout's own notion of the first visible child instead of MVBasic's child-index
      // default.
      return mLayout.getFirstVisibleChild();
   }
   
}
