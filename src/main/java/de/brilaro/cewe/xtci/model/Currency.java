/*
 * Maps the id attribute of a currency element; the empty constructor leaves id null, and the other
 * sets it, e.g. new Currency("EUR").
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A currency by its ISO 4217 code, e.g. EUR.
 */
@Root(name = "currency")
public class Currency implements Serializable {
	@Attribute
	private String id;

	public Currency() {
	}

	public Currency(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
