package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The store an order is picked up at or printed in, by its id.
 */
@Root(name = "location")
public class Location implements Serializable {
	@Attribute
	private Long id;

	public void setId(Long id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = (long) id;
	}
}
