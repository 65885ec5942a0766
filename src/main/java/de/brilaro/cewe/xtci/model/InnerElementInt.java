/*
 * Wraps one int as the text of an element; the empty constructor leaves it 0. clone copies the
 * value into a new instance instead of calling super.clone, so it needs no exception handling.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

import java.io.Serializable;

/**
 * An element whose text is a whole number, e.g. {@code <client_id>55</client_id>}.
 */
@Root(name = "int")
public class InnerElementInt implements Serializable, Cloneable {
	@Text
	protected int value;

	public InnerElementInt() {
	}

	public InnerElementInt(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public InnerElementInt clone() {
		return new InnerElementInt(value);
	}

}
