package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

import java.io.Serializable;

/**
 * The double opt-in mode of a user, the id of an enums.DOI.
 */
@Root(name = "doi")
public class Doi implements Serializable {
	@Text
	private String value;

	public Doi() {
	}

	public Doi(String value) {
		this.value = value;
	}

	@Override
	public Doi clone() {
		return new Doi(value);
	}

	public String getValue() {
		return value;
	}
}
