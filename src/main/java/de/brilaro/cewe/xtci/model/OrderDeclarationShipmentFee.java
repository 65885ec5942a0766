package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The shipment method fee of the calculation, declared with the order so that the server can check
 * it.
 */
@Root(name = "shipment_method_fee")
public class OrderDeclarationShipmentFee implements Serializable {
	@Attribute
	private int id;
	@Attribute
	private Integer price;

	public static OrderDeclarationShipmentFee create(ShipmentMethodFeeSummary fee) {
		OrderDeclarationShipmentFee result = new OrderDeclarationShipmentFee();
		result.id = fee.getId();
		result.price = fee.getPrice();
		return result;
	}

}
