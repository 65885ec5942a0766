package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Where the order is delivered, by the id of enums.DeliveryType.
 */
@Root(name = "delivery_type")
public class DeliveryType implements Serializable {
	@Attribute
	private int id;

	public DeliveryType() {
	}

	public DeliveryType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
