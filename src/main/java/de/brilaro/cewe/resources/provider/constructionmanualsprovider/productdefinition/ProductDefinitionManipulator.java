/*
 * Copies an article size's three densities into an existing Density and divides each by 10 before
 * storing it, so 12 becomes 1.2. Green and yellow come from separate size values.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.cewe.xtci.model.Article;

public class ProductDefinitionManipulator {
	public static void setDensity(final Density density, final Article article) {
		density.setProduction(article.getSize().getDotsPermm() / 10.f);
		density.setGreenAbove(article.getSize().getDpmmGreen() / 10.f);
		density.setYellowAbove(article.getSize().getDpmmYellow() / 10.f);
	}
}
