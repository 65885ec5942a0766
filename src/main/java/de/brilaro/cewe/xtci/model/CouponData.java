package de.brilaro.cewe.xtci.model;

import java.io.Serializable;

/**
 * A coupon the user entered for the cart: the server's coupon and the campaign with the typed
 * code, kept in the cart's properties.
 */
public class CouponData implements Serializable {
	private final Coupon coupon;
	private final CouponCampaign campaign;

	public CouponData(Coupon coupon, CouponCampaign campaign) {
		this.coupon = coupon;
		this.campaign = campaign;
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public CouponCampaign getCampaign() {
		return campaign;
	}

	/**
	 * Removes blanks around the typed code.
	 */
	public void trimStrings() {
		if (campaign != null) {
			campaign.trimCode();
		}
	}
}
