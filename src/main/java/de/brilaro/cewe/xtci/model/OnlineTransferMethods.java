/*
 * Wraps the online_transfer_methods element as a list of OnlineTransferMethod entries. It defines
 * value equality based only on that list.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "online_transfer_methods")
public class OnlineTransferMethods implements Serializable {

	@ElementList(entry = "online_transfer_method")
	private List<OnlineTransferMethod> onlineTransferMethods;

	public List<OnlineTransferMethod> getOnlineTransferMethods() {
		return onlineTransferMethods;
	}

	public void setOnlineTransferMethods(
			List<OnlineTransferMethod> onlineTransferMethods) {
		this.onlineTransferMethods = onlineTransferMethods;
	}

	/**
	 * Same scheme as the other list wrappers: a null list hashes to 31, and any other list hashes
	 * to 31 plus the list's own hash, so equal lists give equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((onlineTransferMethods == null) ? 0 : onlineTransferMethods
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so subclasses are never equal to this type.
		if (getClass() != obj.getClass())
			return false;
		OnlineTransferMethods other = (OnlineTransferMethods) obj;
		// Null matches only null; otherwise the lists must hold equal elements in the same order,
		// as judged by OnlineTransferMethod's equals.
		if (onlineTransferMethods == null) {
			if (other.onlineTransferMethods != null)
				return false;
		} else if (!onlineTransferMethods.equals(other.onlineTransferMethods))
			return false;
		return true;
	}

}
