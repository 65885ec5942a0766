/*
 * Contract for objects that refresh their state from a ProductArticle.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.cewe.xtci.model.ProductArticle;

public interface RequiresUpdateFromXTCI {
	void updateWith(ProductArticle productArticle);
}
