/*
 * A frame that either shows its content whole or hides it. For each dimension flagged in
 * mAllOrNothingFlags it first measures the children with a very large AT_MOST limit to learn their
 * wanted size. It then becomes INVISIBLE if that size exceeds the space offered and VISIBLE
 * otherwise, and measures again with the original specs. The flags come from the allOrNothing XML
 * attribute or from setAllOrNothingFlags.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.core.R;

public class FrameAllOrNothing extends FrameLayout
{
   /**
    * Bit flags that can be combined; 0b11 checks both dimensions.
    */
   public static final int WIDTH_ALL_OR_NOTHING = 0b01;
   public static final int HEIGHT_ALL_OR_NOTHING = 0b10;

   private int mAllOrNothingFlags = 0;

   public FrameAllOrNothing(Context context, AttributeSet attrs, int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
      TypedArray typedArray = getContext().obtainStyledAttributes
         (attrs, R.styleable.FrameAllOrNothing, defStyleAttr, 0);

      try
      {
         setAllOrNothingFlags(typedArray.getInteger(R.styleable.FrameAllOrNothing_allOrNothing, 0));
      }
      finally
      {
         typedArray.recycle();
      }
   }

   public FrameAllOrNothing(Context context)
   {
      this(context, null);
   }

   public FrameAllOrNothing(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public int getAllOrNothingFlags()
   {
      return mAllOrNothingFlags;
   }

   public void setAllOrNothingFlags(int allOrNothingFlags)
   {
      mAllOrNothingFlags = allOrNothingFlags;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      int originalWidthMeasureSpec = widthMeasureSpec;
      int originalHeightMeasureSpec = heightMeasureSpec;
      int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec);
      int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
      boolean fitInWidth = true;
      boolean fitInHeight = true;

      boolean hasWidthAllOrNothingFlag = (mAllOrNothingFlags & WIDTH_ALL_OR_NOTHING) != 0;
      boolean hasHeightAllOrNothingFlag = (mAllOrNothingFlags & HEIGHT_ALL_OR_NOTHING) != 0;
      // A 100000 px limit in AT_MOST mode lets the children report their natural size in the
      // flagged dimensions.
      int mWindowWidth = 100000;
      int mWindowHeight = 100000;
      // Measure unconstrained in the flagged directions to learn the wanted size
      if (hasWidthAllOrNothingFlag)
      {
         widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mWindowWidth, View.MeasureSpec.AT_MOST);
      }

      if (hasHeightAllOrNothingFlag)
      {
         heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mWindowHeight, View.MeasureSpec.AT_MOST);
      }

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      boolean fitsPreviously = true;
      if (hasWidthAllOrNothingFlag)
      {
         // An available size of 0 counts as fitting. Example: 300 px offered and content wanting
         // 400 px gives fitInWidth false, and the frame turns INVISIBLE.
         if (availableWidth > 0)
         {
            fitInWidth = getMeasuredWidth() <= availableWidth;
         }

         fitsPreviously = fitInWidth;
      }

      if (hasHeightAllOrNothingFlag)
      {
         if (availableHeight > 0)
         {
            fitInHeight = getMeasuredHeight() <= availableHeight;
         }

         fitsPreviously = fitsPreviously && fitInHeight;
      }

      // Measure again with the given specs so the reported size respects them
      if (hasWidthAllOrNothingFlag || hasHeightAllOrNothingFlag)
      {
         super.onMeasure(originalWidthMeasureSpec, originalHeightMeasureSpec);
      }

      // INVISIBLE, unlike GONE, keeps the frame's measured size in the layout. With no flags set,
      // fitsPreviously stays true and every pass makes the frame VISIBLE.
      if (fitsPreviously)
      {
         if (getVisibility() != View.VISIBLE)
         {
            setVisibility(View.VISIBLE);
         }
      }
      else
      {
         if (getVisibility() != View.INVISIBLE)
         {
            setVisibility(View.INVISIBLE);
         }
      }
   }
}
