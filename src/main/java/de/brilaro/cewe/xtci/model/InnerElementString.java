package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

import java.io.Serializable;

/**
 * An element whose text is a string, e.g. {@code <login>a@b.c</login>}; the element name comes from
 * the field that holds it. Equal when the values are equal.
 */
@Root(name = "string")
public class InnerElementString implements Serializable, Cloneable {
	@Text
	protected String value;

	public InnerElementString() {
	}

	public InnerElementString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public InnerElementString clone() {
		return new InnerElementString(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof InnerElementString && java.util.Objects.equals(value, ((InnerElementString) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}
}
