/*
 * Describes one spine table entry: a page count and a recommended content width, both XML
 * attributes, plus a spine width and an additional width that Cover fills in when it rebuilds its
 * table.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "pages")
public class CoverPages {
	@Attribute private int recommendedContentWidthPT;
	@Attribute private int singlePages;
	/**
	 * Carries no annotation; Cover sets it through the three-argument constructor or through
	 * setWidth.
	 */
	private transient int width;
	private int additionalWidth;

	public CoverPages() {
	}

	/**
	 * Leaves additionalWidth at zero; Cover sets it separately right after calling this
	 * constructor.
	 */
	public CoverPages(int recommendedContentWidthPT, int singlePages, int width) {
		this.recommendedContentWidthPT = recommendedContentWidthPT;
		this.singlePages = singlePages;
		this.width = width;
	}

	public int getRecommendedContentWidthPT() {
		return recommendedContentWidthPT;
	}

	public int getSinglePages() {
		return singlePages;
	}

	public int getWidth() {
		return width;
	}

	public void setRecommendedContentWidthPT(int recommendedContentWidthPT) {
		this.recommendedContentWidthPT = recommendedContentWidthPT;
	}

	public void setSinglePages(int singlePages) {
		this.singlePages = singlePages;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getAdditionalWidth() {
		return additionalWidth;
	}

	public void setAdditionalWidth(int additionalWidth) {
		this.additionalWidth = additionalWidth;
	}
}
