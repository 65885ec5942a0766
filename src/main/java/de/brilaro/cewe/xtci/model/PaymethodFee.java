/*
 * Pairs a payment method id with its base prices under "paymethod_fee". The class has getters but
 * no setters, and both values are null until the fields are filled.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The fee of a payment method in the price list.
 */
@Root(name = "paymethod_fee")
public class PaymethodFee implements Serializable {
	@Attribute(name = "pay_method_id")
	private String payMethodId;
	@Element(name = "base_prices")
	private Prices basePrices;

	public String getPayMethodId() {
		return payMethodId;
	}

	public Prices getBasePrices() {
		return basePrices;
	}
}
