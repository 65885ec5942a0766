/*
 * Holds the shipment method sent with an order declaration. Its four values are each bound to an
 * attribute of the shipment_method element, and the class offers plain getters and setters plus a
 * hash computed over all four values.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name="shipment_method")
public class OrderDeclarationShipmentMethod {	
	@Attribute(name="mobile_phone")
	private String mobilePhone;
	
	@Attribute(name="id")
	private int id;
	
	@Attribute(name="pickup_point_id")
	private String pickupPointId;
	
	@Attribute(name="user_id")
	private String userId;


	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPickupPointId() {
		return pickupPointId;
	}
	public void setPickupPointId(String pickupPointId) {
		this.pickupPointId = pickupPointId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Folds the fields in the order mobilePhone, id, pickupPointId, userId with the multiply-by-31
	 * scheme, where a null string counts as 0. For example, with all strings null and id 5 the
	 * steps give 31, then 966, then 29946 and finally 928326. Changing the field order changes
	 * every hash value.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mobilePhone == null) ? 0 : mobilePhone.hashCode());
		result = prime * result + id;
		result = prime * result + ((pickupPointId == null) ? 0 : pickupPointId.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}
	
    
}
