/*
 * Contract for objects that refresh their state from a non-null Article.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition;

import de.brilaro.cewe.xtci.model.Article;

import javax.annotation.Nonnull;

public interface RequiresUpdateFromArticle {
	void updateWith(@Nonnull Article article);
}
