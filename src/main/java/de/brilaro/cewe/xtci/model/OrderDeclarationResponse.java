/*
 * Wraps the reply to an order declaration by adding one content element to the state inherited
 * from XTCIResponse.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "orderdeclaration_respone")
public class OrderDeclarationResponse extends XTCIResponse {

	@Element
	private OrderDeclarationResponseContent content;

	public OrderDeclarationResponseContent getContent() {
		return content;
	}

	public void setContent(final OrderDeclarationResponseContent content) {
		this.content = content;
	}
}
