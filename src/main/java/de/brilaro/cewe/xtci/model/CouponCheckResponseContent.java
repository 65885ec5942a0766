/*
 * The content element of a coupon check response; it wraps a single Coupons element and returns it
 * unchanged.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class CouponCheckResponseContent implements Serializable {
	@Element
	private Coupons coupons;

	public Coupons getCoupons() {
		return coupons;
	}
}
