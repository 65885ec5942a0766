/*
 * Wraps the shipping_times element as a list of shipping_time entries; the list can be null when
 * no entries were read.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "shipping_times")
public class OrderCalculationShippingTimes implements Serializable {

	@ElementList(entry = "shipping_time")
	private List<OrderCalculationShippingTime> shippingTime;

	/**
	 * Plural accessor name over the singular field shippingTime, returning the stored list itself.
	 */
	public List<OrderCalculationShippingTime> getShippingTimes() {
		return shippingTime;
	}

	public void setShippingTimes(List<OrderCalculationShippingTime> shippingTime) {
		this.shippingTime = shippingTime;
	}
}
