/*
 * Holds the list of order sources and finds the entry for a given input source and delivery type
 * pair; equality and hashing depend only on that list.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "order_sources")
public class OrderSources implements Serializable {

	@ElementList(entry = "order_source")
	private List<OrderSource> orderSources;

	public List<OrderSource> getOrderSources() {
		return orderSources;
	}

	public void setOrderSources(List<OrderSource> orderSources) {
		this.orderSources = orderSources;
	}

	/**
	 * Scans in list order and returns the first entry whose delivery type and input source both
	 * match, so a duplicate pair later in the list is never returned. A null list, an empty list
	 * or no match gives null. Example: get(2, 1) returns the entry with input_source 2 and
	 * delivery_type 1.
	 */
	public OrderSource get(final int inputSource, final int deliveryType) {
		if (orderSources == null || orderSources.size() == 0) {
			return null;
		}
		for (int i = 0, l = orderSources.size(); i < l; ++i) {
			OrderSource os = orderSources.get(i);
			if (os.getDeliveryType() == deliveryType && os.getInputSource() == inputSource) {
				return os;
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((orderSources == null) ? 0 : orderSources.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		OrderSources other = (OrderSources) obj;
		if (orderSources == null) {
			if (other.orderSources != null) {
				return false;
			}
		} else if (!orderSources.equals(other.orderSources)) {
			return false;
		}
		return true;
	}

}
