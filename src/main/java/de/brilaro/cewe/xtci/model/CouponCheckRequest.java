package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Asks the server whether a coupon code is valid in the session; answered by CouponCheckResponse.
 */
@Root(name = "couponcheck_request")
public class CouponCheckRequest extends ClientSessionRequest {
	@Element(name = "coupon_code", order = 2)
	private InnerElementString couponCode;

	public InnerElementString getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(InnerElementString couponCode) {
		this.couponCode = couponCode;
	}
}
