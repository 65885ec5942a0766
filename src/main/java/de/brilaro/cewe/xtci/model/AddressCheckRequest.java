package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Asks the server to check addresses; the answer (AddressCheckResponse) carries each address back,
 * with an error where the check refused it.
 */
@Root(name = "addresscheck_request")
public class AddressCheckRequest extends ClientRequest {
	@Element(order = 8)
	private Addresses addresses;

	public Addresses getAddresses() {
		return addresses;
	}

	public void setAddresses(Addresses addresses) {
		this.addresses = addresses;
	}
}
