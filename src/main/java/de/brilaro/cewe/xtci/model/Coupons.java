/*
 * Wraps the coupons element; each coupon entry becomes a Coupon in the list that the getter
 * returns as held.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "coupons")
public class Coupons implements Serializable {
	@ElementList(entry = "coupon")
	private List<Coupon> coupons;

	public List<Coupon> getCoupons() {
		return coupons;
	}
}
