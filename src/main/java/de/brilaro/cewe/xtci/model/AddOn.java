/*
 * Describes one add-on as XML: plain values are attributes of an add_on element, and the order
 * text lines, linked articles, forms and two price lists are child elements. There are no setters,
 * so outside code can only fill these fields by reflection through the annotated names; the
 * getters return them as they are, null where the XML lacked them.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * An extra that can be ordered with the articles it is linked to, e.g. a refinement or additional pages.
 */
@Root(name = "add_on")
public class AddOn implements Serializable, PricesContainer {
	@Attribute
	private int id;
	@Attribute
	private String name;
	@Attribute(name = "product_class")
	private String productClass;
	@Attribute(name = "editor_name")
	private String editorName;
	@Element(name = "order_txt_lines")
	private ArticleOrderTxtLines orderTxtLines;
	@Element(name = "linked_articles")
	private LinkedArticles linkedArticles;
	@Element
	private Forms forms;
	/**
	 * Both price lists have type Prices, so the XML element name is all that tells the base list
	 * from the discount list.
	 */
	@Element(name = "base_prices")
	private Prices basePrices;
	@Element(name = "discount_prices")
	private Prices discountPrices;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProductClass() {
		return productClass;
	}

	public String getEditorName() {
		return editorName;
	}

	public ArticleOrderTxtLines getOrderTxtLines() {
		return orderTxtLines;
	}

	public LinkedArticles getLinkedArticles() {
		return linkedArticles;
	}

	public Forms getForms() {
		return forms;
	}

	public Prices getBasePrices() {
		return basePrices;
	}

	public Prices getDiscountPrices() {
		return discountPrices;
	}
}
