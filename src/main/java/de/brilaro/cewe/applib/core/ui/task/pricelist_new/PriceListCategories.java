/*
 * Groups article categories into the product groups the price list offers. Each constant holds the
 * article categories it covers; these are used to map a preselected article category to its group
 * and to check for supported articles. Ordinals of these constants are stored in saved state.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import de.brilaro.cewe.resources.ArticleCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum PriceListCategories {

	PHOTOBOOK(ArticleCategory.A6Across, ArticleCategory.A5Across, ArticleCategory.A4Quadratic, ArticleCategory.A4, ArticleCategory.A4Across, ArticleCategory.XlQuadratic),
	PHOTOS(ArticleCategory.Photoprint, ArticleCategory.InstantPrint, ArticleCategory.PrintCreative),
	EVENTBOX(ArticleCategory.EventBox),
	MOBILECASE(ArticleCategory.MobileCase),
	WALLART(ArticleCategory.Poster, ArticleCategory.Photoscreen, ArticleCategory.MaterialAcrylGlass, ArticleCategory.MaterialAluDibond, ArticleCategory.MaterialHardFoam),
	CARDS(ArticleCategory.GreetingCard),
	POSTCARDS(ArticleCategory.Postcards),
	CALENDAR(ArticleCategory.Calendar),
	PURE(ArticleCategory.PureBook),
	SHOP_GIFT(ArticleCategory.Gift);

	private final ArticleCategory[] mCategories;

	PriceListCategories(ArticleCategory... categories) {
		this.mCategories = categories;
	}

	public ArticleCategory[] getArticleCategories() {
		return mCategories;
	}

	/**
	 * Returns a new mutable list holding just this constant.
	 */
	public List<PriceListCategories> asList() {
		List<PriceListCategories> categories = new ArrayList<>();
		categories.add(this);
		return categories;
	}

	/**
	 * Returns a new mutable list of every constant in declaration order.
	 */
	public static List<PriceListCategories> allCategories() {
		ArrayList<PriceListCategories> categories = new ArrayList<>();
		Collections.addAll(categories, values());
		return categories;
	}
}
