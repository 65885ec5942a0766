/*
 * Maps the allowed_coupon_entries element. Its only attribute, total, is kept as text and getTotal
 * returns it unparsed.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * How many coupons one order may carry.
 */
@Root(name = "allowed_coupon_entries")
public class AllowedCouponEntries implements Serializable {
	@Attribute
	private String total;

	public String getTotal() {
		return total;
	}
}
