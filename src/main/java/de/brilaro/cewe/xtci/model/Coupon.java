package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import de.brilaro.cewe.xtci.enums.CouponType;
import java.io.Serializable;
import java.util.List;

/**
 * A coupon as the server knows it: campaign, kind and amount (in the smallest currency unit, or percent) and the articles it applies to.
 */
@Root(name = "coupon")
public class Coupon implements Serializable {
	@Attribute(name = "campaign_no")
	private int campaignNo;
	@Attribute(name = "type")
	private CouponType couponType;
	@Attribute
	private int price;
	@ElementList(entry = "condition")
	private List<CouponCondition> conditions;

	public int getCampaignNo() {
		return campaignNo;
	}

	public CouponType getCouponType() {
		return couponType;
	}

	public int getPrice() {
		return price;
	}

	public List<CouponCondition> getConditions() {
		return conditions;
	}
}
