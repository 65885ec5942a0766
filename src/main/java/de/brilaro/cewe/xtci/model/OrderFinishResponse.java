/*
 * Response to an order finish request. It adds only the content element, which holds the order id,
 * order text, payment details and access code.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "orderfinish")
public class OrderFinishResponse extends XTCIResponse implements Serializable {
    @Element
    private OrderFinishResponseContent content;

	public OrderFinishResponseContent getContent() {
		return content;
	}

	public void setContent(OrderFinishResponseContent content) {
		this.content = content;
	}

}
