/*
 * Holds the product's articles under "articles", one "article" entry each. getArticles returns the
 * stored list itself, and there is no setter.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "articles")
public class ProductArticles implements Serializable {
	@ElementList(entry = "article")
	private List<ProductArticle> articles;

	public List<ProductArticle> getArticles() {
		return articles;
	}
}
