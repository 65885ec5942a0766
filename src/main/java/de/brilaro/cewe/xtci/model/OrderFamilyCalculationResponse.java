/*
 * Response wrapper for an order family calculation, holding the content element with the
 * calculated totals and orders, plus a free-form payload object.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "orderfamilycalculation")
public class OrderFamilyCalculationResponse extends XTCIResponse {

	@Element
	private OrderFamilyCalculationResponseContent content;
	
	
	/**
	 * Carries no serializer annotation, unlike content, and is reached here only through its
	 * getter and setter.
	 */
	private Object wdyPayload;

	public OrderFamilyCalculationResponseContent getContent() {
		return content;
	}

	public void setContent(OrderFamilyCalculationResponseContent content) {
		this.content = content;
	}

	public Object getWdyPayload() {
		return wdyPayload;
	}

	public void setWdyPayload(Object wdyPayload) {
		this.wdyPayload = wdyPayload;
	}
	

}
