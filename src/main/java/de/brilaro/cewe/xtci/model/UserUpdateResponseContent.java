/*
 * Content of an update response, mapped to a content element that holds the user's addresses as
 * one nested element.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name="content")
public class UserUpdateResponseContent {
	
	@Element
	private Addresses addresses;

	public Addresses getAddresses() {
		return addresses;
	}

	public void setAddresses(Addresses addresses) {
		this.addresses = addresses;
	}

}
