package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A condition under which a shipment method cannot be chosen: name of the condition and its value.
 */
@Root(name = "excluded")
public class ShipmentMethodExcluded implements Serializable {
	@Attribute
	private String name;
	@Attribute
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
