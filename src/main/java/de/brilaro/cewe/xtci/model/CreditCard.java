package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A credit card the key account accepts; the id is that of enums.CreditCard.
 */
@Root(name = "credit_card")
public class CreditCard implements Serializable {
	@Attribute
	private int id;
	@Attribute
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
