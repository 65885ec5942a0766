/*
 * Holds a list of PayMethod entries bound to a pay_methods XML element, with each child written as
 * pay_method. Equality and hashing depend only on that list. equals and hashCode agree: two
 * instances whose lists are both null, or whose lists are equal, compare equal and hash alike.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "pay_methods")
public class PayMethods implements Serializable {
	@ElementList(entry = "pay_method")
	private List<PayMethod> paymethods;

	public List<PayMethod> getPaymethods() {
		return paymethods;
	}

	public void setPaymethods(List<PayMethod> paymethods) {
		this.paymethods = paymethods;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null list the result is 31 * 1 + 0 = 31; otherwise the list's own hash is added
		// to 31.
		result = prime * result + ((paymethods == null) ? 0 : paymethods.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because exact classes are compared, an instance never equals an instance of a subclass.
		if (getClass() != obj.getClass())
			return false;
		PayMethods other = (PayMethods) obj;
		if (paymethods == null) {
			if (other.paymethods != null)
				return false;
		} else if (!paymethods.equals(other.paymethods))
			return false;
		return true;
	}

}
