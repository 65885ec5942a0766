package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

import java.io.Serializable;

/**
 * An element whose text is a decimal number, e.g. {@code <latitude>53.14</latitude>}.
 */
@Root(name = "double")
public class InnerElementDouble implements Serializable {
	@Text
	protected double value;

	public InnerElementDouble() {
	}

	public InnerElementDouble(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
