package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

import java.io.Serializable;

/**
 * A form (e.g. a refinement) an add-on can give an article.
 */
@Root(name = "form")
public class Form implements Serializable {
	@Text
	private String value;

	public String getValue() {
		return value;
	}
}
