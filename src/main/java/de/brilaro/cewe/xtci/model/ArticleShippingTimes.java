/*
 * Maps the "shipping_times" element to a list of ShippingTime objects, one per "shipping_time"
 * child, reached from Article through getShippingTimes.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name="shipping_times")
public class ArticleShippingTimes implements Serializable {

	@ElementList(entry = "shipping_time")
	private List<ShippingTime> shippingTimes;

	public List<ShippingTime> getShippingTimes() {
		return shippingTimes;
	}

	public void setShippingTimes(List<ShippingTime> shippingTimes) {
		this.shippingTimes = shippingTimes;
	}

}
