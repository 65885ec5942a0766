package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * How the order reaches the service, by the id of enums.InputSource.
 */
@Root(name = "input_source")
public class InputSource implements Serializable {
	@Attribute
	private int id;

	public InputSource() {
	}

	public InputSource(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
