/*
 * Pairs a shipment method id, read from the "shipment_method_id" attribute, with its base prices.
 * Only getters exist, and each returns null until its field is filled.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The fee of a shipment method in the price list.
 */
@Root(name = "shipment_method_fee")
public class ShipmentMethodFee implements Serializable {
	@Attribute(name = "shipment_method_id")
	private String shipmentMethodId;
	@Element(name = "base_prices")
	private Prices basePrices;

	public String getShipmentMethodId() {
		return shipmentMethodId;
	}

	public Prices getBasePrices() {
		return basePrices;
	}
}
