/*
 * Holds the order position's properties under the annotated root "properties", one "property"
 * entry each. The getter and setter share the list itself rather than a copy.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "properties")
public class OrderPositionProperties implements Serializable {
	@ElementList(entry = "property")
	private List<OrderPositionProperty> properties;

	public List<OrderPositionProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<OrderPositionProperty> properties) {
		this.properties = properties;
	}
}
