/*
 * Maps a pickuppointlist XML response onto XTCIResponse, holding the located pickup points in one
 * PickupPointListResponseContent child named content.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "pickuppointlist")
public class PickupPointListResponse extends XTCIResponse {
	@Element
	private PickupPointListResponseContent content;

	public PickupPointListResponseContent getContent() {
		return content;
	}

	public void setContent(PickupPointListResponseContent content) {
		this.content = content;
	}

}
