/*
 * Maps one shipment method from XML: its scalar properties are read as attributes of a
 * shipment_method element, and nested excluded entries become a list of ShipmentMethodExcluded.
 * Getters and setters read and write each field directly. equals and hashCode cover all nine
 * fields, so instances compare by value.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "shipment_method")
public class ShipmentMethod implements Serializable{
	
	
	@Attribute
	private String id;

	@Attribute(name = "name")
	private String name;
	
	/**
	 * Boxed Integer, like additionalFieldRequired, so a missing value can stay null instead of
	 * defaulting to 0.
	 */
	@Attribute(name = "pickup_points_available")
	private Integer pickupPointsAvailable;

	@Attribute(name = "additional_field_required")
	private Integer additionalFieldRequired;

	@Attribute(name = "additional_field_key")
	private String additionalFieldKey;

	/**
	 * The pattern is stored and compared as plain text; nothing in this class compiles or applies
	 * it.
	 */
	@Attribute(name = "additional_field_pattern")
	private String additionalFieldPattern;

	@Attribute(name = "additional_field_key_name")
	private String additionalFieldKeyName;

	@Attribute(name = "registration_url")
	private String registrationUrl;
	
	/**
	 * One list entry per excluded element. A list that was never set stays null, and equals and
	 * hashCode treat null as different from an empty list.
	 */
	@ElementList(entry = "excluded")
	private List<ShipmentMethodExcluded> excludeds;

	public String getId(){
		return id;
	}


	public void setId(String id){
		this.id = id;
	}


	public String getName(){
		return name;
	}


	public void setName(String name){
		this.name = name;
	}
	
	public Integer getPickupPointsAvailable(){
		return pickupPointsAvailable;
	}
	
	public void setPickupPointsAvailable(Integer pickupPointsAvailable){
		this.pickupPointsAvailable = pickupPointsAvailable;
	}

	/**
	 * Null when the attribute is absent or the boxed setter got null.
	 */
	public Integer getAdditionalFieldRequired(){
		return additionalFieldRequired;
	}

	/**
	 * The primitive overload autoboxes, so after this call the getter cannot return null; the
	 * Integer overload below accepts null to clear the value.
	 */
	public void setAdditionalFieldRequired(int additionalFieldRequired){
		this.additionalFieldRequired = additionalFieldRequired;
	}

	public void setAdditionalFieldRequired(Integer additionalFieldRequired){
		this.additionalFieldRequired = additionalFieldRequired;
	}

	public String getAdditionalFieldKey(){
		return additionalFieldKey;
	}

	public void setAdditionalFieldKey(String additionalFieldKey){
		this.additionalFieldKey = additionalFieldKey;
	}

	public String getAdditionalFieldPattern(){
		return additionalFieldPattern;
	}

	public void setAdditionalFieldPattern(String additionalFieldPattern){
		this.additionalFieldPattern = additionalFieldPattern;
	}

	public String getAdditionalFieldKeyName(){
		return additionalFieldKeyName;
	}

	public void setAdditionalFieldKeyName(String additionalFieldKeyName){
		this.additionalFieldKeyName = additionalFieldKeyName;
	}

	public String getRegistrationUrl(){
		return registrationUrl;
	}

	public void setRegistrationUrl(String registrationUrl){
		this.registrationUrl = registrationUrl;
	}


	/**
	 * Returns the stored list itself, so a caller's changes to it change this object and its
	 * hashCode.
	 */
	public List<ShipmentMethodExcluded> getExcludeds(){
		return excludeds;
	}



	/**
	 * Keeps the given reference without copying it; later changes to that list show up here.
	 */
	public void setExcludeds(List<ShipmentMethodExcluded> excludeds){
		this.excludeds = excludeds;
	}


	/**
	 * Uses the same nine fields as equals, starting from 1 and multiplying by 31 per field, with 0
	 * for null. The list hash depends on element order and on ShipmentMethodExcluded.hashCode.
	 */
	@Override
		public int hashCode(){
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			result = prime
					* result
					+ ((pickupPointsAvailable == null) ? 0 : pickupPointsAvailable
							.hashCode());
			result = prime
					* result
					+ ((additionalFieldRequired == null) ? 0 : additionalFieldRequired
							.hashCode());
			result = prime
					* result
					+ ((additionalFieldKey == null) ? 0 : additionalFieldKey
							.hashCode());
			result = prime
					* result
					+ ((additionalFieldPattern == null) ? 0 : additionalFieldPattern
							.hashCode());
			result = prime
					* result
					+ ((additionalFieldKeyName == null) ? 0 : additionalFieldKeyName
							.hashCode());
			result = prime
					* result
					+ ((registrationUrl == null) ? 0 : registrationUrl.hashCode());
			result = prime * result
					+ ((excludeds == null) ? 0 : excludeds.hashCode());
			return result;
		}


		/**
		 * Requires the exact same class, then compares each field allowing for nulls. excludeds
		 * uses List.equals, so both lists need the same elements in the same order.
		 */
		@Override
		public boolean equals(Object obj){
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ShipmentMethod other = (ShipmentMethod) obj;
			if (name == null)
			{
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (id == null)
			{
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			if (pickupPointsAvailable == null)
			{
				if (other.pickupPointsAvailable != null)
					return false;
			} else if (!pickupPointsAvailable.equals(other.pickupPointsAvailable))
				return false;
			if (additionalFieldRequired == null) {
				if (other.additionalFieldRequired != null)
					return false;
			} else if (!additionalFieldRequired
					.equals(other.additionalFieldRequired))
				return false;
			if (additionalFieldKey == null) {
				if (other.additionalFieldKey != null)
					return false;
			} else if (!additionalFieldKey.equals(other.additionalFieldKey))
				return false;
			if (additionalFieldPattern == null) {
				if (other.additionalFieldPattern != null)
					return false;
			} else if (!additionalFieldPattern.equals(other.additionalFieldPattern))
				return false;
			if (additionalFieldKeyName == null) {
				if (other.additionalFieldKeyName != null)
					return false;
			} else if (!additionalFieldKeyName.equals(other.additionalFieldKeyName))
				return false;
			if (registrationUrl == null) {
				if (other.registrationUrl != null)
					return false;
			} else if (!registrationUrl.equals(other.registrationUrl))
				return false;
			if (excludeds == null) {
				if (other.excludeds != null)
					return false;
			} else if (!excludeds.equals(other.excludeds))
				return false;
			return true;
		}

		
}
