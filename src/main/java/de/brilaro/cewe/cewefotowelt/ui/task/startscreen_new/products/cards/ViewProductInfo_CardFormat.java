/*
 * Product info view for one card format. A format is either set directly or resolved from its
 * Config on a background task. In both cases the config is registered as the reconstruction
 * argument, so the view can be rebuilt through setCardConfig. Title, subtitle, text and price come
 * from the format, while delivery time and price disclaimer come from the greeting card article
 * category.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.concurrent.Forked;

public class ViewProductInfo_CardFormat extends ViewProductInfo {
	public ViewProductInfo_CardFormat(Context context) {
		this(context, null);
	}

	public ViewProductInfo_CardFormat(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewProductInfo_CardFormat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Registers setCardConfig as the rebuild method with no config yet; setCardFormat later
		// replaces the argument.
		setReconstructionMethod(this::setCardConfig, null);
	}

	public void setCardConfig(ViewContext viewContext, CardFormat.Config cardConfig) {
		// Resolves the format on a forked task. A null format or an interruption leaves the view
		// unchanged.
		Forked.fork(() -> {
			try {
				CardFormat cardFormat = CardFormat.getByConfig(viewContext, cardConfig);
				if (cardFormat != null) {
					setCardFormat(viewContext, cardFormat);
				}
			} catch (InterruptedException ignored) {
			}
		});
	}

	public void setCardFormat(ViewContext viewContext, CardFormat cardFormat) throws InterruptedException {
		// Stores the format's config so a later rebuild resolves the same format.
		setReconstructionMethod(this::setCardConfig, cardFormat.getConfig());

		setTitle(cardFormat.getTitle());
		setSubtitle(cardFormat.getSubtitle());
		setMainText(cardFormat.getInfoText());
		setPrice(cardFormat.getPrice());
		CWResources factory = UIController.getInstance(getContext()).getCEWE().getModule(CWMResources.class).getFactory();
		ArticleCategory articleCategory = ArticleCategory.GreetingCard;
		String fromToShippingTime = UtilProductInfo.getFromToShippingTime(articleCategory, factory.getArticleProvider());
		// The delivery text and disclaimer are set only when a shipping time range is known.
		if (fromToShippingTime != null) {
			setDeliveryText(getContext().getString(R.string.st_tile_delivery_in_days, fromToShippingTime));
			setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, articleCategory, PriceListCategories.allCategories()));
		}
	}
}
