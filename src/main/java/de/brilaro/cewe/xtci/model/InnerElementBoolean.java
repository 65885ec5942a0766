/*
 * Wraps one boolean as the text of an element; the empty constructor leaves it false. clone builds
 * a new instance from the value instead of calling super.clone, so it never throws
 * CloneNotSupportedException.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

import java.io.Serializable;

/**
 * An element whose text is a flag, e.g. {@code <accept_news_letter>true</accept_news_letter>}.
 */
@Root(name = "boolean")
public class InnerElementBoolean implements Serializable, Cloneable {
	@Text
	protected boolean value;

	public InnerElementBoolean() {
	}

	public InnerElementBoolean(boolean value) {
		this.value = value;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	@Override
	public InnerElementBoolean clone() {
		return new InnerElementBoolean(value);
	}
}
