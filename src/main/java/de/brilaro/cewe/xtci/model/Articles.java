/*
 * Wraps the articles element: each article entry is read into the list, which the getter returns
 * as held, without copying.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "articles")
public class Articles implements Serializable {
	@ElementList(entry = "article")
	private List<Article> articles;

	public List<Article> getArticles() {
		return articles;
	}
}
