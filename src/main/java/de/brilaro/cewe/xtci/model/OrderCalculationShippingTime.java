/*
 * Maps one shipping_time element: an int express attribute and min and max values kept as strings,
 * unparsed.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "shipping_time")
public class OrderCalculationShippingTime implements Serializable {

	@Attribute
	private int express;

	@Attribute
	private String min;

	@Attribute
	private String max;

	public int getExpress() {
		return express;
	}

	public void setExpress(int express) {
		this.express = express;
	}

	/**
	 * Reads the field min; the accessor names differ from the field and attribute names.
	 */
	public String getMinTime() {
		return min;
	}

	public void setMinTime(String min) {
		this.min = min;
	}

	public String getMaxTime() {
		return max;
	}

	public void setMaxTime(String max) {
		this.max = max;
	}

}
