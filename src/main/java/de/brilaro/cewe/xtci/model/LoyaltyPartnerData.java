package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The user's membership of a loyalty programme: the programme (type, its name), the member number and PIN.
 */
@Root(name = "loyalty_partner_data")
public class LoyaltyPartnerData implements Serializable {
	@Attribute
	private String type;
	@Attribute(name = "loyalty_id")
	private String loyaltyId;
	@Attribute
	private String pin;

	public String getType() {
		return type;
	}

	public String getLoyaltyId() {
		return loyaltyId;
	}

	public String getPin() {
		return pin;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLoyaltyId(String loyaltyId) {
		this.loyaltyId = loyaltyId;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
}
