/*
 * A write-only value: it has constructors and setters but no getters.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A named value for the production, e.g. group 1, "background", "4711"; the group may be left out.
 */
@Root(name = "property")
public class OrderPositionProperty implements Serializable {
	@Attribute
	private Integer group;
	@Attribute
	private String name;
	@Attribute
	private String value;

	/**
	 * Leaves group, name and value null until the setters fill them.
	 */
	public OrderPositionProperty() {
	}

	/**
	 * A null group is allowed here, which leaves the group out.
	 */
	public OrderPositionProperty(Integer group, String name, String value) {
		this.group = group;
		this.name = name;
		this.value = value;
	}

	/**
	 * Takes a primitive int, autoboxed into the Integer field, so this setter can't clear the
	 * group back to null.
	 */
	public void setGroup(int group) {
		this.group = group;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
