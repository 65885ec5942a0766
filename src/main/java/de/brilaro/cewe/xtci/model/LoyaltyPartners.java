/*
 * Wraps the loyalty_partners element as a list of LoyaltyPartner entries. It defines value
 * equality based only on that list, so two wrappers match when their lists match.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "loyalty_partners")
public class LoyaltyPartners implements Serializable {

	@ElementList(entry = "loyalty_partner")
	private List<LoyaltyPartner> loyaltyPartners;

	public List<LoyaltyPartner> getLoyaltyPartners() {
		return loyaltyPartners;
	}

	public void setLoyaltyPartners(List<LoyaltyPartner> loyaltyPartners) {
		this.loyaltyPartners = loyaltyPartners;
	}

	/**
	 * Null list gives 31*1+0 = 31; an empty list, whose List hash is 1, gives 32, so null and
	 * empty hash differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((loyaltyPartners == null) ? 0 : loyaltyPartners.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a plain LoyaltyPartners.
		if (getClass() != obj.getClass())
			return false;
		LoyaltyPartners other = (LoyaltyPartners) obj;
		// Two null lists count as equal, but a null list never equals an empty one; a non-null
		// list compares element by element in order, which relies on LoyaltyPartner's own equals.
		if (loyaltyPartners == null) {
			if (other.loyaltyPartners != null)
				return false;
		} else if (!loyaltyPartners.equals(other.loyaltyPartners))
			return false;
		return true;
	}

}
