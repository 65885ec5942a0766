package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A way of getting an order group to the customer (e.g. parcel post) with its prices; model 2 means a price per article.
 */
@Root(name = "transfer")
public class Transfer implements Serializable, PricesContainer {
	@Attribute
	private int id;
	@Attribute
	private int group;
	@Attribute
	private int model;
	@Attribute
	private String name;
	@Element(name = "base_prices")
	private Prices basePrices;
	@Element(name = "discount_prices")
	private Prices discountPrices;

	public int getId() {
		return id;
	}

	public int getGroup() {
		return group;
	}

	public int getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	public Prices getBasePrices() {
		return basePrices;
	}

	public Prices getDiscountPrices() {
		return discountPrices;
	}
}
