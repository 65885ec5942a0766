/*
 * A gift-shop article keyed by the int articleId. It holds text attributes, a page count and four
 * element lists: assets, images, designs and editors. No setters exist, so values come only from
 * the annotated fields. Each list getter returns the stored list, or null if none was set.
 */
package de.brilaro.cewe.xtci.model.shop_system;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * An article of the gift shop with its pictures, designs and the editor pages it is made from.
 */
@Root(name = "product")
public class Product implements Serializable {
	/**
	 * A primitive int, so an article with no id reads as 0 rather than null.
	 */
	@Attribute(name = "article_id")
	private int articleId;
	@Attribute
	private String title;
	@Attribute
	private String subtitle;
	@Attribute
	private String description;
	@Attribute
	private String preload;
	/**
	 * Also a primitive, defaulting to 0 when no page count is present.
	 */
	@Attribute(name = "pages_count")
	private int pagesCount;
	@ElementList(entry = "asset")
	private List<Asset> assets;
	@ElementList(entry = "image")
	private List<Image> images;
	/**
	 * Design and Editor entries are kept as given, in list order.
	 */
	@ElementList(entry = "design")
	private List<Design> designs;
	@ElementList(entry = "editor")
	private List<Editor> editors;

	public int getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public String getPreload() {
		return preload;
	}

	public int getPagesCount() {
		return pagesCount;
	}

	public List<Asset> getAssets() {
		return assets;
	}

	public List<Image> getImages() {
		return images;
	}

	public List<Design> getDesigns() {
		return designs;
	}

	public List<Editor> getEditors() {
		return editors;
	}
}
