package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The key account's customer card; required tells whether an order needs its number.
 */
@Root(name = "customer_card")
public class CustomerCard implements Serializable {
	@Attribute
	private boolean required;

	public boolean getRequired() {
		return required;
	}
}
