/*
 * Describes one article element of a product list. It holds identity and naming attributes, size
 * and page-count attributes, and two nested elements for print quality and composition. Each field
 * maps to an XML attribute or element named in its annotation. Getters and setters pass values
 * through without checks or derived values.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "article")
public class ProductArticle implements Serializable {

	/**
	 * The id is a String here, unlike the Integer art_id used by Photopack and PrinterCondition.
	 */
	@Attribute(name = "id")
	private String id;
	@Attribute(name = "group")
	private String group;
	@Attribute(name = "name")
	private String name;
	@Attribute(name = "editor_name")
	private String editorName;
	@Attribute(name = "order_txt_type")
	private String orderTxtType;
	/**
	 * Boxed Integer fields let null stand for an attribute that is not set.
	 */
	@Attribute(name = "set_size")
	private Integer setSize;
	@Attribute(name = "pieces")
	private Integer pieces;
	@Attribute(name = "pages")
	private Integer pages;
	/**
	 * Stored as given; this class enforces no relation between pages, max_pages and page_step.
	 */
	@Attribute(name = "max_pages")
	private Integer maxPages;
	@Attribute(name = "page_step")
	private Integer pageStep;

	/**
	 * The two nested elements are objects of their own, separate from the attribute fields above.
	 */
	@Element(name = "print_quality")
	private ProductPrintQuality printQuality;
	@Element(name = "composition")
	private ProductComposition composition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEditorName() {
		return editorName;
	}

	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}

	public String getOrderTxtType() {
		return orderTxtType;
	}

	public void setOrderTxtType(String orderTxtType) {
		this.orderTxtType = orderTxtType;
	}

	public Integer getSetSize() {
		return setSize;
	}

	public void setSetSize(Integer setSize) {
		this.setSize = setSize;
	}

	public Integer getPieces() {
		return pieces;
	}

	public void setPieces(Integer pieces) {
		this.pieces = pieces;
	}

	public Integer getPages() {
		return pages;
	}

	public void setPages(Integer pages) {
		this.pages = pages;
	}

	public Integer getMaxPages() {
		return maxPages;
	}

	public void setMaxPages(Integer maxPages) {
		this.maxPages = maxPages;
	}

	public Integer getPageStep() {
		return pageStep;
	}

	public void setPageStep(Integer pageStep) {
		this.pageStep = pageStep;
	}

	public ProductPrintQuality getPrintQuality() {
		return printQuality;
	}

	public void setPrintQuality(ProductPrintQuality printQuality) {
		this.printQuality = printQuality;
	}

	public ProductComposition getComposition() {
		return composition;
	}

	public void setComposition(ProductComposition composition) {
		this.composition = composition;
	}
}
