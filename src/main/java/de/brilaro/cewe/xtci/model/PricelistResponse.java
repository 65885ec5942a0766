/*
 * Maps a pricelist XML response onto XTCIResponse, carrying its payload as a single
 * PricelistResponseContent element named content.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "pricelist")
public class PricelistResponse extends XTCIResponse {

	@Element
	private PricelistResponseContent content;

	public PricelistResponseContent getContent() {
		return this.content;
	}

	public void setContent(PricelistResponseContent content) {
		this.content = content;
	}

}
