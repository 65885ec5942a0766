/*
 * Vertical grid of fixed-size cells built on MVBasic. createLayoutStart creates an
 * MLGridVertFixedSize from the column width and row height getters, 150 dp each by default, and
 * keeps it in mLayout. Every setter here forwards to that layout: padding between children, the
 * size and column-count variants, and the header and footer views.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.modlay.MLGridVertFixedSize;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;

/**
 * Vertical grid view backed by an MLGridVertFixedSize layout.
 *
 */
public class MVGridVertFixedSize<CustomAdapter extends Adapter> extends MVBasic<CustomAdapter>
{
   private MLGridVertFixedSize mLayout;
   
   public MVGridVertFixedSize(Context context)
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
      // createLayoutStart runs during the MVBasic constructor, so overrides of the two getters
      // must return values that do not depend on fields of this class.
      mLayout= new MLGridVertFixedSize(this,getDesiredColumnWidth(),getDesiredRowHeight());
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
   
   /**
    * Set the desired column width and row height of the children.
    */
   public void setDesiredSize(int widthColumn,int heightRow)
   {
      mLayout.setDesiredSize(widthColumn,heightRow);
   }

   public void setDesiredSizeAndColumnCount(int widthColumn,int heightRow,int columnCount)
   {
      // Column width, row height and column count are all passed on to the layout together.
      mLayout.setDesiredSizeAndColumnCount(widthColumn,heightRow,columnCount);
   }
   
   public void setDesiredColumnsCountAndRowHeight(int columnsCount,int heightRow)
   {
      mLayout.setDesiredColumnsCountAndRowHeight(columnsCount,heightRow);
   }
   
   public void setDesiredColumnsCountAndAspectRatio(int columnsCount,float width2height)
   {
      // width2height is the width-to-height ratio of a cell, for example 2.0 for cells twice as
      // wide as they are tall.
      mLayout.setDesiredColumnsCountAndAspectRatio(columnsCount,width2height);
   }
   
   public void setDesiredColumnWidthAndAspectRatio(int width,float width2height)
   {
      mLayout.setDesiredColumnWidthAndAspectRatio(width,width2height);
   }
   
   public void setViewFooter(View viewFooter)
   {
      // The footer is handed to the layout, not added here as a child.
      mLayout.setFooterView(viewFooter);
   }

   public void setViewHeader(View viewHeader)
   {
      mLayout.setHeaderView(viewHeader);
   }
   
}
