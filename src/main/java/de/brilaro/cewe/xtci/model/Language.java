package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A language by its ISO 639 code, e.g. de.
 */
@Root(name = "language")
public class Language implements Serializable {
	@Attribute
	private String id;

	public String getId() {
		return id;
	}
}
