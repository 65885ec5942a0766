/*
 * Builds one summary row in code: a light background, an optional edit icon pinned to the top
 * right, and a vertical column. The column holds a coloured type label, an optional title and an
 * optional subtext. The title sits at index 1 of the column, either alone or inside a horizontal
 * row with an inline image, and setTitle keeps whichever placement it has. setTypeMargin adjusts
 * the space under the type label each time the title or subtext is created, so the gap collapses
 * to 0 when nothing visible follows.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public class ViewEntry extends RelativeLayout
{
   protected View mType;
   private TextView mTitle;

   protected ViewGroup mContent;
   private TextView mSubText;

   public ViewEntry(Context context, boolean addEdit, int resIdIco, String strType, String strTitle, String strSubtext)
   {
      // Shorthand with no grey subtext, no edit icon and no inline image.
      this(context, addEdit, resIdIco, strType, strTitle, strSubtext, false,false);
   }

   public ViewEntry(Context context, boolean addEdit, int resIdIco, String strType, String strTitle, String strSubtext, boolean twoLine1Grey, boolean editable)
   {
      this(context, addEdit, resIdIco, strType, strTitle, strSubtext, twoLine1Grey,editable,null);
   }

   public ViewEntry(Context context, boolean addEdit, int resIdIco, String strType, String strTitle, String strSubtext, boolean twoLine1Grey, boolean editable, Integer addImgInLine)
   {
      super(context);

      setBackgroundColor(context.getResources().getColor(R.color.light_background));

      int v = UIProperties.GetMargin();
      // Tablets get twice the horizontal padding; vertical padding is one margin on every screen.
      int h = UIProperties.IsScreenTablet() ? UIProperties.GetMargin() * 2 : UIProperties.GetMargin();
      setPadding(h, v, h, v);


      if(editable)
      {
         ImageView ivEdit = new ImageView(context);
         ivEdit.setId(24125);

         // The 24dp maximum only takes effect because setAdjustViewBounds(true) is set below.
         ivEdit.setMaxHeight(UIProperties.dipToPix(24));
         ivEdit.setMaxWidth(UIProperties.dipToPix(24));
         ivEdit.setAlpha(0.45f);

         ivEdit.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ico_common_edit));
         ivEdit.setAdjustViewBounds(true);

         LayoutParams dcmLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         dcmLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         dcmLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         addView(ivEdit, dcmLp);
      }


      mContent = new LinearLayout(getContext());
      ((LinearLayout) mContent).setOrientation(LinearLayout.VERTICAL);

      LayoutParams llLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      llLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      addView(mContent, llLp);


      mType = new TextView(getContext());
      ((TextView) mType).setText(strType);
      ((TextView) mType).setTextColor(getContext().getResources().getColor(R.color.href));
      LayoutParams tvTypeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // Initial value only; setTypeMargin recomputes it from whatever follows the label.
      tvTypeLp.bottomMargin = UIProperties.GetMargin();
      mContent.addView(mType, tvTypeLp);

      if(strTitle != null)
      {
         // With an inline image, the title goes into a horizontal row with the image, and that row
         // takes index 1 of the column. Otherwise createTitle adds the title there itself.
         if(addImgInLine != null)
         {
            // add is false because the title is placed in the row below rather than directly in
            // the column.
            TextView title = createTitle(strTitle, false);

            AppCompatImageView img = new AppCompatImageView(context);
            img.setImageResource(addImgInLine);


            LinearLayout mLayoutLocation = new LinearLayout(context);
            mLayoutLocation.setOrientation(LinearLayout.HORIZONTAL);


            // The image is a square of minClickSize, with largePadding to its right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.minClickSize), context.getResources().getDimensionPixelSize(R.dimen.minClickSize));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.largePadding);
            mLayoutLocation.addView(img, layoutParams);

            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            mLayoutLocation.addView(title, layoutParams);

            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = UIProperties.GetMargin();
            mContent.addView(mLayoutLocation, 1, layoutParams);
         }
         else
         {
            createTitle(strTitle, true);
         }
      }
      if(strSubtext != null)
      {
         mSubText = createSubText(strSubtext,twoLine1Grey);
      }

      // Needed when neither a title nor a subtext was given, since otherwise only their creators
      // call it; the margin then drops to 0.
      setTypeMargin();

   }

   /**
    * The bottom margin under the type label is one margin when a visible title or subtext follows,
    * and 0 when neither does.
    */
   protected void setTypeMargin()
   {
      MarginLayoutParams layoutParams = (MarginLayoutParams) mType.getLayoutParams();
      if(mTitle == null || mTitle.getVisibility() == View.GONE)
      {
         if(mSubText == null || mSubText.getVisibility() == View.GONE)
            layoutParams.bottomMargin = 0;
         else
            layoutParams.bottomMargin = UIProperties.GetMargin();
      }
      else
      {
         layoutParams.bottomMargin = UIProperties.GetMargin();
      }
      mType.setLayoutParams(layoutParams);
   }

   /**
    * Replaces mTitle with a new TextView. With add true it goes to index 1 of the column, right
    * after the type label; with add false the caller places it. A null text yields a GONE title,
    * which setTypeMargin treats as absent.
    */
   protected TextView createTitle(final String strTitle, final boolean add)
   {
      if(mTitle != null)
      {
         mContent.removeView(mTitle);
      }

      mTitle = new TextView(getContext());
      mTitle.setText(strTitle);

      if(add)
      {
         LayoutParams tvTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         tvTitleLp.bottomMargin = UIProperties.GetMarginMin();
         mContent.addView(mTitle, 1, tvTitleLp);
      }

      if(strTitle == null)
         mTitle.setVisibility(View.GONE);

      setTypeMargin();

      return mTitle;
   }


   /**
    * Rebuilds the title view instead of calling setText on it, so a null text hides the title.
    */
   public void setTitle(String addr)
   {
      if(mTitle != null && mTitle.getParent() instanceof ViewGroup && mTitle.getParent() != mContent)
      {
         // The title sits in the row with the inline image; swap it in place there.
         ViewGroup row = (ViewGroup) mTitle.getParent();
         ViewGroup.LayoutParams lp = mTitle.getLayoutParams();
         int index = row.indexOfChild(mTitle);
         // Removed here first because createTitle only removes the old view from mContent, not
         // from this row.
         row.removeView(mTitle);
         mTitle = createTitle(addr, false);
         row.addView(mTitle, index, lp);
         return;
      }
      if(mTitle != null)
         mContent.removeView(mTitle);
      mTitle = createTitle(addr, true);
   }

   /**
    * Appends a new subtext at the end of the column. grey switches it to a fixed grey colour, and
    * a null text creates it hidden.
    */
   protected TextView createSubText(final String strSubText, final boolean grey)
   {
      TextView textView = new TextView(getContext());
      textView.setText(strSubText);
      if(grey)
         textView.setTextColor(0xffafafaf);
      mContent.addView(textView);

      if(strSubText == null)
         textView.setVisibility(View.GONE);

      setTypeMargin();

      return textView;
   }

   /**
    * Removes the current subtext before appending the new one, so the subtext stays the last child
    * of the column.
    */
   public void setSubText(String billingAddress, boolean grey)
   {
      if(mSubText != null)
         mContent.removeView(mSubText);
      mSubText = createSubText(billingAddress, grey);
   }
}
