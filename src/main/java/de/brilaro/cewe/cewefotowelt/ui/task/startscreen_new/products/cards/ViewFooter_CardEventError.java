/*
 * Error footer for the card event step. It shows centered white text above a refresh icon, and
 * tapping anywhere on it switches to the same selection state again.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

public class ViewFooter_CardEventError extends LinearLayout {
	public ViewFooter_CardEventError(ViewContext context, SelectionStateCards state) {
		super(context.getContext());
		int padding = UIProperties.GetPadding();
		setOrientation(VERTICAL);
		setPadding(padding,padding,padding,padding);

		setGravity(Gravity.CENTER);
		// Replaces the padding set above, using 50 dp at the top and bottom.
		setPadding(padding, UIProperties.dipToPix(50), padding,  UIProperties.dipToPix(50));
		TextView txt = new TextView(getContext());
		txt.setText(R.string.st_tile_design_internet_error);
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(0,0,0, UIProperties.dipToPix(20));
		addView(txt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ImageView ic = new ImageView(getContext());
		ic.setImageResource(R.drawable.ic_refresh_white_48dp);
		addView(ic);
		// The click listener is on the whole footer, not only on the icon.
		setOnClickListener(v -> {
			UtilSelectionState.switchToChoice(context, state);
		});
	}
}
