package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A transfer (shipping) or fee of a calculated order, with its price in the smallest unit of the currency.
 */
@Root(name = "transfer")
public class TransferSummary implements Serializable {
	@Attribute
	private int id;
	@Attribute
	private int model;
	@Attribute
	private Integer price;
	@Attribute(name = "discount_type")
	private String discountType;
	@Attribute(name = "discount_level")
	private int discountLevel;

	public int getId() {
		return id;
	}

	public int getModel() {
		return model;
	}

	public Integer getPrice() {
		return price;
	}

	public String getDiscountType() {
		return discountType;
	}

	public int getDiscountLevel() {
		return discountLevel;
	}
}
