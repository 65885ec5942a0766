/*
 * Extends ClientSessionRequest with the mode and reason attributes and a device_id child element;
 * all three are plain get/set pairs that do no checking.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Ends a session; mode and reason are the ids of enums.SessionEndMode and SessionEndReason.
 */
@Root(name = "endsession_request")
public class EndSessionRequest extends ClientSessionRequest {
	@Attribute
	private String mode;
	@Attribute
	private String reason;
	/**
	 * The order value sets where device_id falls among the child elements; CouponCheckRequest uses
	 * the same order 2 for its coupon code.
	 */
	@Element(name = "device_id", order = 2)
	private InnerElementString deviceId;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InnerElementString getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(InnerElementString deviceId) {
		this.deviceId = deviceId;
	}
}
