/*
 * A cart row that shows one project's title on the left and its formatted total price on the
 * right. setModel stores the model, builds the title text on a background thread through
 * Forked.fork, then sets it on the main thread through main.runNow; the price is set at once on
 * the calling thread. mShowQuantity is read only when that main-thread update runs, so call
 * setShowQuantity before setModel for a predictable result.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProject;
import de.brilaro.core.concurrent.Forked;

public class ViewOrderProject extends RelativeLayout
{

   private int       mNid            = 1234;        // start value for generated view ids
   private TextView  mDescription;
   private TextView  mTitle;
   private TextView  mTotalPrice;
   private ModelProject mModel;
   private boolean   mShowQuantity   = true;

   public ViewOrderProject(Context ctx)
   {
      super(ctx);
      // Tablets get double the standard margin as padding on left, top and right.
      int padding = UIProperties.IsScreenTablet() ? UIProperties.GetMargin() * 2 : UIProperties.GetMargin();
      // Bottom padding is zero, so stacked rows sit close together.
      this.setPadding(padding, padding, padding, 0);

      mTotalPrice = new TextView(getContext());
      // The id must be set before the title's LEFT_OF rule below refers to it; nid() gives 1234
      // here and 1235 to the title.
      mTotalPrice.setId(nid());
      mTotalPrice.setSingleLine(true);
      mTotalPrice.setSelected(true);
      mTotalPrice.setTextSize(16);

      RelativeLayout.LayoutParams totalPriceLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      totalPriceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      totalPriceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      addView(mTotalPrice, totalPriceLayoutParams);
      // Stays hidden until setModel finds a non-null total price.
      mTotalPrice.setVisibility(View.GONE);

      mTitle = new TextView(getContext());
      mTitle.setId(nid());
      mTitle.setSelected(true);
      mTitle.setEllipsize(TextUtils.TruncateAt.END);
      mTitle.setTextSize(16);

      RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      // Keeps the title out of the price column, so a long title is cut off with an ellipsis at
      // the end instead of running under the price.
      titleLayoutParams.addRule(RelativeLayout.LEFT_OF, mTotalPrice.getId());
      addView(mTitle, titleLayoutParams);

   }

   public void setShowQuantity(boolean showQuantity)
   {
      this.mShowQuantity=showQuantity;
   }

   private int nid()
   {
      // Post-increment returns the current value and then advances it, so ids are unique only
      // within this instance.
      return mNid++;
   }

   public void setModel(ModelProject project)
   {
      mModel = project;
      Forked.fork(() ->
      {
         // Projects of type PHOTODESK_XTCI show a description built from their project summary;
         // every other type shows its plain title.
         String s = PhotoworldProjectType.PHOTODESK_XTCI.equals(project.getType()) ? //
               ViewProject.getProjectDescription(this.getContext(), project.getProjectSummary())//
               : project.getTitle();
         // The TextView may only be changed on the main thread, so the text built in the forked
         // task is handed back here.
         main.runNow(() ->
         {
            if(mShowQuantity && project.quantityShouldBeShown())      {
               // For example, quantity 3 and text "Album" give "3× Album".
               mTitle.setText(project.getQuantity() + "× " + s);
            }else {
               mTitle.setText(s);
            }
         });
      });

      // Visibility is set in both branches, so a row that gets a new model loses a stale price
      // when the new one has none.
      if (project.getTotalPriceMoney() != null)
      {
         mTotalPrice.setText(Formatter.formatMoney(getContext(), project.getTotalPriceMoney()));
         mTotalPrice.setVisibility(View.VISIBLE);
      } else
      {
         mTotalPrice.setVisibility(View.GONE);
      }
   }

   public ModelProject getModel()
   {
      return mModel;
   }

}
