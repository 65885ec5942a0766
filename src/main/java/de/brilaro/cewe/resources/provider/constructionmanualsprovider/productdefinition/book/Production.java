/*
 * Maps a production element with a type attribute and cover and pages child elements; PPMManual
 * accepts only the type "simple" and takes its bounds from the cover and pages.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.cewe.xtci.model.ProductArticle;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "production")
public class Production {
    @Element
    private Cover cover;
    @Element
    private Pages pages;
    @Attribute
    private String type;
	public String getType() {
		return type;
	}
	public Cover getCover() {
		return cover;
	}
	public Pages getPages() {
		return pages;
	}

	public void setType(String type) {
		this.type = type;
	}
	public void setCover(Cover cover) {
		this.cover = cover;
	}
	public void setPages(Pages pages) {
		this.pages = pages;
	}
	
	/**
	 * Replaces cover and pages with new objects filled from the article, so values parsed earlier
	 * are discarded rather than merged; type is left unchanged.
	 */
	public void updateWith(ProductArticle article) {
		Cover cover = new Cover();
		cover.updateWith(article);
		setCover(cover);
		Pages pages = new Pages();
		pages.updateWith(article);
		setPages(pages);
	}
	
	
	
	
	
}
