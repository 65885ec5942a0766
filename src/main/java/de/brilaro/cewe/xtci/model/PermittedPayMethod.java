package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A payment method that an order source allows, by the id of enums.PaymentMethod.
 */
@Root(name = "permitted_pay_method")
public class PermittedPayMethod implements Serializable {
	@Attribute
	private int id;

	public int getId() {
		return id;
	}
}
