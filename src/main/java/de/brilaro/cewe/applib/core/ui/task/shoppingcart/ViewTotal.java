/*
 * Builds the cart's subtotal panel and fills its price from a cart model. The panel is a tinted
 * box with a bold subtotal label and a small clickable disclaimer on the left, and the price on
 * the right. setModel takes the cart total, removes the delivery-type fee surplus over the
 * cheapest allowed shipment method, then removes the cart's shipping cost as adjusted by that same
 * cheapest method. Both amounts come from the two static helpers, which repeat the same fee
 * lookups. A callback, set at construction or later, is told when the disclaimer link is tapped.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.utils.UtilSpanned;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.shoppingcart.CostType;

import java.util.Set;

public class ViewTotal extends LinearLayout {
  /**
   * Right-aligned price text, rewritten by setModel and setPrice.
   */
  private TextView mTvPrice;

  /**
   * Receives taps on the link in the disclaimer text under the subtotal label.
   */
  public interface Callbacks {
    void onClickShippingCosts(ViewTotal viewTotal);
  }

  /**
   * Read only when the link is tapped, so a callback set after construction still receives the
   * tap; while null, taps do nothing.
   */
  private Callbacks mCallbacks;

  public ViewTotal(UIController controller, Callbacks callbacks, float smallTextSize, float mediumTextSize) {
    this(controller, smallTextSize, mediumTextSize);
    // Assigned after the chained constructor has built the views, which works because the link
    // lambda reads this field at tap time.
    mCallbacks = callbacks;
  }

  public ViewTotal(UIController controller, float smallTextSize, float mediumTextSize) {
    super(controller.getContext());

    setOrientation(VERTICAL);
    int padding = UIProperties.dipToPix(12);
    int paddingTopBottom = UIProperties.dipToPix(24);
    RelativeLayout container = new RelativeLayout(controller.getContext());
    container.setBackgroundColor(getContext().getResources().getColor(R.color.light_background));
    addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    container.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);

    mTvPrice = new AppCompatTextView(getContext());
    mTvPrice.setGravity(Gravity.RIGHT);
    mTvPrice.setTextAppearance(getContext(), R.style.TextAppearance_SmallerMedium);
    mTvPrice.setId(555);

    RelativeLayout.LayoutParams paramForPrice = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    paramForPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    container.addView(mTvPrice, paramForPrice);

    LinearLayout linearLayout = new LinearLayout(getContext());
    linearLayout.setOrientation(VERTICAL);

    TextView hint = new AppCompatTextView(getContext());
    hint.setTextAppearance(getContext(), R.style.TextAppearance_SmallerMedium);
    hint.setTypeface(null, Typeface.BOLD);
    hint.setGravity(Gravity.LEFT);
    hint.setText(getContext().getResources().getString(R.string.cart_compact_subtotal));

    LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    hintParams.setMargins(0, 0, 0, UIProperties.dipToPix(20));
    linearLayout.addView(hint, hintParams);

    TextView tvHintsToTotalPrice = new AppCompatTextView(getContext());
    tvHintsToTotalPrice.setTextAppearance(getContext(), R.style.TextAppearance_Small);
    // Needed for the clickable span in this text to react to taps.
    tvHintsToTotalPrice.setMovementMethod(LinkMovementMethod.getInstance());
    // The link keeps the normal text color, so the clickable part looks like the rest of the hint.
    tvHintsToTotalPrice.setLinkTextColor(tvHintsToTotalPrice.getCurrentTextColor());
    tvHintsToTotalPrice.setGravity(Gravity.LEFT);
    linearLayout.addView(tvHintsToTotalPrice);

    RelativeLayout.LayoutParams paramForTotal = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    paramForTotal.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    // The label block sits on the left, vertically centered against the price on the right.
    paramForTotal.addRule(RelativeLayout.CENTER_VERTICAL);
    container.addView(linearLayout, paramForTotal);

    CharSequence disclaimer;
    try {
      disclaimer = PriceDisclaimer.getPriceDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.CART, false);
      // HTML line break so the checkout-total hint starts on its own line below the disclaimer.
      disclaimer += "<br/>";

      tvHintsToTotalPrice.setText(UtilSpanned.asClickableLinkText(disclaimer + getContext().getResources().getString(R.string.ec_total_price_at_checkout), () -> {
        if (mCallbacks != null) {
          mCallbacks.onClickShippingCosts(this);
        }
      }, null));
    } catch (InterruptedException e) {
      // Interruption while loading the disclaimer is rethrown unchecked, so callers of the
      // constructor need not handle it.
      throw new InterruptedRuntimeException(e);
    }
  }

  public void setCallbacks(Callbacks callbacks) {
    mCallbacks = callbacks;
  }


  /**
   * Example: total 20.00, delivery-type fee 5.00 and cheapest method 3.00 over 2 shipping groups
   * give a surplus of 10.00 - 6.00 = 4.00, so 16.00. With cart shipping 10.00 the second helper
   * returns 10.00 + 6.00 - 10.00 = 6.00, and 10.00 is shown. A null total leaves the text
   * unchanged.
   */
  public void setModel(CWResources res, ModelCart model) {
    Money dtPrice = model.getTotal();

    Money deliveryTypeCosts = getDeliveryTypeCostsToSubtract(res, model);

    // A null surplus, from no allowed methods or a failed fee lookup, skips this step.
    if (dtPrice != null && deliveryTypeCosts != null) {
      dtPrice = dtPrice.subtract(deliveryTypeCosts);
    }
    if (dtPrice != null) {
      Money price = dtPrice.subtract(getLowestShippingCostOfCart(res, model));
      mTvPrice.setText("" + Formatter.formatMoney(getContext(), price));
    }
  }

  /**
   * Shows the given amount as is, without the shipping adjustments of setModel.
   */
  public void setPrice(Money price) {
    mTvPrice.setText(String.format("%s", Formatter.formatMoney(getContext(), price)));
  }

  /**
   * Returns the delivery-type fee times the shipping group count minus the cheapest allowed
   * method's fee times the same count. It returns null when there are no allowed methods or when
   * either fee could not be found.
   */
  public static Money getDeliveryTypeCostsToSubtract(CWResources res, ModelCart model) {
    Set<ShipmentMethod> allowedMethods = model.getAllowedShippingMethods();
    Money costsToSubtract = null;
    if (allowedMethods != null && !allowedMethods.isEmpty()) {
      Money deliveryTypeCosts = null;
      try {
        deliveryTypeCosts = res.getArticleProvider().getShipmentFees(model.getDeliveryType(), res.getArticleProvider().getInputSource().getId());
      } catch (EntityNotFoundException | NullPointerException e) {
        e.printStackTrace();
        // TODO maybe its need to display an error
      }
      int groups = model.getNumberOfShippingGroups();

      if (deliveryTypeCosts != null) {
        deliveryTypeCosts = deliveryTypeCosts.mul(groups);
      }


      Money lowestPrice = null;
      for (ShipmentMethod method : allowedMethods) {
        // calculate shipment fees for each method and get minimum _fee
        try {
          // Any method whose conversion or fee lookup throws EntityNotFoundException or
          // NullPointerException is skipped by the catch below.
          de.brilaro.cewe.xtci.enums.ShipmentMethod sm = de.brilaro.cewe.xtci.enums.ShipmentMethod.fromId(Integer.valueOf(method.getId()).intValue());
          Money currentPrice = res.getArticleProvider().getShipmentFees(sm, model.getDeliveryType(), res.getArticleProvider().getInputSource().getId()).mul(groups);
          // Compared through longValue; the first method that resolves seeds the minimum, and ties
          // keep the earlier one.
          if (lowestPrice == null || lowestPrice.longValue() > currentPrice.longValue()) {
            // lowestPrice is not set (get initialize) or old lowest _fee is higher than new current _fee
            lowestPrice = currentPrice;
          }
        } catch (EntityNotFoundException | NullPointerException e) {
          // do nothing.
        }
      }

      if (lowestPrice != null && deliveryTypeCosts != null) {
        // costs to subtract are the delivery type costs minus the lowest price
        costsToSubtract = deliveryTypeCosts.subtract(lowestPrice);
      }
    }
    return costsToSubtract;
  }

  /**
   * Starts from the cart's gross shipping cost. When some allowed method's fee resolves, it adds
   * the cheapest fee times the group count, and it subtracts the delivery-type fee times the group
   * count if that fee resolved. With no allowed methods or no resolvable method fee, the gross
   * shipping cost is returned unchanged.
   */
  public static Money getLowestShippingCostOfCart(CWResources res, ModelCart model) {
    Set<ShipmentMethod> allowedMethods = model.getAllowedShippingMethods();
    Money total = model.getCalculatedCart().getCost(CostType.SHIPPING).getGross();
    if (allowedMethods != null && !allowedMethods.isEmpty()) {
      Money lowestPrice = null;

      Money deliveryTypeCosts = null;
      try {
        deliveryTypeCosts = res.getArticleProvider().getShipmentFees(model.getDeliveryType(), res.getArticleProvider().getInputSource().getId());
      } catch (EntityNotFoundException | NullPointerException e) {
        e.printStackTrace();
        // TODO maybe its need to display an error
      }

      int groups = model.getNumberOfShippingGroups();

      if (deliveryTypeCosts != null) {
        deliveryTypeCosts = deliveryTypeCosts.mul(groups);
      }

      for (ShipmentMethod method : allowedMethods) {
        // calculate shipment fees for each method and get minimum _fee
        try {
          de.brilaro.cewe.xtci.enums.ShipmentMethod sm = de.brilaro.cewe.xtci.enums.ShipmentMethod.fromId(Integer.valueOf(method.getId()).intValue());
          Money currentPrice = res.getArticleProvider().getShipmentFees(sm, model.getDeliveryType(), res.getArticleProvider().getInputSource().getId()).mul(groups);
          if (lowestPrice == null || lowestPrice.longValue() > currentPrice.longValue()) {
            // lowestPrice is not set (get initialize) or old lowest _fee is higher than new current _fee
            lowestPrice = currentPrice;
          }
        } catch (EntityNotFoundException | NullPointerException e) {
          // do nothing.
        }
      }

      if (lowestPrice != null) {

        total = total.add(lowestPrice);

        if (deliveryTypeCosts != null) {
          total = total.subtract(deliveryTypeCosts);
        }
      }
    }
    return total;
  }
}
