package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A coupon handed in with an order: its campaign and the code the user typed.
 */
@Root(name = "coupon_campaign")
public class CouponCampaign implements Serializable {
	@Attribute
	private Integer no;
	@Attribute
	private String code;

	public CouponCampaign() {
	}

	public CouponCampaign(Integer no, String code) {
		this.no = no;
		this.code = code;
	}

	void trimCode() {
		if (code != null) {
			code = code.trim();
		}
	}

	public String getCode() {
		return code;
	}
}
