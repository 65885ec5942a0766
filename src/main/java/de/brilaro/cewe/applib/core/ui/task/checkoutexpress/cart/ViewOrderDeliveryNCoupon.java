/*
 * Shows a disabled tile for the calculated cart's coupon refund. When the REFUND_COUPON gross is
 * non-zero it holds a gray separator and a row with the coupon label at left and the formatted
 * refund at right. With a zero refund the tile has no children.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.core.i18n.Money;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.CostType;

public class ViewOrderDeliveryNCoupon extends LinearLayout
{

	public ViewOrderDeliveryNCoupon(Context context, CartOrderpartsCalculations aModel)
	{
		super(context);
		// The gross of the REFUND_COUPON cost decides whether the refund row is built at all.
		Money couponRefund = aModel.getCost(CostType.REFUND_COUPON).getGross();


		setBackgroundResource(R.drawable.tile);
		setEnabled(false);

		setOrientation(LinearLayout.VERTICAL);
		// A single standard margin is used for the separator spacing, the text insets and the
		// row's bottom margin.
		final int MARGIN = UIProperties.GetMargin();
		LinearLayout.LayoutParams lphCart = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lphCart.topMargin = MARGIN;
		if(couponRefund.getValue() == 0)
		{
			lphCart.bottomMargin = MARGIN;
		}

		//adding Coupon Refund if available
		if(couponRefund.getValue() != 0)
		{
			//separator
			View view = new View(context);
			// A 1 dp light gray line with a standard margin above and below separates the refund
			// row from the tile's top.
			view.setBackgroundColor(Color.LTGRAY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIProperties.dipToPix(1));
			params.topMargin = MARGIN;
			params.bottomMargin = MARGIN;
			addView(view, params);

			RelativeLayout rlCouponRefund = new RelativeLayout(context);
			final TextView tvLabel = new TextView(context);
			tvLabel.setText(R.string.cart_compact_coupon);
			RelativeLayout.LayoutParams tvLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tvLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvLabelParams.setMargins(MARGIN, 0, 0, 0);
			rlCouponRefund.addView(tvLabel, tvLabelParams);

			TextView tvProductPrice = new TextView(context);
			// The refund amount is shown exactly as formatted, with no sign added here.
			tvProductPrice.setText(Formatter.formatMoney(context, couponRefund));
			RelativeLayout.LayoutParams tvLabelParamsPrice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tvLabelParamsPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvLabelParamsPrice.setMargins(0, 0, MARGIN, 0);
			rlCouponRefund.addView(tvProductPrice, tvLabelParamsPrice);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llParams.bottomMargin = MARGIN;
			addView(rlCouponRefund, llParams);
		}	}

}
