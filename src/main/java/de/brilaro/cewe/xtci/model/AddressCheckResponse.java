/*
 * Maps the XML "response" element of an address check, extending XTCIResponse with one content
 * element that holds the result.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "response")
public class AddressCheckResponse extends XTCIResponse {
	
	@Element
	private AddressCheckResponseContent content;

	public AddressCheckResponseContent getContent() {
		return content;
	}

	public void setContent(AddressCheckResponseContent content) {
		this.content = content;
	}

}
