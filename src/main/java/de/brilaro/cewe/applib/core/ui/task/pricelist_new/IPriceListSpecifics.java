package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;

import de.brilaro.cewe.resources.ArticleProvider;

/**
 * Used by the price list, for allowing to use a custom layout or to not use some parts.
 */
public interface IPriceListSpecifics {

	/**
	 * If false, the category is dropped from the category list.
	 */
	boolean isViewCreatorAvailable(PriceListCategories forCategory);

	/**
	 * Returns the creator for a category. defaultViewCreator lets implementations delegate to the
	 * standard one.
	 */
	IViewCreator getViewCreatorForCategory(PriceListCategories forCategory, Context ctx,
										   AbsViewPriceList.IStringProviderPriceList viewPriceList,
										   ArticleProvider articleProvider,
										   ViewCreatorPricelist defaultViewCreator);

}
