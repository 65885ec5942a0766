/*
 * Horizontal legend strip. It asks the provider for the MULTICOLOR and INITIAL_TEXT descriptions
 * and adds one icon-plus-text entry for each description that is not null, on a translucent black
 * background.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

import java.util.ArrayList;
import java.util.List;

public class ViewKey extends LinearLayout {
	/**
	 * Each pair holds the icon resource first and the text resource second.
	 */
	List<Pair<Integer, Integer>> keyItems;

	public ViewKey(Context context, int paddingBetweenItems, IFeatureDescriptionProvider descriptionProvider, int
			iconSize
	) {
		super(context);

		keyItems = new ArrayList<>();

		// Entries appear in this fixed order; if both lookups return null, the strip has no
		// children.
		IFeatureDescriptionProvider.FeatureDescription currentDescription = descriptionProvider.getFeatureDescription(FeaturesOnlineAssets
				.MULTICOLOR);
		if (currentDescription != null) {
			keyItems.add(new Pair<>(currentDescription.iconRes, currentDescription.textRes));
		}
		currentDescription = descriptionProvider.getFeatureDescription(FeaturesOnlineAssets.INITIAL_TEXT);
		if (currentDescription != null) {
			keyItems.add(new Pair<>(currentDescription.iconRes, currentDescription.textRes));
		}

		this.setOrientation(HORIZONTAL);
		// Alpha 50 out of 255 over black gives a faint dark tint.
		this.setBackgroundColor(Color.argb(50, 0, 0, 0));

		int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small);

		boolean firstItem = true;
		for (Pair<Integer, Integer> keyItem : keyItems) {
			LinearLayout description = new LinearLayout(context);
			description.setOrientation(HORIZONTAL);
			description.setGravity(Gravity.CENTER);
			// Left padding is added only to the second and later entries, so it acts as a gap
			// between entries.
			if (!firstItem) {
				description.setPadding(paddingBetweenItems, 0, 0, 0);
			}

			ViewImage2 icon = new ViewImage2(context);
			icon.setImage(keyItem.first);
			description.addView(icon, iconSize, iconSize);

			TextView text = new TextView(context);
			text.setText(keyItem.second);
			text.setPadding(UIProperties.GetPadding(), 0, 0, 0);
			text.setTextColor(Color.WHITE);
			// The dimension is read as a pixel size, so the text size is set in pixels and is not
			// scaled again.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.gravity = Gravity.CENTER_VERTICAL;
			description.addView(text, textParams);

			LayoutParams descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			descriptionParams.gravity = Gravity.CENTER_VERTICAL;
			this.addView(description, descriptionParams);
			firstItem = false;
		}
	}

}
