package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A reference to an article by its id.
 */
@Root(name = "id_object")
public class IDObject implements Serializable {
	@Attribute
	private Integer id;

	public Integer getId() {
		return id;
	}
}
