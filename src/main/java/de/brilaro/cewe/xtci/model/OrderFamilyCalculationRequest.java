/*
 * Request for an order family calculation. It extends the order declaration request with a
 * shipping-times attribute and an optional full-check attribute. The copy constructor and copy()
 * carry both values on top of what the parent copy constructor takes over, and hashCode builds on
 * the parent's hash.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "orderfamilycalculation_request")
public class OrderFamilyCalculationRequest extends OrderDeclarationRequest {

	/**
	 * Defaults to 1, so a request built with the no-argument constructor sends
	 * shipping_times_enabled as 1 unless a setter changes it.
	 */
	@Attribute(name="shipping_times_enabled")
	private int shippingTimesEnabled = 1;
	@Attribute(name="full_check")
	private Boolean fullCheck;
	
	public OrderFamilyCalculationRequest(){
		
	}
	
	public OrderFamilyCalculationRequest(OrderFamilyCalculationRequest other){
		super(other);
		this.fullCheck = other.fullCheck;
		this.shippingTimesEnabled = other.shippingTimesEnabled;
	}
	public int getShippingTimesEnabled() {
		return shippingTimesEnabled;
	}
	public void setShippingTimesEnabled(int shippingTimesEnabled) {
		this.shippingTimesEnabled = shippingTimesEnabled;
	}
	
	
	public Boolean getFullCheck() {
		return fullCheck;
	}

	public void setFullCheck(Boolean fullCheck) {
		this.fullCheck = fullCheck;
	}

	@Override
	public OrderFamilyCalculationRequest copy() {
		return new OrderFamilyCalculationRequest(this);
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A true fullCheck adds one fixed constant, while both false and null add the other, so
		// false and null hash alike. In the next step a shippingTimesEnabled of 1 adds 136793594,
		// and larger values overflow int and wrap.
		result = prime * result + ((fullCheck != null && fullCheck.booleanValue()) ? 4883 : 65535);
		result = prime * result + shippingTimesEnabled * 136793594;
		return result;
	}

}
