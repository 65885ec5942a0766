package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The fee of the chosen shipment method in a calculated order.
 */
@Root(name = "shipment_method_fee")
public class ShipmentMethodFeeSummary implements Serializable {
	@Attribute
	private int id;
	@Attribute
	private Integer price;

	public int getId() {
		return id;
	}

	public Integer getPrice() {
		return price;
	}
}
