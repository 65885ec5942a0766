/*
 * A vertical checkout footer: a shaded row with the "total" label, a price disclaimer under it and
 * the bold price on the right, then the terms checkbox and the privacy checkbox, each after a thin
 * separator. The buy button lives in an external bottom bar. disableTerms chooses the button text
 * and hides or shows both checkboxes; setBottomActionBar copies that text to the bar and installs
 * the click handler. Because the text is only copied then, disableTerms has to be called before
 * setBottomActionBar, or the bar is given a null text. The click handler calls the
 * TermsAndBuyListener set through setListener, so setListener has to run before the first click
 * for anything to happen.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.CheckBoxWithLinkText;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.info.UtilInfoDialogs;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.core.i18n.Money;

import org.slf4j.LoggerFactory;

public class ViewTotalNTerms extends LinearLayout
{
   private TextView                          mTvPrice;
   private TextView                          mTvPriceDesc;
   private TermsAndBuyListener               mListener;
   private UIController                      mController;
   private String                            mBottomActionBarText;
   private ViewButtonNavigationBottomBar mViewBottomActionBar;
   private CheckBoxWithLinkText              mCbTerms;
   private CheckBoxWithLinkText              mCbPrivacy;

   /**
    * Element used to display the terms and conditions acceptance checkbox along with the total price
    *
    * @param controller ui controller providing the context
    * @param textSize font size used for the price and price description displayed
    */
   public ViewTotalNTerms(UIController controller, float textSize)
   {
      super(controller.getContext());
      mController = controller;
      setEnabled(false);

      setOrientation(LinearLayout.VERTICAL);

      // Tablets get double the standard margin, used for the price row and both checkboxes.
      int padding = UIProperties.IsScreenTablet() ? UIProperties.GetMargin() * 2 : UIProperties.GetMargin();

      RelativeLayout rl = new RelativeLayout(getContext());
      rl.setPadding(padding, padding, padding, padding);
      rl.setBackgroundColor(getContext().getResources().getColor(R.color.light_background));

      RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      mTvPriceDesc = new TextView(getContext());
      // A fixed id is needed only so the disclaimer below can be placed with a BELOW rule; it must
      // stay unique within this inner RelativeLayout.
      mTvPriceDesc.setId(12);
      mTvPriceDesc.setText(controller.getContext().getString(R.string.cart_compact_total));
      mTvPriceDesc.setTextSize(textSize);
      mTvPriceDesc.setTypeface(null, Typeface.BOLD);
      rl.addView(mTvPriceDesc, rlLayoutParams);

      RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      layoutParams2.addRule(RelativeLayout.BELOW, mTvPriceDesc.getId());
      TextView tvPriceDisclaimer = new TextView(getContext());
      {
         tvPriceDisclaimer.setTextColor(getContext().getResources().getColor(R.color.textGray));
         // The grey text at 70 percent opacity keeps the disclaimer visually weaker than the
         // price.
         tvPriceDisclaimer.setAlpha(0.7f);
         tvPriceDisclaimer.setText(
               PriceDisclaimer.getPriceDisclaimer(mController, PriceDisclaimer.DisclaimerType.CHECKOUT, false, false));
      }
      rl.addView(tvPriceDisclaimer, layoutParams2);

      mTvPrice = new TextView(getContext());
      mTvPrice.setTextSize(textSize);
      mTvPrice.setTypeface(null, Typeface.BOLD);
      RelativeLayout.LayoutParams rlLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      // The price is pinned to the right edge at the same top as the label; it has no id, because
      // no rule refers to it.
      rlLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      rl.addView(mTvPrice, rlLayoutParams2);

      addView(rl, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

      addSeparator();

      mCbTerms = new CheckBoxWithLinkText(getContext());
      mCbTerms.setId(R.id.cbTerms);
      // The hint may carry extra text for the Netherlands; see getTermsConditionsAgreement.
      mCbTerms.setHint(getTermsConditionsAgreement(getContext()));
      // Tapping the link part of the text opens the terms dialog instead of toggling the box.
      mCbTerms.setLinkClickedAction(() -> UtilInfoDialogs.showTermsDialog(getContext()));
      mCbTerms.setPadding(padding, padding, padding, padding);
      mCbTerms.setBackgroundResource(R.color.light_background);
      addView(mCbTerms, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

      addSeparator();

      mCbPrivacy = new CheckBoxWithLinkText(getContext());
      mCbPrivacy.setId(R.id.cbPrivacy);
      mCbPrivacy.setHint(getContext().getString(R.string.sc_privacy_policy_agreement));
      mCbPrivacy.setLinkClickedAction(() -> UtilInfoDialogs.showPrivacyPolicyDialog(getContext()));
      mCbPrivacy.setPadding(padding, padding, padding, padding);
      mCbPrivacy.setBackgroundResource(R.color.light_background);
      addView(mCbPrivacy, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

   }

   /**
    * Disables terms and conditions usage in the custom display order.
    * also takes care of changing buy button's text to next in case disableTerms is true and vice versa.
    * @param disableTerms boolean to indicate if terms and conditions are not included in the custom display order.
    */
   public void disableTerms(boolean disableTerms)
   {
      // Hidden checkboxes count as accepted in the bottom bar's click handler, so disabling them
      // lets the button go straight to onBuy.
      if (disableTerms)
      {
         mCbTerms.setVisibility(View.GONE);
         mCbPrivacy.setVisibility(View.GONE);
         // Only stored here; the bar shows it once setBottomActionBar is called.
         mBottomActionBarText = getContext().getResources().getString(R.string.button_next);
      } else
      {
         mCbPrivacy.setVisibility(View.VISIBLE);
         mCbTerms.setVisibility(View.VISIBLE);
         mBottomActionBarText = getContext().getResources().getString(R.string.button_buy);
      }
   }


   /**
    * Adds a full-width line, 1 dp high, in the controller's default background colour, so the gap
    * looks like the screen behind the panels.
    */
   protected void addSeparator()
   {
      View sepView = new View(getContext());
      sepView.setBackgroundColor(mController.getDefaultColorBackground());
      addView(sepView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(1)));
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      super.onLayout(changed, l, t, r, b);
   }

   /**
    * Allows to set the barBottom in which this element should be listed, this bar is the one that handles the Buy button
    * @param mViewBottomActionBar bottom actionbar which should be used.
    */
   public void setBottomActionBar(final ViewButtonNavigationBottomBar mViewBottomActionBar)
   {
      this.mViewBottomActionBar = mViewBottomActionBar;
      // Uses whatever text disableTerms stored earlier; before any call to disableTerms this is
      // null.
      this.mViewBottomActionBar.setNextButtonText(mBottomActionBarText);
      this.mViewBottomActionBar.setNextButtonClickListener(view -> {
         // Each checkbox must be either hidden or checked. For example, with terms checked but
         // privacy visible and unchecked, the handler calls scrollDown instead of onBuy.
         if (mListener != null &&
               ((mCbTerms.getVisibility() == View.GONE) || mCbTerms.isChecked()) &&
               ((mCbPrivacy.getVisibility() == View.GONE) || mCbPrivacy.isChecked()))
         {
            // The bar stops taking focus before onBuy runs.
            mViewBottomActionBar.setFocusable(false);
            mListener.onBuy();
         } else if (mListener != null) {
            mListener.scrollDown();
         }
         // The errors are refreshed after every click, whatever the outcome and even when the
         // boxes are hidden: a checked box clears its error and an unchecked one shows the "not
         // accepted" message.
         mCbTerms.setError(mCbTerms.isChecked() ? null : getContext().getString(R.string.error_agbnotaccepted));
         mCbPrivacy.setError(mCbPrivacy.isChecked() ? null : getContext().getString(R.string.error_privacy_policy_not_accepted));
      });

   }

   public void setListener(TermsAndBuyListener termsBuylistener)
   {
      mListener = termsBuylistener;
   }


   public void setModel(Money total)
   {
      // Only the price text changes; the label and the disclaimer are fixed when the view is
      // built.
      mTvPrice.setText(Formatter.formatMoney(getContext(), total));
   }


   public void enableBtnBuy()
   {
   }

   /**
    * Only unchecked boxes shake, whether or not they are visible.
    */
   public void shakeCheckBoxes()
   {
      if (!mCbTerms.isChecked())
      {
         mCbTerms.shake();
      }
      if (!mCbPrivacy.isChecked())
      {
         mCbPrivacy.shake();
      }
   }

   /**
    * The bottom bar's handler calls onBuy once both checkboxes are accepted or hidden, and calls
    * scrollDown otherwise, so the user can be led to the boxes.
    */
   public interface TermsAndBuyListener
   {
      void onBuy();

      void scrollDown();

      boolean readyToOrder();
   }

   /**
    * Builds the terms text. If any country from the article provider has the id "NL", two add-on
    * strings are appended, each after a space, for example base + " " + addon1 + " " + addon2. If
    * the module lookup throws EntityNotFoundException, a warning is logged and the base text is
    * returned unchanged.
    */
   private static String getTermsConditionsAgreement(Context ctx)
   {
      String agreement = ctx.getResources().getString(R.string.sc_termsconditions_agreement);
      try
      {
         CWMResources cwmResources = UIController.getInstance(ctx).getCEWE().getModule(CWMResources.class);
         boolean containNL = false;
         for (Country c : cwmResources.getFactory().getArticleProvider().getCountries())
         {
            // The loop does not stop at the first match; any match sets the flag.
            if (c.getId().equals("NL"))
            {
               containNL = true;
            }
         }
         if (containNL)
         {
            agreement += " " + ctx.getResources().getString(R.string.sc_termsconditions_agreement_NL_addon_1) + " " +
                  ctx.getResources().getString(R.string.sc_termsconditions_agreement_NL_addon_2);
         }
      } catch (EntityNotFoundException e)
      {
         LoggerFactory.getLogger(ViewTotalNTerms.class).warn("failed to get terms", e);
      }
      return agreement;
   }
}
