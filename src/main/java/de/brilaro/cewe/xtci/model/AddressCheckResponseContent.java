/*
 * Maps the "content" element of an address check response, holding the Addresses found; it also
 * extends XTCIResponse.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "content")
public class AddressCheckResponseContent extends XTCIResponse {
	
	@Element
	private Addresses addresses;

	public Addresses getAddresses() {
		return addresses;
	}

	public void setAddresses(Addresses addresses) {
		this.addresses = addresses;
	}

}
