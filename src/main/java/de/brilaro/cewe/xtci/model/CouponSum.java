package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * What a coupon took off an order, in the smallest unit of the currency.
 */
@Root(name = "coupon_sum")
public class CouponSum implements Serializable {
	@Attribute
	private String code;
	@Attribute
	private int value;

	public String getCode() {
		return code;
	}

	public int getValue() {
		return value;
	}
}
