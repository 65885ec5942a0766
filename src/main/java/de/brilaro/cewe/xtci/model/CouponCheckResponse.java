/*
 * A coupon check answer: besides what XTCIResponse carries, it holds one content element, whose
 * Coupons lists the coupons the server returned.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "couponcheck_response")
public class CouponCheckResponse extends XTCIResponse implements Serializable {
	@Element
	private CouponCheckResponseContent content;

	public CouponCheckResponseContent getContent() {
		return content;
	}
}
