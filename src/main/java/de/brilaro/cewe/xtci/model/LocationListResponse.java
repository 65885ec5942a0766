/*
 * Response whose payload is a single nested LocationListResponseContent element, which stays null
 * if the XML has none; the shared response fields come from the parent class.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "response")
public class LocationListResponse extends XTCIResponse {

	@Element
	private LocationListResponseContent content;

	public LocationListResponseContent getContent() {
		return content;
	}

	public void setContent(LocationListResponseContent content) {
		this.content = content;
	}
}
